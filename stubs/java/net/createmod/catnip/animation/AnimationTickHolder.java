// Stand-in for Catnip's AnimationTickHolder: a client tick counter used to time animations.
package net.createmod.catnip.animation;

public final class AnimationTickHolder {
    private static int ticks;

    private AnimationTickHolder() {
    }

    /**
     * Always 0 here, since ticks never changes; Catnip's advances every client tick.
     */
    public static float getRenderTime() {
        return ticks;
    }
}
