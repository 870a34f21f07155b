// Stand-in for Minecraft's Font: measures text in GUI pixels (every character 6 px wide).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String text) {
        // Every character is 6 px wide here, while the game's widths differ from glyph to glyph.
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
