// Stand-in for Catnip's Pointing: the direction an on-screen hint points.
package net.createmod.catnip.math;

public enum Pointing {
    /**
     * Catnip's also has UP, LEFT and RIGHT.
     */
    DOWN
}
