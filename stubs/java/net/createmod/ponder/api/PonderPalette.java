// Stand-in for Ponder's PonderPalette: the named colours of scene outlines and lines.
package net.createmod.ponder.api;

public enum PonderPalette {
    /**
     * Ponder's entries each carry a colour, and there are more of them.
     */
    GREEN, BLUE
}
