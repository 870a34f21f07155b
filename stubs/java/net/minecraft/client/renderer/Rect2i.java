// Stand-in for Minecraft's Rect2i: an integer screen rectangle (x, y, width, height).
package net.minecraft.client.renderer;

/**
 * Accessors are x() and so on, not Minecraft's getX().
 */
public record Rect2i(int x, int y, int width, int height) {
}
