// Stand-in for Minecraft's Style: how text is drawn (only its colour is modelled).
package net.minecraft.network.chat;

public record Style(Integer color) {
    public Style withColor(int rgb) {
        return new Style(rgb);
    }
}
