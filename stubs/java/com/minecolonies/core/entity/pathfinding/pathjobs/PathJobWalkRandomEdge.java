// Stand-in for MineColonies' PathJobWalkRandomEdge: a path to a ledge (a spot beside a drop), heading in a random direction.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.SurfaceType;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobWalkRandomEdge extends AbstractPathJob {
    private final BlockPos direction;

    public PathJobWalkRandomEdge(Level world, BlockPos start, int range, Mob entity) {
        super(world, start, range, entity);
        double angle = ThreadLocalRandom.current().nextDouble(Math.PI * 2);
        this.direction = start.offset((int) Math.round(Math.cos(angle) * range), 0, (int) Math.round(Math.sin(angle) * range));
    }

    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return distance(direction, x, y, z);
    }

    /** A side neighbour has open air at feet level and below it. */
    @Override
    protected boolean isAtDestination(MNode node) {
        int[][] sides = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] side : sides) {
            int x = node.x + side[0];
            int z = node.z + side[1];
            if (isPassable(x, node.y, z) && surfaceAt(x, node.y - 1, z) == SurfaceType.DROPABLE) {
                return true;
            }
        }
        return false;
    }
}
