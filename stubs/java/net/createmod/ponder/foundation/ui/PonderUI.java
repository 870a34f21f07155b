// Stand-in for Ponder's PonderUI: the Ponder screen for one item. Opening it gathers the plugins' tags and
// storyboards, keeps the tags that hold the item and plays the scenes of the item's component to their end.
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
    private final List<PonderTagRegistrationHelper.TagBuilder> tags = new ArrayList<>();
    private final List<PonderScene> scenes = new ArrayList<>();

    private PonderUI(ResourceLocation component) {
        super(Component.literal(component.toString()));
        PonderTagRegistrationHelper<ResourceLocation> tagHelper = new PonderTagRegistrationHelper<>(Function.identity());
        PonderSceneRegistrationHelper<ResourceLocation> sceneHelper = new PonderSceneRegistrationHelper<>();
        for (PonderPlugin plugin : PonderIndex.getPlugins()) {
            plugin.registerTags(tagHelper);
            plugin.registerScenes(sceneHelper);
        }
        for (PonderTagRegistrationHelper.TagBuilder tag : tagHelper.getTags().values()) {
            if (tagHelper.getComponents(tag.id).contains(component)) {
                tags.add(tag);
            }
        }
        for (PonderSceneRegistrationHelper.StoryBoardEntry<ResourceLocation> entry : sceneHelper.getEntries()) {
            if (entry.component().equals(component)) {
                PonderScene scene = new PonderScene(entry);
                scene.run();
                scenes.add(scene);
            }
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
