// Stand-in for NeoForge's ConfigurationScreen: the generated screen for a mod's registered configs. It lists every
// value as a text field by its path; a typed number within the value's range is set, and closing saves the files.
package net.neoforged.neoforge.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;
    private final Map<String, EditBox> entries = new LinkedHashMap<>();

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        entries.clear();
        int y = 20;
        // Every value of every config is laid out on this one screen here; NeoForge's screen first
        // lists the mod's config types and edits each on its own page.
        for (ModConfig config : mod.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> value : config.spec().getValues()) {
                EditBox box = addRenderableWidget(new EditBox(font, width / 2, y += 24, 100, 20, Component.literal(value.getPath())));
                box.setValue(String.valueOf(value.get()));
                box.setResponder(text -> apply(value, text));
                entries.put(value.getPath(), box);
            }
        }
    }

    private static <T extends Comparable<T>> void apply(ModConfigSpec.ConfigValue<T> value, String text) {
        T parsed = value.parse(text);
        if (parsed != null && value.correct(parsed).equals(parsed)) {
            value.set(parsed);
        }
    }

    /** The text field of the value with this path. */
    public EditBox getEntry(String path) {
        return entries.get(path);
    }

    @Override
    public void onClose() {
        mod.getConfigs().forEach(config -> config.spec().save());
        minecraft.setScreen(parent);
    }
}
