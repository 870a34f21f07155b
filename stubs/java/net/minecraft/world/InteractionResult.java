// Stand-in for Minecraft's InteractionResult: the outcome of using a block or item (written from this mod's calls).
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS
}
