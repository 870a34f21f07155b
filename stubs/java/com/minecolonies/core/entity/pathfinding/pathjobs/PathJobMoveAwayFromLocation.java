// Stand-in for MineColonies' PathJobMoveAwayFromLocation: a path that ends at least a given distance from a position.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobMoveAwayFromLocation extends AbstractPathJob {
    private final BlockPos avoid;
    private final int avoidDistance;

    public PathJobMoveAwayFromLocation(Level world, BlockPos start, BlockPos avoid, int avoidDistance, int range, Mob entity) {
        super(world, start, range, entity);
        this.avoid = avoid.immutable();
        this.avoidDistance = avoidDistance;
    }

    /** How far is still missing to be avoidDistance away. */
    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return Math.max(0, avoidDistance - distance(avoid, x, y, z));
    }

    @Override
    protected boolean isAtDestination(MNode node) {
        return distance(avoid, node.x, node.y, node.z) >= avoidDistance;
    }
}
