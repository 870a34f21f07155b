// Stand-in for Minecraft's NbtUtils: block positions stored as an int array [x, y, z].
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static Tag writeBlockPos(BlockPos pos) {
        return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()});
    }

    /** The position stored under name, or empty if it is missing or not a 3-int array. */
    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String name) {
        if (tag.get(name) instanceof IntArrayTag array && array.getAsIntArray().length == 3) {
            int[] xyz = array.getAsIntArray();
            return Optional.of(new BlockPos(xyz[0], xyz[1], xyz[2]));
        }
        return Optional.empty();
    }
}
