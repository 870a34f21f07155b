// Stand-in for MineColonies' PathJobEscapeWater: the nearest position whose feet block is not a liquid.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.SurfaceType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobEscapeWater extends AbstractPathJob {
    public PathJobEscapeWater(Level world, BlockPos start, int range, Mob entity) {
        super(world, start, range, entity);
    }

    /** No direction is preferred: the search widens evenly (uniform-cost). */
    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return 0;
    }

    @Override
    protected boolean isAtDestination(MNode node) {
        return surfaceAt(node.x, node.y, node.z) != SurfaceType.NOT_PASSABLE;
    }
}
