// Stand-in for MineColonies' PathJobPathway: a path between two points, as used to lay out roads.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobPathway extends AbstractPathJob {
    private final BlockPos end;

    public PathJobPathway(Level world, BlockPos start, BlockPos end, int range, Mob entity) {
        super(world, start, range, entity);
        this.end = end.immutable();
    }

    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return distance(end, x, y, z);
    }

    /** Within one block of the end point. */
    @Override
    protected boolean isAtDestination(MNode node) {
        return distance(end, node.x, node.y, node.z) <= 1.0;
    }
}
