// Stand-in for Minecraft's Mth: the math helpers this mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;

    private Mth() {
    }

    /** Largest int not above value. */
    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Maps delta to a step between start and end: 0 (or less) gives start, anything above 0 gives at
     * least start + 1, and 1 gives end.
     */
    public static int lerpDiscrete(float delta, int start, int end) {
        int steps = end - start;
        return start + floor(delta * (steps - 1)) + (delta > 0.0F ? 1 : 0);
    }
}
