// Stand-in for MineColonies' PathJobMoveTowards: a path that gets within a minimum distance of a target.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobMoveTowards extends AbstractPathJob {
    private final BlockPos target;
    private final int minDistance;

    public PathJobMoveTowards(Level world, BlockPos start, BlockPos target, int minDistance, int range, Mob entity) {
        super(world, start, range, entity);
        this.target = target.immutable();
        this.minDistance = minDistance;
    }

    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return distance(target, x, y, z);
    }

    @Override
    protected boolean isAtDestination(MNode node) {
        return distance(target, node.x, node.y, node.z) <= minDistance;
    }
}
