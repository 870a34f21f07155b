/*
 * Passes the heuristic of each listed concrete colony path job through
 * TransitPathJob.applyTransitBias. The job, the coordinates and the original estimate are all
 * handed over, and whatever that method returns becomes the job's heuristic.
 */
package dev.normebex.transitnetworks.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobCanSee;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobEscapeWater;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobFindTree;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobFindWater;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveAwayFromLocation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveCloseToXNearY;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveToLocation;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobMoveTowards;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobPathway;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobRandomPos;
import com.minecolonies.core.entity.pathfinding.pathjobs.PathJobWalkRandomEdge;

import dev.normebex.transitnetworks.transit.TransitPathJob;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The hook sits on the concrete subclasses because computeHeuristic is abstract in
 * AbstractPathJob, so there is no body there to wrap.
 */
@Mixin(value = {
        PathJobMoveCloseToXNearY.class,
        PathJobFindTree.class,
        PathJobWalkRandomEdge.class,
        PathJobCanSee.class,
        PathJobMoveAwayFromLocation.class,
        PathJobMoveToLocation.class,
        PathJobMoveTowards.class,
        PathJobRandomPos.class,
        PathJobFindWater.class,
        PathJobEscapeWater.class,
        PathJobPathway.class
}, remap = false)
@SuppressWarnings("all")
public abstract class HeuristicBiasAllPathJobsMixin {
    @WrapMethod(method = "computeHeuristic")
    private double transitnetworks$biasHeuristic(int ex, int ey, int ez, Operation<Double> original) {
        double h = original.call(ex, ey, ez);
        // The cast holds because AbstractPathJobMixin makes every AbstractPathJob implement
        // Context. Unlike the hooks in that mixin, this one makes no citizen check, so it runs for
        // non-citizen jobs too.
        return TransitPathJob.applyTransitBias((TransitPathJob.Context) this, ex, ey, ez, h);
    }
}
