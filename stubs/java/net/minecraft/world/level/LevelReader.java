// Stand-in for Minecraft's LevelReader: a readable world (written from this mod's calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    /** Whether the chunk holding the position is loaded. */
    boolean hasChunkAt(BlockPos pos);
}
