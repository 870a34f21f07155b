// Stand-in for MineColonies' MinecoloniesAdvancedPathNavigate: runs path jobs off-thread, then follows the found path
// (riding where its points are on rails).
package com.minecolonies.core.entity.pathfinding.navigation;

import com.minecolonies.core.entity.pathfinding.PathPointExtended;
import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.phys.Vec3;

public class MinecoloniesAdvancedPathNavigate extends PathNavigation {
    /** How far a cart goes on rails in a tick, in blocks. */
    private static final double CART_SPEED = 0.4;

    protected final Mob ourEntity;
    private PathResult<? extends AbstractPathJob> pathResult;
    private double pendingSpeed;
    /** Whether pathResult's path has been taken over as the path to follow. */
    private boolean pathApplied;

    public MinecoloniesAdvancedPathNavigate(Mob entity, Level world) {
        super(entity, world);
        this.ourEntity = entity;
    }

    /** The latest path job's result (running or done), or null. */
    public PathResult<? extends AbstractPathJob> getPathResult() {
        return pathResult;
    }

    /** Stops the current path and starts the job; its path is followed once it is done. */
    @SuppressWarnings("unchecked")
    public <T extends AbstractPathJob> PathResult<T> setPathJob(AbstractPathJob job, BlockPos dest, double speedFactor, boolean safeDestination) {
        stop();
        PathResult<T> result = new PathResult<>((T) job);
        this.pathResult = result;
        this.pendingSpeed = speedFactor;
        this.pathApplied = false;
        result.startJob();
        return result;
    }

    /** Walks to the block at x, y, z along a searched path. */
    public boolean moveTo(double x, double y, double z, double speed) {
        BlockPos start = ourEntity.blockPosition();
        BlockPos dest = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        int range = Math.max(32, (int) Math.sqrt(start.distSqr(dest)) * 2);
        return setPathJob(new PathJobMoveToLocation(level, start, dest, range, ourEntity), dest, speed, true) != null;
    }

    @Override
    public void tick() {
        if (pathResult != null && !pathApplied) {
            if (!pathResult.isDone()) {
                return;
            }
            pathApplied = true;
            moveTo(pathResult.getPath(), pendingSpeed);
        }
        if (!isDone() && path.getNextNode() instanceof PathPointExtended point && point.onRails) {
            rideRails();
            return;
        }
        super.tick();
    }

    /**
     * Points on rails are ridden, not walked: the mob goes from point to point at a cart's top speed, as far as each next
     * point is a rail block; where there is none it does not move.
     */
    private void rideRails() {
        double left = CART_SPEED;
        while (left > 0 && !isDone() && path.getNextNode() instanceof PathPointExtended point && point.onRails
                && level.getBlockState(point.asBlockPos()).getBlock() instanceof BaseRailBlock) {
            Vec3 to = Vec3.atBottomCenterOf(point.asBlockPos());
            double distance = to.distanceTo(mob.position());
            if (distance <= left) {
                mob.setPos(to);
                path.advance();
            } else {
                mob.setPos(mob.position().lerp(to, left / distance));
            }
            left -= distance;
        }
    }

    @Override
    public void stop() {
        super.stop();
        pathResult = null;
    }

    /** The height to aim for at a block: on top of it when it is solid, else the given height. */
    protected static double getSmartGroundY(BlockGetter level, BlockPos pos, double y) {
        return level.getBlockState(pos).blocksMotion() ? pos.getY() + 1 : y;
    }
}
