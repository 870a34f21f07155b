// Stand-in for Minecraft's HolderLookup: only its Provider, which save/load methods receive (no lookups here).
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Empty, unlike Minecraft's Provider, which gives registry lookups.
     */
    interface Provider {
    }
}
