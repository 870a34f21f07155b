// Stand-in for Catnip's Color: an ARGB colour packed in an int.
package net.createmod.catnip.theme;

import org.joml.Vector3f;

public class Color {
    private final int value;

    /** An RGB value; the colour is fully opaque. */
    public Color(int rgb) {
        this.value = rgb | 0xFF000000;
    }

    public int getRGB() {
        return value;
    }

    /** Red, green and blue scaled to 0..1. */
    public Vector3f asVectorF() {
        return new Vector3f(channel(16), channel(8), channel(0));
    }

    private float channel(int shift) {
        return ((value >> shift) & 0xFF) / 255f;
    }
}
