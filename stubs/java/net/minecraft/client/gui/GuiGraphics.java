// Stand-in for Minecraft's GuiGraphics: the GUI drawing calls this mod's screens make. Nothing is drawn, but what
// would be is recorded; text draws return the x after the text, as the game's do.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** What was drawn, in order: texts as they read, texture regions as "texture u v", each at its top left corner. */
    public final List<Drawn> drawn = new ArrayList<>();

    public record Drawn(String what, int x, int y) {
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        drawn.add(new Drawn(texture + " " + u + " " + v, x, y));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn(text, x, y));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }
}
