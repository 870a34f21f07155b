// Stand-in for MineColonies' PathJobMoveCloseToXNearY: a path close to one position, preferring ends near a second one.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobMoveCloseToXNearY extends AbstractPathJob {
    private final BlockPos desiredPosition;
    private final BlockPos nearbyPosition;
    private final int distToDesired;

    public PathJobMoveCloseToXNearY(Level world, BlockPos start, BlockPos desiredPosition, BlockPos nearbyPosition, int distToDesired, int range, Mob entity) {
        super(world, start, range, entity);
        this.desiredPosition = desiredPosition.immutable();
        this.nearbyPosition = nearbyPosition.immutable();
        this.distToDesired = distToDesired;
    }

    /** Distance to the desired position, plus a quarter of the distance to the nearby one. */
    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return distance(desiredPosition, x, y, z) + distance(nearbyPosition, x, y, z) / 4;
    }

    @Override
    protected boolean isAtDestination(MNode node) {
        return distance(desiredPosition, node.x, node.y, node.z) <= distToDesired;
    }
}
