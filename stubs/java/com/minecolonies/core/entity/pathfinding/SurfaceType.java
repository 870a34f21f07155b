// Stand-in for MineColonies' SurfaceType: classifies a block for the path search (stand on it, pass through it, or avoid it).
package com.minecolonies.core.entity.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public enum SurfaceType {
    /** Solid: can be stood on, cannot be walked through. */
    WALKABLE,
    /** Air and non-solid blocks: can be walked through and fallen through. */
    DROPABLE,
    /** Liquids (and what mods exclude): neither stood on nor walked through. */
    NOT_PASSABLE;

    public static SurfaceType getSurfaceType(BlockGetter world, BlockState blockState, BlockPos pos, @Nullable PathingOptions pathingOptions) {
        if (blockState.isAir()) {
            return DROPABLE;
        }
        if (blockState.liquid()) {
            return NOT_PASSABLE;
        }
        return blockState.blocksMotion() ? WALKABLE : DROPABLE;
    }
}
