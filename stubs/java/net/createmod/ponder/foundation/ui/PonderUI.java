// Stand-in for Ponder's PonderUI: the Ponder screen for one item. The plugins' tags and storyboards are gathered
// once; the screen keeps the tags that hold the item and makes the scenes of the item's component, and opening it
// plays them to their end.
package net.createmod.ponder.foundation.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PonderUI extends Screen {
    private static final PonderTagRegistrationHelper<ResourceLocation> TAGS = new PonderTagRegistrationHelper<>(Function.identity());
    private static final List<PonderSceneRegistrationHelper.StoryBoardEntry<ResourceLocation>> SCENES = new ArrayList<>();
    /** How many of PonderIndex's plugins have registered their tags and scenes. */
    private static int registered;
    private final List<PonderTagRegistrationHelper.TagBuilder> tags = new ArrayList<>();
    private final List<PonderScene> scenes = new ArrayList<>();
    private boolean played;

    private PonderUI(ResourceLocation component) {
        super(Component.literal(component.toString()));
        for (; registered < PonderIndex.getPlugins().size(); registered++) {
            PonderPlugin plugin = PonderIndex.getPlugins().get(registered);
            plugin.registerTags(TAGS);
            PonderSceneRegistrationHelper<ResourceLocation> helper = new PonderSceneRegistrationHelper<>(plugin.getModId());
            plugin.registerScenes(helper);
            SCENES.addAll(helper.getEntries());
        }
        for (PonderTagRegistrationHelper.TagBuilder tag : TAGS.getTags().values()) {
            if (TAGS.getComponents(tag.id).contains(component)) {
                tags.add(tag);
            }
        }
        for (PonderSceneRegistrationHelper.StoryBoardEntry<ResourceLocation> entry : SCENES) {
            if (entry.component().equals(component)) {
                scenes.add(new PonderScene(entry));
            }
        }
    }

    /** Opening the screen (Minecraft.setScreen) plays its scenes, once. */
    @Override
    protected void init() {
        if (!played) {
            played = true;
            scenes.forEach(PonderScene::run);
        }
    }

    public static PonderUI of(ItemStack stack) {
        return new PonderUI(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /** The tags holding the item. */
    public List<PonderTagRegistrationHelper.TagBuilder> getTags() {
        return tags;
    }

    public List<PonderScene> getScenes() {
        return scenes;
    }
}
