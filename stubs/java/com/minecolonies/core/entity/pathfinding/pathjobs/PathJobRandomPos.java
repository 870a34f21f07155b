// Stand-in for MineColonies' PathJobRandomPos: a path to a random spot at least a minimum distance from the start.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobRandomPos extends AbstractPathJob {
    private final int minDistFromStart;
    /** A random point minDistFromStart away, which the search heads for. */
    private final BlockPos direction;

    public PathJobRandomPos(Level world, BlockPos start, int minDistFromStart, int range, Mob entity) {
        super(world, start, range, entity);
        this.minDistFromStart = minDistFromStart;
        double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2);
        this.direction = start.offset((int) Math.round(Math.cos(angle) * minDistFromStart), 0, (int) Math.round(Math.sin(angle) * minDistFromStart));
    }

    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return distance(direction, x, y, z);
    }

    @Override
    protected boolean isAtDestination(MNode node) {
        return distance(start, node.x, node.y, node.z) >= minDistFromStart;
    }
}
