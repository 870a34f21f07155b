// Stand-in for Create's AllIcons: 16x16 cells of Create's icon sheet.
package com.simibubi.create.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum AllIcons implements ScreenElement {
    I_CONFIRM(0, 1),
    I_TRASH(1, 1);

    private static final ResourceLocation SHEET = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/icons.png");
    private final int column;
    private final int row;

    AllIcons(int column, int row) {
        this.column = column;
        this.row = row;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(SHEET, x, y, column * 16, row * 16, 16, 16);
    }
}
