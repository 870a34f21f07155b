/*
 * Carries colonists along rail edges by teleporting each one to the centre of the source target
 * block, then keeps a rider entry in a per-level map until the colonist is within the configured
 * unboarding distance of the destination target. Boarding always reports success. This class only
 * supplies the rider map, the target class and the hooks that the base handler works through.
 */
package dev.normebex.transitnetworks.transit.handler;

import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.Config;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.createmod.catnip.data.WorldAttached;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public class RailTransitHandler extends BaseTransitHandler<BaseTransitHandler.RidingColonist> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One ConcurrentHashMap per level, keyed by colonist UUID, created the first time a level is
     * looked up; getRailRidingColonists returns this same map.
     */
    public static final WorldAttached<Map<UUID, RidingColonist>> RIDING_COLONISTS =
            new WorldAttached<>(level -> new ConcurrentHashMap<>());

    @Override
    public TransitType getTransitType() {
        return TransitType.RAIL;
    }

    @Override
    protected WorldAttached<Map<UUID, RidingColonist>> getRidingColonistsMap() {
        return RIDING_COLONISTS;
    }

    @Override
    protected Class<? extends TransitNodeTarget> getTargetClass() {
        return TransitNodeTarget.RailTarget.class;
    }

    @Override
    protected TransitTypeHandler.BoardResult doBoard(
            BoardingContext<?> boardingCtx, Mob colonist, TransitNetwork.TransitEdge edge) {

        // The colonist lands on the source target, not the destination; arrival is judged
        // afterwards by distance in hasReachedDestination.
        var targetCenter = boardingCtx.sourceTargetPos.getCenter();
        LOGGER.debug("Teleporting colonist {} to {}", colonist.getUUID(), targetCenter);
        // The origin is captured before the teleport so the effects can play at both the old and
        // new positions.
        var origin = colonist.position();
        colonist.teleportTo(targetCenter.x, targetCenter.y, targetCenter.z);
        TransitUtils.doTeleportEffects(boardingCtx.level, origin, targetCenter);

        // The rider stores the destination node and target, so later arrival checks need no edge.
        var rider =
                new RidingColonist(
                        colonist.getUUID(), boardingCtx.destNodePos, boardingCtx.destTargetPos);
        trackColonist(boardingCtx.level, rider);
        return BoardResult.SUCCESS;
    }

    @Override
    protected boolean hasReachedDestination(
            ServerLevel level, Mob colonist, RidingColonist rider) {
        var ourPos = colonist.position();
        var destTargetPos = rider.destinationTargetPos;
        // Uses straight-line distance to the destination block centre; e.g. with a limit of 2.0, a
        // colonist 1.5 blocks away counts as arrived and one 2.5 away does not.
        return ourPos.distanceTo(destTargetPos.getCenter()) <= Config.UNBOARDING_DISTANCE.get();
    }

    @Override
    protected void onColonistRemoved(ServerLevel level, Mob colonist, RidingColonist rider) {
        // The null check covers removal of a colonist with no entity; unRide runs only while the
        // colonist is actually mounted.
        if (colonist != null && colonist.isPassenger()) {
            colonist.unRide();
        }
    }

    public static Map<UUID, RidingColonist> getRailRidingColonists(Level level) {
        return RIDING_COLONISTS.get(level);
    }
}
