// Stand-in for MineColonies' PathJobMoveToLocation: a path to a given standing position.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobMoveToLocation extends AbstractPathJob {
    private final BlockPos destination;

    public PathJobMoveToLocation(Level world, BlockPos start, BlockPos end, int range, Mob entity) {
        super(world, start, range, entity);
        this.destination = end.immutable();
    }

    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return distance(destination, x, y, z);
    }

    /** Standing on the destination column, at most one block above or below it. */
    @Override
    protected boolean isAtDestination(MNode node) {
        return node.x == destination.getX() && node.z == destination.getZ() && Math.abs(node.y - destination.getY()) <= 1;
    }
}
