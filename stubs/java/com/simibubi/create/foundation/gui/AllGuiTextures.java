// Stand-in for Create's AllGuiTextures: regions of Create's GUI textures.
package com.simibubi.create.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum AllGuiTextures implements ScreenElement {
    PLAYER_INVENTORY("player_inventory", 176, 108);

    public final ResourceLocation location;
    private final int width;
    private final int height;

    AllGuiTextures(String texture, int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/" + texture + ".png");
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(location, x, y, 0, 0, width, height);
    }
}
