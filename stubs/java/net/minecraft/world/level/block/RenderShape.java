// Stand-in for Minecraft's RenderShape: how a block is drawn (written from this mod's calls).
package net.minecraft.world.level.block;

public enum RenderShape {
    /**
     * Only MODEL in this stub; Minecraft also has INVISIBLE.
     */
    MODEL
}
