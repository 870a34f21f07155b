// Stand-in for MineColonies' WorldUtil (written from this mod's calls).
package com.minecolonies.api.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public final class WorldUtil {
    private WorldUtil() {
    }

    /** Whether the chunk holding the position is loaded, so its blocks and entities can be read. */
    public static boolean isEntityBlockLoaded(LevelAccessor level, BlockPos pos) {
        return level != null && level.hasChunkAt(pos);
    }
}
