// Stand-in for Catnip's ScreenElement: something a screen draws at a position (icons, textures).
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

public interface ScreenElement {
    void render(GuiGraphics graphics, int x, int y);
}
