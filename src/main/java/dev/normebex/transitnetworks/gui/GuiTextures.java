/*
 * Each constant names a rectangle in one of the mod's GUI sheets, and render copies that rectangle
 * to the screen at the given spot.
 */
package dev.normebex.transitnetworks.gui;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Regions of the mod's GUI textures. The transit node screen draws its background, the extra
 * frequency slot frames and the edit-name mark from these; the three boarding-mode icons go to
 * its IconButton.
 */
public enum GuiTextures implements ScreenElement {
    TRANSIT_NODE("transit_node", 0, 0, 232, 127),
    ADDITIONAL_SLOT("transit_node", 0, 128, 18, 18),
    EDIT_NAME("transit_node", 18, 128, 10, 10),

    I_DEFAULT("icons", 0, 0, 16, 16),
    I_REQUIRE_SEAT("icons", 16, 0, 16, 16),
    I_WALK("icons", 32, 0, 16, 16);

    public final ResourceLocation location;
    private final int startX;
    private final int startY;
    private final int width;
    private final int height;

    GuiTextures(String texture, int startX, int startY, int width, int height) {
        // The texture name becomes a path in the mod's namespace, for example "icons" →
        // textures/gui/icons.png, so constants with the same name share one sheet.
        this.location = ResourceLocation.fromNamespaceAndPath(MineColoniesTransitNetworks.MODID, "textures/gui/" + texture + ".png");
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        // Draws at native size: the source rectangle starts at (startX, startY) and covers width ×
        // height. For example, EDIT_NAME copies a 10×10 square from (18, 128).
        graphics.blit(location, x, y, startX, startY, width, height);
    }
}
