package dev.normebex.transitnetworks.transit.handler;

import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.ITransitMoveControl;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.transit.TransitNavigate;
import dev.normebex.transitnetworks.transit.TransitNetwork;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.createmod.catnip.data.WorldAttached;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Base class for standard transit handlers that follow the common pattern.
 * These handlers track riding colonists, check for destination arrival, and
 * manage the boarding/unboarding lifecycle.
 *
 * @param <R> The type of riding colonist data to track (must extend RidingColonist)
 */
public abstract class BaseTransitHandler<R extends BaseTransitHandler.RidingColonist> extends TransitTypeHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Base class for tracking riding colonist data.
     */
    public static class RidingColonist {
        public final UUID colonistId;
        /**
         * The base teleport uses this node position; destinationTargetPos is only carried for
         * subclasses.
         */
        public final BlockPos destinationNodePos;
        public final BlockPos destinationTargetPos;

        public RidingColonist(UUID colonistId, BlockPos destinationNodePos, BlockPos destinationTargetPos) {
            this.colonistId = colonistId;
            this.destinationNodePos = destinationNodePos;
            this.destinationTargetPos = destinationTargetPos;
        }
    }

    /**
     * Context object containing validated source and destination transit node data.
     * Used to pass validated boarding information to doBoard().
     */
    public static class BoardingContext<T extends TransitNodeTarget> {
        // Source node data
        public final ServerLevel level;
        public final TransitNodeBlockEntity sourceNode;
        public final T sourceTarget;
        public final BlockPos sourceNodePos;
        public final BlockPos sourceTargetPos;

        // Destination node data
        public final TransitNodeBlockEntity destNode;
        /**
         * Typed as the base interface: only the source target is cast to T, although both were
         * checked against getTargetClass().
         */
        public final TransitNodeTarget destTarget;
        public final BlockPos destNodePos;
        public final BlockPos destTargetPos;

        public BoardingContext(
                ServerLevel level,
                TransitNodeBlockEntity sourceNode,
                T sourceTarget,
                BlockPos sourceNodePos,
                BlockPos sourceTargetPos,
                TransitNodeBlockEntity destNode,
                TransitNodeTarget destTarget,
                BlockPos destNodePos,
                BlockPos destTargetPos) {
            this.level = level;
            this.sourceNode = sourceNode;
            this.sourceTarget = sourceTarget;
            this.sourceNodePos = sourceNodePos;
            this.sourceTargetPos = sourceTargetPos;
            this.destNode = destNode;
            this.destTarget = destTarget;
            this.destNodePos = destNodePos;
            this.destTargetPos = destTargetPos;
        }
    }

    // ==================== ABSTRACT METHODS ====================

    /**
     * Get the WorldAttached map storing riding colonists for this transit type.
     */
    protected abstract WorldAttached<Map<UUID, R>> getRidingColonistsMap();

    /**
     * Get the expected TransitNodeTarget class for source/destination nodes.
     * Used during boarding validation.
     */
    protected abstract Class<? extends TransitNodeTarget> getTargetClass();

    /**
     * Perform transit-specific boarding logic.
     * Called after base validation succeeds.
     * Implementation should create the riding colonist data, track it, and
     * handle transport-type-specific colonist setup (mounting, etc).
     *
     * @param context The validated source and destination node data
     * @param colonist The colonist entity
     * @param edge The transit edge being traversed
     * @return SUCCESS if boarding succeeded, FAILURE otherwise
     */
    protected abstract BoardResult doBoard(
            BoardingContext<?> context,
            Mob colonist,
            TransitNetwork.TransitEdge edge);

    /**
     * Check if the colonist has reached their destination.
     *
     * @param level The server level
     * @param colonist The colonist entity
     * @param rider The riding colonist data
     * @return true if colonist has reached destination, false otherwise
     */
    protected abstract boolean hasReachedDestination(ServerLevel level, Mob colonist, R rider);

    // ==================== VIRTUAL METHODS ====================

    /**
     * Perform transit-specific unboarding cleanup.
     * Default implementation performs the standard colonist state reset.
     * Override this to add transport-specific cleanup.
     */
    protected void doUnboard(ServerLevel level, Mob colonist, R rider) {
        LOGGER.debug("doUnboard (base): colonist {}, unboarding from {}", colonist.getUUID(), rider.destinationNodePos);

        colonist.unRide();
        colonist.setPose(Pose.STANDING);
        colonist.resetFallDistance();
        colonist.setDeltaMovement(Vec3.ZERO);
        ((ITransitMoveControl) colonist.getMoveControl()).resumeMovement();
        colonist.setInvulnerable(false);
        colonist.setNoGravity(false);

        // The colonist's state is reset before the teleport, so it arrives standing, with gravity
        // and damage back on.
        teleportColonistToDestination(colonist, rider);
    }

    /**
     * Called when a rider is removed from tracking, or found missing during
     * serverTick (the colonist is null then).
     * Default implementation does nothing. Override to add custom cleanup.
     */
    protected void onColonistRemoved(ServerLevel level, Mob colonist, R rider) {
        // Default: nothing
    }

    /**
     * Custom logic to run on serverTick before processing riders.
     * Default implementation does nothing. Override to add custom tick logic.
     */
    protected void onServerTick(ServerLevel level) {
        // Default: nothing
    }

    // ==================== TEMPLATE METHODS ====================

    /**
     * Called when a rider should fail transit.
     * Default implementation cleans up and restarts pathfinding.
     * Override for custom failure logic.
     */
    protected void failRider(ServerLevel level, Mob colonist, R rider) {
        LOGGER.debug("Failing rider {}", rider.colonistId);
        // Tracking is dropped before pathfinding restarts. If the colonist has no navigator, it is
        // only untracked.
        cleanup(level, colonist);
        TransitNavigate navigator = TransitNavigate.getNavigator(colonist);
        if (navigator != null) {
            navigator.restartPathfinding();
        }
    }

    /**
     * Validate that boarding is possible and return the boarding context if so.
     * Checks that source and destination transit nodes exist and have the expected target type.
     *
     * @param navigator The navigator for this colonist
     * @param colonist The colonist attempting to board
     * @param edge The transit edge to board
     * @param checkPassenger If true, fail when the colonist is already a passenger
     * @return BoardingContext with validated data, or null if validation failed
     */
    @SuppressWarnings("unchecked")
    protected <T extends TransitNodeTarget> BoardingContext<T> validateBoarding(
            TransitNavigate navigator,
            Mob colonist,
            TransitNetwork.TransitEdge edge,
            boolean checkPassenger) {

        // Returns null without logging for a client level or when the colonist is already riding;
        // node problems are logged as warnings.
        Level level = navigator.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }

        // Check passenger state if requested
        if (checkPassenger && colonist.isPassenger()) {
            return null;
        }

        // Validate source node
        BlockPos sourceNodePos = edge.from();
        if (!(level.getBlockEntity(sourceNodePos) instanceof TransitNodeBlockEntity sourceNode)) {
            LOGGER.warn("Transit node not found at {}", sourceNodePos);
            return null;
        }

        Class<? extends TransitNodeTarget> targetClass = getTargetClass();
        // Both source and destination nodes must carry the same target class; a mixed edge fails
        // boarding.
        if (!targetClass.isInstance(sourceNode.target)) {
            LOGGER.warn("Transit node at {} does not have expected target type {}",
                    sourceNodePos, targetClass.getSimpleName());
            return null;
        }

        // Unchecked cast; the target was checked against getTargetClass() above
        T sourceTarget = (T) sourceNode.target;
        // The target decides the actual boarding spot, which may differ from the node's own
        // position.
        BlockPos sourceTargetPos = sourceTarget.getTargetLocation(sourceNodePos);

        // Validate destination node
        BlockPos destNodePos = edge.to();
        if (!(level.getBlockEntity(destNodePos) instanceof TransitNodeBlockEntity destNode)) {
            LOGGER.warn("Destination transit node not found at {}", destNodePos);
            return null;
        }

        if (!targetClass.isInstance(destNode.target)) {
            LOGGER.warn("Destination transit node at {} does not have expected target type {}",
                    destNodePos, targetClass.getSimpleName());
            return null;
        }

        TransitNodeTarget destTarget = destNode.target;
        BlockPos destTargetPos = destTarget.getTargetLocation(destNodePos);

        // Return the context with all validated data
        return new BoardingContext<>(
                serverLevel,
                sourceNode,
                sourceTarget,
                sourceNodePos,
                sourceTargetPos,
                destNode,
                destTarget,
                destNodePos,
                destTargetPos);
    }

    /**
     * Track a colonist as riding this transit.
     */
    protected void trackColonist(Level level, R rider) {
        // Keyed by colonist UUID, so boarding again replaces any earlier entry and a colonist has
        // at most one rider record per level for this handler.
        getRidingColonistsMap().get(level).put(rider.colonistId, rider);
    }

    /**
     * Get tracked riding colonist data, or null if not tracked.
     */
    protected R getTrackedColonist(Level level, UUID colonistId) {
        return getRidingColonistsMap().get(level).get(colonistId);
    }

    /**
     * Remove a colonist from tracking; returns the removed data, or null if not tracked.
     */
    protected R removeTrackedColonist(Level level, UUID colonistId) {
        return getRidingColonistsMap().get(level).remove(colonistId);
    }

    // ==================== STANDARD IMPLEMENTATIONS ====================

    @Override
    public BoardResult board(TransitNavigate navigator, Mob colonist, TransitNetwork.TransitEdge edge) {
        // Validate boarding with standard passenger check
        BoardingContext<?> context = validateBoarding(navigator, colonist, edge, true);
        // Any validation failure, including an already-riding colonist, ends as FAILURE before
        // doBoard is reached.
        if (context == null) {
            return BoardResult.FAILURE;
        }

        // Perform transit-specific boarding logic with validated context
        return doBoard(context, colonist, edge);
    }

    @Override
    public void unboard(TransitNavigate navigator, Mob colonist) {
        // Only a server level holds tracked riders; on a client level this is a no-op.
        Level level = navigator.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        R rider = getTrackedColonist(serverLevel, colonist.getUUID());
        if (rider == null) {
            LOGGER.warn("No riding colonist found for colonist {}, cannot unboard", colonist.getUUID());
            return;
        }

        // Neither this method nor the base doUnboard removes the rider from tracking; that only
        // happens in cleanup or the serverTick sweep.
        doUnboard(serverLevel, colonist, rider);
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Run custom tick logic first
        onServerTick(level);

        // Removal goes through the iterator so entries can be dropped mid-loop; onColonistRemoved
        // gets a null colonist here because the entity is no longer in the level.
        Map<UUID, R> riders = getRidingColonistsMap().get(level);
        Iterator<Map.Entry<UUID, R>> iter = riders.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<UUID, R> entry = iter.next();
            R rider = entry.getValue();

            // Find colonist
            if (!(level.getEntity(rider.colonistId) instanceof Mob colonist)) {
                // Colonist has disappeared
                onColonistRemoved(level, null, rider);
                iter.remove();
                continue;
            }

            // Check destination arrival
            if (hasReachedDestination(level, colonist, rider)) {
                LOGGER.debug(
                        "Colonist {} reached destination {}, marking for unboarding",
                        rider.colonistId,
                        rider.destinationNodePos);

                // Arrival only flags the navigator; the rider stays tracked, so this fires again
                // each tick until something removes the entry.
                var nav = TransitNavigate.getNavigator(colonist);
                if (nav != null) {
                    nav.markShouldUnboard();
                } else {
                    LOGGER.warn("No TransitNavigate found for colonist {}, cannot unboard", rider.colonistId);
                }
            }
        }
    }

    @Override
    public void cleanup(Level level, Mob colonist) {
        LOGGER.debug("cleanup: colonist {}, removing from tracked colonists", colonist.getUUID());
        // onColonistRemoved runs only when an entry was really removed, so calling cleanup twice,
        // or for an untracked colonist, has no further effect.
        R rider = removeTrackedColonist(level, colonist.getUUID());
        if (rider != null && level instanceof ServerLevel serverLevel) {
            onColonistRemoved(serverLevel, colonist, rider);
        }
    }

    // ==================== HELPER METHODS FOR SUBCLASSES ====================

    /**
     * Get all riding colonists for a level.
     */
    public Map<UUID, R> getRidingColonists(Level level) {
        return getRidingColonistsMap().get(level);
    }

    /**
     * Teleport colonist to destination with standard effects.
     */
    public void teleportColonistToDestination(Mob colonist, R rider) {
        // Remove from vehicle first
        colonist.unRide();
        colonist.resetFallDistance();
        colonist.setDeltaMovement(Vec3.ZERO);

        BlockPos transitNodePos = rider.destinationNodePos;
        // The colonist lands at the centre of the block above the destination node, e.g. node (10,
        // 64, -3) gives (10.5, 65.5, -2.5). The node position is used here, not
        // destinationTargetPos.
        Vec3 teleportPos = transitNodePos.above().getCenter();

        Vec3 origin = colonist.position();
        colonist.teleportTo(teleportPos.x, teleportPos.y, teleportPos.z);
        TransitUtils.doTeleportEffects(colonist.level(), origin, teleportPos);
    }

    /**
     * Force unboard all colonists for a level on server shutdown.
     */
    public void forceUnboardAllColonists(ServerLevel level) {
        Map<UUID, R> riders = getRidingColonistsMap().get(level);
        // Nothing is logged when no one is riding.
        if (riders.isEmpty()) {
            return;
        }

        LOGGER.info(
                "Unboarding {} colonists in transit for {} on server shutdown",
                riders.size(),
                this.getTransitType());

        for (R rider : riders.values()) {
            // Colonists not loaded in this level are not teleported; their entries only go away
            // with the clear below.
            if (!(level.getEntity(rider.colonistId) instanceof Mob colonist)) {
                continue;
            }

            // Cleanup runs onColonistRemoved before the teleport, so subclass cleanup sees the
            // colonist still at its old position.
            cleanup(level, colonist);
            teleportColonistToDestination(colonist, rider);

            var nav = TransitNavigate.getNavigator(colonist);
            if (nav != null) {
                nav.restartPathfinding();
            }
        }

        // Riders whose entity was not found in the level were skipped above; clearing here drops
        // them too, leaving no tracked riders for this level.
        riders.clear();
    }
}
