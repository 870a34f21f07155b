// Stand-in for MineColonies' PathJobCanSee: a path to a spot from which a target position is in plain sight.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobCanSee extends AbstractPathJob {
    private final BlockPos lookTarget;

    public PathJobCanSee(Level world, BlockPos start, BlockPos lookTarget, int range, Mob entity) {
        super(world, start, range, entity);
        this.lookTarget = lookTarget.immutable();
    }

    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return distance(lookTarget, x, y, z);
    }

    /** Every block on the line from the eyes (head block centre) to the target, exclusive, is passable. */
    @Override
    protected boolean isAtDestination(MNode node) {
        double fx = node.x + 0.5;
        double fy = node.y + 1.5;
        double fz = node.z + 0.5;
        double dx = lookTarget.getX() + 0.5 - fx;
        double dy = lookTarget.getY() + 0.5 - fy;
        double dz = lookTarget.getZ() + 0.5 - fz;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            int x = (int) Math.floor(fx + dx * t);
            int y = (int) Math.floor(fy + dy * t);
            int z = (int) Math.floor(fz + dz * t);
            if (x == lookTarget.getX() && y == lookTarget.getY() && z == lookTarget.getZ()) {
                break;
            }
            if (!isPassable(x, y, z)) {
                return false;
            }
        }
        return true;
    }
}
