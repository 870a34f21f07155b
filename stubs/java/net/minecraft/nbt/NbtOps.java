// Stand-in for Minecraft's NbtOps: the NBT serialized format for codecs (NBT is the only format here).
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

/**
 * Defines no conversions, unlike the game's NbtOps, which builds and reads tags for codecs.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
