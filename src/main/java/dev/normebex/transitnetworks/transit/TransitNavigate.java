/*
 * Lets mob colonists follow paths that pass through transit nodes, where they wait at a node,
 * board a vehicle, ride it and get off again; it extends the MineColonies advanced path navigator.
 * Each tick, tick() hands control to the base class while a path is being computed or is missing.
 * Otherwise handleTransit checks for stalls, reads the TransitNodeData of the next path point, and
 * tryTransitAdvance steps through the NOT_STARTED, WAITING_TO_BOARD and IN_TRANSIT states. Other
 * code signals progress through markShouldBoard and markShouldUnboard, which set the
 * shouldContinue flag that the next tick reads. Failure paths mark nodes in failedNodes and call
 * restartPathfinding, which undoes the riding, the paused movement and the overridden visible
 * status before stopping.
 */
package dev.normebex.transitnetworks.transit;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.api.entity.citizen.citizenhandlers.ICitizenColonyHandler;
import com.minecolonies.api.util.MessageUtils;
import com.minecolonies.api.util.WorldUtil;
import com.minecolonies.core.entity.pathfinding.PathPointExtended;
import com.minecolonies.core.entity.pathfinding.PathfindingUtils;
import com.minecolonies.core.entity.pathfinding.navigation.MinecoloniesAdvancedPathNavigate;
import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import com.minecolonies.core.entity.pathfinding.pathresults.PathResult;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.normebex.transitnetworks.Config;
import dev.normebex.transitnetworks.ITransitMoveControl;
import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TransitNodeData;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.transit.handler.TransitTypeHandler;
import dev.normebex.transitnetworks.transit.handler.TransitTypeHandlers;

import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class TransitNavigate extends MinecoloniesAdvancedPathNavigate {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Returned by checkTransitStall; handleTransitStall maps each value to a translation key for
     * the message sent to the colony.
     */
    public enum StallReason {
        BOARDING_TIMEOUT,
        NO_MOVEMENT,
        NO_PROGRESS,
        TRANSIT_TIMEOUT
    }

    // Store the "real" visible status when we override it for transit
    private VisibleCitizenStatus realVisibleStatus = null;

    // Transit State
    private volatile TransitState transitState = TransitState.NOT_STARTED;
    /**
     * Set when the colonist is queued at a node or boards, and cleared on reset;
     * handleTransitStall takes its from() position as the node to mark failed.
     */
    private volatile @Nullable TransitNetwork.TransitEdge currentTransitEdge = null;

    /**
     * Set only by markShouldBoard and markShouldUnboard, and read by tryTransitAdvance on a later
     * tick; every state change clears it so a stale signal cannot trigger the next step.
     */
    private final AtomicBoolean shouldContinue = new AtomicBoolean(false);

    /**
     * The path point that doAdvance targets after a transit step; while it is still the next node,
     * tick() reapplies the wanted position after the base tick.
     */
    private PathPointExtended moveOverrideNode = null;
    /**
     * Maps a node position to the last game tick at which it still counts as failed; expired
     * entries are removed only when isNodeFailed looks them up.
     */
    private final Map<BlockPos, Long> failedNodes = new ConcurrentHashMap<>();

    /**
     * Countdown shared by both transit phases: BOARDING_WAIT_TICKS while waiting, the value from
     * initStallTracking while riding, and -1 when idle.
     */
    private int transitWaitTicks = -1;

    // Stall tracking fields
    private Vec3 lastTrackedPosition = null;
    /**
     * -1 and Double.MAX_VALUE below are the "not tracking" values set by resetStallTracking.
     */
    private int lastMovementTick = -1;
    private double lastDistanceToDestination = Double.MAX_VALUE;
    private int lastProgressTick = -1;
    private BlockPos currentDestinationNode = null;

    public TransitNavigate(@NotNull final Mob entity, final Level world) {
        super(entity, world);
        LOGGER.debug("TransitNavigate initialized for colonist {}", entity.getUUID());
    }

    /**
     * The key is made immutable so a mutable position passed in cannot change after insertion.
     * Example: game time 1000 with a timeout of 600 stores expiry 1600.
     */
    public void markNodeFailed(BlockPos nodePos) {
        long expiryTick = level.getGameTime() + Config.FAILED_NODE_TIMEOUT_TICKS.get();
        failedNodes.put(nodePos.immutable(), expiryTick);
    }

    /**
     * The expiry is based on level game time, so callers should pass game time as well. With
     * expiry 1600, ticks up to 1600 report failed; at 1601 the entry is removed and false is
     * returned.
     */
    public boolean isNodeFailed(BlockPos nodePos, long currentTick) {
        Long expiryTick = failedNodes.get(nodePos);
        if (expiryTick == null) {
            return false;
        }

        if (currentTick > expiryTick) {
            failedNodes.remove(nodePos);
            return false;
        }

        LOGGER.debug("Node {} is failed for colonist. current tick: {}, expiry tick: {}", nodePos, currentTick, expiryTick);
        return true;
    }

    /**
     * Returns null on the client side, and for mobs whose navigation is a different
     * PathNavigation.
     */
    public static @Nullable TransitNavigate getNavigator(Mob colonist) {
        if (colonist == null || colonist.level() == null || colonist.level().isClientSide) {
            return null;
        }

        final PathNavigation nav = colonist.getNavigation();
        if (nav instanceof TransitNavigate transitNav) {
            return transitNav;
        }

        return null;
    }

    public TransitState getTransitState() {
        return transitState;
    }

    /**
     * Exposes the level this navigator works in.
     */
    public Level getLevel() {
        return level;
    }

    /**
     * The result has the form "entityUUID:citizenId", with -1 as the id when there is no citizen
     * data.
     */
    public String getCitizenId() {
        if (ourEntity instanceof AbstractEntityCitizen citizen && citizen.getCitizenData() != null) {
            return citizen.getUUID().toString() + ":" + citizen.getCitizenData().getId();
        }
        return ourEntity.getUUID().toString() + ":-1";
    }

    @Override
    public void tick() {
        // Runs first so the citizen's own status is captured and the transit status reapplied
        // before any state change this tick.
        updateVisibleStatus();
        // A colonist still on a contraption while no transit is active is dismounted, so it never
        // stays seated outside a ride.
        if (transitState == TransitState.NOT_STARTED && ourEntity.getVehicle() instanceof AbstractContraptionEntity) {
            LOGGER.debug("Force-unriding colonist {} from contraption", ourEntity.getUUID());
            ourEntity.unRide();
        }

        // While a path is still being calculated, leave navigation to the base class
        final PathResult<? extends AbstractPathJob> pathResult = getPathResult();
        // A pending path job means any earlier transit progress no longer applies, so the state is
        // cleared before the base class runs.
        if (pathResult != null && !pathResult.isDone()) {
            resetTransitState();
            super.tick();
            return;
        }

        final Path path = this.getPath();
        if (path == null) {
            resetTransitState();
            super.tick();
            return;
        }

        // When handleTransit takes over, the base tick is skipped entirely for this tick.
        if (handleTransit()) {
            return;
        }

        super.tick();

        // Right after a transit advance, the target is recomputed from the path so the move
        // control heads for the point set by doAdvance.
        if (path.getNextNodeIndex() < path.getNodeCount()) {
            final PathPointExtended pEx = (PathPointExtended) path.getNode(path.getNextNodeIndex());
            if (pEx != null && pEx.equals(moveOverrideNode)) {
                updateWantedPosition();
                return;
            }
        }
    }

    @Override
    public @Nullable <T extends AbstractPathJob> PathResult<T> setPathJob(
            @NotNull final AbstractPathJob job,
            final BlockPos dest,
            final double speedFactor,
            final boolean safeDestination) {
        // Block pathfinder requests during transit
        if (transitState == TransitState.IN_TRANSIT) {
            // Returns null instead of starting a job, so a colonist already riding keeps its
            // current path until it unboards.
            LOGGER.debug("Blocking setPathJob while IN_TRANSIT for {}", getCitizenId());
            return null;
        }

        // A waiting colonist leaves the node queue before the base class replaces the path,
        // because removeFromWaitingNode finds the node through the current path.
        if (transitState == TransitState.WAITING_TO_BOARD) {
            removeFromWaitingNode();
            resetTransitState();
            restoreVisibleStatus();
            ((ITransitMoveControl) ourEntity.getMoveControl()).resumeMovement();
            LOGGER.debug("Reset transit state for {} on setPathJob", getCitizenId());
        }

        return super.setPathJob(job, dest, speedFactor, safeDestination);
    }

    @Override
    public void stop() {
        // Ignored while riding; restartPathfinding resets the state first so that its own stop()
        // call takes effect.
        if (transitState == TransitState.IN_TRANSIT) {
            LOGGER.debug("Preventing stop while in transit for {}", getCitizenId());
            return; // Don't stop during transit
        }
        // Outside transit, stopping also dismounts the colonist from any contraption.
        Entity vehicle = ourEntity.getVehicle();
        if (vehicle instanceof AbstractContraptionEntity) {
            LOGGER.debug("Force-unriding colonist {} from contraption on stop()", ourEntity.getUUID());
            ourEntity.unRide();
        }
        super.stop();
    }

    private void updateVisibleStatus() {
        // Remembers the citizen's latest non-transit status in realVisibleStatus, then reapplies
        // the transit status every tick while a transit state is active.
        if (!(ourEntity instanceof final AbstractEntityCitizen citizen)) {
            return;
        }

        if (citizen.getCitizenData() == null) {
            return;
        }

        VisibleCitizenStatus status = citizen.getCitizenData().getStatus();
        if (status != MineColoniesTransitNetworks.WAITING_TO_BOARD && status != MineColoniesTransitNetworks.IN_TRANSIT) {
            realVisibleStatus = status;
        }

        if (transitState == TransitState.WAITING_TO_BOARD) {
            citizen.getCitizenData().setVisibleStatus(MineColoniesTransitNetworks.WAITING_TO_BOARD);
        } else if (transitState == TransitState.IN_TRANSIT) {
            citizen.getCitizenData().setVisibleStatus(MineColoniesTransitNetworks.IN_TRANSIT);
        }
    }

    /**
     * realVisibleStatus may be null if nothing was recorded; it is cleared afterwards so the next
     * transit records a fresh status.
     */
    private void restoreVisibleStatus() {
        if (ourEntity instanceof final AbstractEntityCitizen citizen) {
            if (citizen.getCitizenData() != null) {
                citizen.getCitizenData().setVisibleStatus(realVisibleStatus);
            }
        }

        realVisibleStatus = null;
    }

    private boolean handleTransit() {
        // Returns true when the transit logic has handled this tick; false lets tick() fall
        // through to normal navigation.
        if (isDone()) {
            return false;
        }

        final Path path = this.getPath();
        final PathPointExtended pEx = (PathPointExtended) path.getNode(path.getNextNodeIndex());

        if (pEx == null) {
            return false;
        }

        // The stall check runs before the point's data is examined, so timeouts fire even while
        // the colonist waits or rides.
        handleTransitStall();
        // A stall restarts pathfinding, which drops the path, so the old point is not acted on.
        if (this.getPath() == null) {
            return true;
        }

        final TransitNodeData ppeData = TransitNodeData.get(pEx);
        if (!ppeData.isTransitNode()) {
            return false;
        }

        // A usable point must name exactly one side, BOARDING or UNBOARDING; null or BOTH makes
        // the point invalid.
        if (ppeData.getUsedSide() == null || ppeData.getUsedSide() == TransitSide.BOTH) {
            LOGGER.warn("handleTransit: Path point {} is invalid! {}", pEx, ppeData.getTransitNodeInfo());
            markNodeFailed(ppeData.getTransitEdge().from());
            restartPathfinding();
            return true;
        }

        // Logs once every 100 countdown ticks; Java's remainder keeps the idle value -1 at -1, so
        // an idle colonist is not logged here.
        if (transitWaitTicks % 100 == 0) {
            LOGGER.debug(
                    "handleTransit: Trying to advance to transit node {} (citizen = {}, side = {}, state = {}, wait = {}t)!",
                    ppeData.getTransitNodeInfo().getPosition(),
                    getCitizenId(),
                    ppeData.getUsedSide(),
                    transitState.name(),
                    transitWaitTicks);
        }
        tryTransitAdvance(pEx);
        return true;
    }

    /**
     * The boarding side walks the colonist to the node, queues it, waits for the signal and then
     * boards; the unboarding side requires IN_TRANSIT and waits for the unboard signal.
     */
    private void tryTransitAdvance(PathPointExtended pEx) {
        final TransitNodeData ppeData = TransitNodeData.get(pEx);
        BlockPos nodePos = ppeData.getTransitNodeInfo().getPosition();
        BlockPos targetPos = ppeData.getTransitNodeInfo().getTargetPosition();

        if (ppeData.getUsedSide() == TransitSide.BOARDING) {
            // All branches inside return; only a colonist not yet in range reaches
            // updateWantedPosition below.
            if (reachedBoardingNode(ppeData)) {
                if (!(level.getBlockEntity(nodePos) instanceof TransitNodeBlockEntity tnbe)) {
                    LOGGER.warn("tryTransitAdvance: Transit node {} is not a transit node block entity", nodePos);
                    markNodeFailed(nodePos);
                    restartPathfinding();
                    return;
                }

                if (transitState == TransitState.NOT_STARTED) {
                    LOGGER.debug(
                            "tryTransitAdvance: Attempting to enqueue colonist {} at transit node {}",
                            getCitizenId(),
                            nodePos);
                    // The state is set before enqueueing so that markShouldBoard, which accepts
                    // only WAITING_TO_BOARD, works as soon as the colonist is in the queue.
                    transitState = TransitState.WAITING_TO_BOARD;
                    currentTransitEdge = ppeData.getTransitEdge();
                    transitWaitTicks = Config.BOARDING_WAIT_TICKS.get();

                    boolean accepted = tnbe.enqueueWaitingColonist(ourEntity);

                    // Movement is paused so the colonist holds its spot while queued.
                    if (accepted) {
                        ((ITransitMoveControl) ourEntity.getMoveControl()).pauseMovement();
                        ((AbstractEntityCitizen) ourEntity)
                                .getCitizenData()
                                .setVisibleStatus(MineColoniesTransitNetworks.WAITING_TO_BOARD);
                        return;
                    }
                    LOGGER.warn(
                            "tryTransitAdvance: Failed to enqueue colonist {} at transit node {}, restarting pathfinding",
                            getCitizenId(),
                            nodePos);
                    // With the state already WAITING_TO_BOARD, restartPathfinding also calls
                    // removeFromWaitingNode for this node.
                    markNodeFailed(nodePos);
                    restartPathfinding();
                    return;
                } else if (transitState == TransitState.WAITING_TO_BOARD) {
                    // Without the signal the colonist just keeps waiting, and the countdown in
                    // checkTransitStall runs on.
                    if (shouldContinue.get()) {
                        LOGGER.debug("tryTransitAdvance: Boarding signal received for colonist {}, boarding", getCitizenId());
                        completeTransitBoarding(nodePos, targetPos);
                    }
                    return;
                } else if (transitState == TransitState.IN_TRANSIT) {
                    LOGGER.warn(
                            "tryTransitAdvance: Colonist {} is already in transit but still at the boarding node", getCitizenId());
                    return;
                }
            }
            // Still out of boarding range, so the colonist keeps walking toward the next path
            // point.
            updateWantedPosition();
        } else if (ppeData.getUsedSide() == TransitSide.UNBOARDING) {
            // Reaching an unboarding point without riding means the path and the state disagree,
            // so the edge's start node is marked failed.
            if (transitState != TransitState.IN_TRANSIT) {
                LOGGER.warn(
                        "tryTransitAdvance: Transit unboarding in invalid state {}, restarting pathfinding", transitState);
                markNodeFailed(ppeData.getTransitEdge().from());
                restartPathfinding();
                return;
            }

            if (shouldContinue.get()) {
                LOGGER.debug("tryTransitAdvance: Destination reached for colonist {}, unboarding", getCitizenId());
                completeTransitUnboarding(targetPos, nodePos);
            } else {
                // While riding, the vehicle moves the colonist, so a walking target is set only
                // when it is not a passenger.
                if (!ourEntity.isPassenger()) updateWantedPosition();
            }
        } else {
            LOGGER.warn(
                    "tryTransitAdvance: Invalid used side {} for transit node {}",
                    ppeData.getUsedSide(),
                    ppeData.getTransitNodeInfo().getPosition());
            markNodeFailed(ppeData.getTransitEdge().from());
            restartPathfinding();
        }
    }

    /**
     * The distance is measured to the center of the block above the node. Example: node (10,64,10)
     * gives center (10.5,65.5,10.5); a colonist at (10.5,65,10.5) is 0.5 away, within a
     * BOARDING_DISTANCE of 1.5.
     */
    private boolean reachedBoardingNode(final TransitNodeData ppeData) {
        Vec3 ourPos = ourEntity.position();
        return ourPos.distanceTo(ppeData.getTransitNodeInfo().getPosition().above().getCenter()) <= Config.BOARDING_DISTANCE.get();
    }

    private void completeTransitBoarding(BlockPos transitNodePos, BlockPos target) {
        LOGGER.debug("completeTransitBoarding: target = {}, colonist = {}", target, getCitizenId());

        Path path = getPath();
        if (path == null) {
            restartPathfinding();
            return;
        }

        // The next path point is the boarding point, and its data carries the edge to ride.
        PathPointExtended nextNode = (PathPointExtended) path.getNextNode();
        TransitNodeData nextNodeData = TransitNodeData.get(nextNode);
        final TransitNetwork.TransitEdge edge = nextNodeData.getTransitEdge();

        if (edge == null) {
            LOGGER.warn("No transit edge found for path point, restarting pathfinding");
            markNodeFailed(transitNodePos);
            restartPathfinding();
            return;
        }

        final TransitTypeHandler handler =
                TransitTypeHandlers.get(edge.transitType());

        if (handler == null) {
            LOGGER.warn(
                    "No handler registered for transit type {}, restarting pathfinding", edge.transitType());
            markNodeFailed(transitNodePos);
            restartPathfinding();
            return;
        }

        ((ITransitMoveControl) ourEntity.getMoveControl()).resumeMovement();
        final TransitTypeHandler.BoardResult boardResult = handler.board(this, ourEntity, edge);

        // With no space the colonist stays queued, and clearing the flag means a new
        // markShouldBoard is needed before the next try.
        if (boardResult == TransitTypeHandler.BoardResult.NO_SPACE) {
            LOGGER.debug(
                    "No space to board {} at {}, keeping colonist waiting", edge.transitType(), transitNodePos);
            transitState = TransitState.WAITING_TO_BOARD;
            currentTransitEdge = edge;
            shouldContinue.set(false);
            ((ITransitMoveControl) ourEntity.getMoveControl()).pauseMovement();
            return;
        } else {
            // The node is notified for any result other than NO_SPACE, including FAILURE.
            if (level.getBlockEntity(transitNodePos) instanceof TransitNodeBlockEntity tnbe) {
                tnbe.onColonistBoarded(ourEntity.getUUID());
            }
        }

        if (boardResult == TransitTypeHandler.BoardResult.FAILURE) {
            LOGGER.warn("Failed to board {} at {}, restarting pathfinding", edge.transitType(), transitNodePos);
            markNodeFailed(transitNodePos);
            restartPathfinding();
            return;
        }

        ((AbstractEntityCitizen) ourEntity).getCitizenData().setVisibleStatus(MineColoniesTransitNetworks.IN_TRANSIT);
        // The state changes before stall tracking starts, because checkTransitStall only measures
        // movement in IN_TRANSIT.
        transitState = TransitState.IN_TRANSIT;
        currentTransitEdge = edge;
        shouldContinue.set(false);

        initStallTracking(ourEntity, edge.to(), edge.travelCost());

        final PathResult<? extends AbstractPathJob> pathResult = this.getPathResult();
        // Only for entities in the pathfinding debug tracking map, the block above the node is
        // shown as reached.
        final boolean isTracking = PathfindingUtils.trackingMap.containsValue(ourEntity.getUUID());
        if (isTracking && pathResult != null) {
            final HashSet<BlockPos> reached = new HashSet<>();
            reached.add(transitNodePos.above());
            PathfindingUtils.syncDebugReachedPositions(reached, pathResult.getDebugWatchers());
            reached.clear();
        }

        // Moves the path past the boarding point, so the next point handled is the following one.
        doAdvance();
    }

    /**
     * The signal from outside; ignored with a warning unless the colonist is queued.
     */
    public void markShouldBoard() {
        if (getTransitState() != TransitState.WAITING_TO_BOARD) {
            LOGGER.warn(
                    "Cannot mark shouldBoard in state {}, expected WAITING_TO_BOARD", getTransitState());
            return;
        }
        shouldContinue.set(true);
    }

    /**
     * Ignored unless the colonist is riding; the next tick's tryTransitAdvance performs the
     * unboarding.
     */
    public void markShouldUnboard() {
        if (getTransitState() != TransitState.IN_TRANSIT) {
            LOGGER.warn(
                    "Cannot mark shouldUnboard in state {}, expected IN_TRANSIT", getTransitState());
            return;
        }
        shouldContinue.set(true);
    }

    /**
     * Finds the node through the path's next point, so it must run while the path still leads to
     * that node.
     */
    private void removeFromWaitingNode() {
        Path path = getPath();
        if (path == null) {
            return;
        }

        if (path.getNextNodeIndex() >= path.getNodeCount()) {
            return;
        }

        PathPointExtended pEx = (PathPointExtended) path.getNode(path.getNextNodeIndex());
        if (pEx == null) {
            return;
        }

        TransitNodeData ppeData = TransitNodeData.get(pEx);
        if (!ppeData.isTransitNode() || ppeData.getTransitNodeInfo() == null) {
            return;
        }

        BlockPos nodePos = ppeData.getTransitNodeInfo().getPosition();
        if (level.getBlockEntity(nodePos) instanceof TransitNodeBlockEntity tnbe) {
            UUID colonistId = ourEntity.getUUID();
            tnbe.removeWaitingColonist(colonistId);
            LOGGER.debug("Removed colonist {} from waiting list at node {}", colonistId, nodePos);
        }
    }

    /**
     * The handler is chosen from the transit type of the next point's node info; the reset that
     * follows runs even when no handler or path is found.
     */
    private void completeTransitUnboarding(final BlockPos target, final BlockPos transitNodePos) {
        LOGGER.debug("completeTransitUnboarding: from transit node {}, advancing path", transitNodePos);

        Path path = getPath();
        if (path != null && path.getNextNodeIndex() < path.getNodeCount()) {
            PathPointExtended pEx = (PathPointExtended) path.getNode(path.getNextNodeIndex());
            TransitNodeData ppeData = TransitNodeData.get(pEx);
            if (ppeData.isTransitNode() && ppeData.getTransitNodeInfo() != null) {
                TransitType transitType = ppeData.getTransitNodeInfo().getType();
                TransitTypeHandler handler = TransitTypeHandlers.get(transitType);
                if (handler != null) {
                    handler.unboard(this, ourEntity);
                    handler.cleanup(level, ourEntity);
                }
            }
        }

        ourEntity.unRide();
        // Pose, fall distance and velocity are reset so nothing from the ride carries over into
        // walking.
        ourEntity.setPose(Pose.STANDING);
        ourEntity.resetFallDistance();
        ourEntity.setDeltaMovement(Vec3.ZERO);
        ((ITransitMoveControl) ourEntity.getMoveControl()).resumeMovement();
        // Invulnerability and no-gravity are cleared whether or not the handler set them.
        ourEntity.setInvulnerable(false);
        ourEntity.setNoGravity(false);
        restoreVisibleStatus();

        // The state must be NOT_STARTED before doAdvance, because stop() is ignored while
        // IN_TRANSIT.
        transitState = TransitState.NOT_STARTED;
        currentTransitEdge = null;
        resetStallTracking();
        shouldContinue.set(false);

        if (path == null) {
            LOGGER.warn("Path is null, cannot advance");
            return;
        }

        // Before doAdvance runs, the next point is still the unboarding point, which the debug
        // sync marks as reached.
        PathPointExtended pEx = (PathPointExtended) path.getNode(path.getNextNodeIndex());
        final PathResult<? extends AbstractPathJob> pathResult = this.getPathResult();
        final boolean isTracking = PathfindingUtils.trackingMap.containsValue(ourEntity.getUUID());
        if (isTracking && pathResult != null && pEx != null) {
            final HashSet<BlockPos> reached = new HashSet<>();
            reached.add(pEx.asBlockPos());
            PathfindingUtils.syncDebugReachedPositions(reached, pathResult.getDebugWatchers());
            reached.clear();
        }

        doAdvance();
    }

    private void doAdvance() {
        final Path path = this.getPath();
        if (path == null) {
            return;
        }

        // Example: with next index 4 of 6, advance moves to 5 and the log shows 5.
        final int currentPathIndex = path.getNextNodeIndex();
        path.advance();
        LOGGER.debug(
                "doAdvance: Advanced path to node {}, colonist = {}", currentPathIndex + 1, getCitizenId());

        // When the advance finishes the path, navigation stops and no override node is set.
        if (path.isDone()) {
            LOGGER.debug("Path complete after advance, stopping navigation");
            stop();
            return;
        }

        // Remembered so tick() keeps steering to this point after base ticks.
        moveOverrideNode = (PathPointExtended) path.getNextNode();
        updateWantedPosition();
    }

    private void updateWantedPosition() {
        final Path path = this.getPath();
        if (path == null || path.isDone()) {
            return;
        }

        if (path.getNextNodeIndex() >= path.getNodeCount()) {
            return;
        }

        // The target is the next path point for this entity, with its height adjusted by
        // getSmartGroundY.
        final Vec3 nextPos = path.getNextEntityPos(ourEntity);
        final BlockPos.MutableBlockPos tempPos = new BlockPos.MutableBlockPos();
        tempPos.set(Mth.floor(nextPos.x), Mth.floor(nextPos.y), Mth.floor(nextPos.z));

        // The loaded-block check is only made when the target lies in a chunk other than the
        // colonist's own.
        if (ChunkPos.asLong(tempPos) != ourEntity.chunkPosition().toLong()
                && !WorldUtil.isEntityBlockLoaded(level, tempPos)) {
            return;
        }

        final Vec3 wantedPosition = new Vec3(nextPos.x, getSmartGroundY(level, tempPos, nextPos.y), nextPos.z);
        this.ourEntity.getMoveControl().setWantedPosition(wantedPosition.x, wantedPosition.y, wantedPosition.z, speedModifier);
    }

    /**
     * Clears transit and stall data and resumes movement, but leaves the visible status and node
     * queues alone; callers handle those.
     */
    public void resetTransitState() {
        transitState = TransitState.NOT_STARTED;
        currentTransitEdge = null;
        shouldContinue.set(false);
        resetStallTracking();
        ((ITransitMoveControl) ourEntity.getMoveControl()).resumeMovement();
    }

    /**
     * Sets movement and progress baselines from the current tick and position, measured toward the
     * center of the destination node.
     */
    private void initStallTracking(Mob colonist, BlockPos destinationNode, int travelTimeSeconds) {
        int currentTick = colonist.tickCount;
        Vec3 currentPos = colonist.position();
        lastTrackedPosition = currentPos;

        lastMovementTick = currentTick;
        currentDestinationNode = destinationNode.immutable();
        lastDistanceToDestination = currentPos.distanceTo(destinationNode.getCenter());
        lastProgressTick = currentTick;

        // travelTimeSeconds is turned into ticks at 20 per second. Example: a multiplier of 2 and
        // 30 seconds give 2·30·20 = 1200, used unless MIN_TRANSIT_WAIT_TICKS is larger.
        transitWaitTicks =
                Math.max(Config.MIN_TRANSIT_WAIT_TICKS.get(), (Config.TRANSIT_WAIT_MULT.get() * travelTimeSeconds * 20));

        LOGGER.debug(
                "Initialized stall tracking for colonist {} to destination {}, initial distance: {}, timeout: {}t",
                getCitizenId(),
                destinationNode,
                lastDistanceToDestination,
                transitWaitTicks);
    }

    private void resetStallTracking() {
        lastTrackedPosition = null;
        lastMovementTick = -1;
        lastDistanceToDestination = Double.MAX_VALUE;
        lastProgressTick = -1;
        currentDestinationNode = null;
        transitWaitTicks = -1;
    }

    /**
     * True only for passengers of a Create contraption entity.
     */
    private boolean isSeated(Mob colonist) {
        return colonist.isPassenger() && colonist.getVehicle() instanceof AbstractContraptionEntity;
    }

    private void handleTransitStall() {
        StallReason stallReason = checkTransitStall();
        if (stallReason == null) {
            return;
        }

        LOGGER.warn(
                "handleTransitStall: Transit stall detected for colonist {}: {}, restarting pathfinding",
                getCitizenId(),
                stallReason);

        // In both states where a stall is possible, currentTransitEdge was set on the way in, so
        // its start node is marked failed.
        markNodeFailed(currentTransitEdge.from());
        restartPathfinding();

        // Pathfinding has already been restarted; the message is skipped when there is no colony
        // handler or colony.
        if (ourEntity instanceof final AbstractEntityCitizen citizen) {
            ICitizenColonyHandler colonyHandler = citizen.getCitizenColonyHandler();
            if (colonyHandler == null) return;

            IColony colony = colonyHandler.getColony();
            if (colony == null) return;

            String reason = switch (stallReason) {
                case BOARDING_TIMEOUT -> "minecoloniestransitnetworks.transit.transit_stall.reason.boarding_timeout";
                case NO_MOVEMENT -> "minecoloniestransitnetworks.transit.transit_stall.reason.no_movement";
                case NO_PROGRESS -> "minecoloniestransitnetworks.transit.transit_stall.reason.no_progress";
                case TRANSIT_TIMEOUT -> "minecoloniestransitnetworks.transit.transit_stall.reason.transit_timeout";
            };
            MessageUtils.forCitizen(citizen, reason)
                    .sendTo(colony)
                    .forAllPlayers();
        }
    }

    /** @return the reason the transit is stalled, or null if it is not stalled */
    private StallReason checkTransitStall() {
        // While waiting, only the boarding countdown applies. Example: BOARDING_WAIT_TICKS of 100
        // times out after 100 handled ticks.
        if (transitState == TransitState.WAITING_TO_BOARD) {
            transitWaitTicks--;

            if (transitWaitTicks <= 0) {
                return StallReason.BOARDING_TIMEOUT;
            }

            return null;
        }

        // The movement and progress checks below only make sense while riding with a known
        // destination.
        if (transitState != TransitState.IN_TRANSIT || currentDestinationNode == null) {
            return null;
        }

        if (currentTransitEdge == null) {
            return null;
        }

        Vec3 currentPos = ourEntity.position();
        int currentTick = ourEntity.tickCount;

        double movementThreshold = Config.TRANSIT_MOVEMENT_THRESHOLD.get();

        // The movement check is skipped while seated on a contraption; the progress and timeout
        // checks still apply.
        if (lastTrackedPosition != null && !isSeated(ourEntity)) {
            double movedDistance = currentPos.distanceTo(lastTrackedPosition);

            // Small moves below the threshold do not reset the baseline, so slow creeping still
            // counts as no movement.
            if (movedDistance >= movementThreshold) {
                lastTrackedPosition = currentPos;
                lastMovementTick = currentTick;
            } else {
                int ticksSinceMovement = currentTick - lastMovementTick;
                if (ticksSinceMovement >= Config.TRANSIT_NO_MOVEMENT_TIMEOUT_TICKS.get()) {
                    return StallReason.NO_MOVEMENT;
                }
            }
        }

        double currentDistance = currentPos.distanceTo(currentDestinationNode.getCenter());
        // Progress means being strictly closer than the best distance so far. Example: 50 then
        // 49.8 counts; staying at 49.8 for the configured number of ticks gives NO_PROGRESS.
        if (currentDistance < lastDistanceToDestination) {
            lastDistanceToDestination = currentDistance;
            lastProgressTick = currentTick;
        } else {
            int ticksSinceProgress = currentTick - lastProgressTick;
            if (ticksSinceProgress >= Config.TRANSIT_NO_PROGRESS_TIMEOUT_TICKS.get()) {
                LOGGER.debug(
                        "Colonist {} has not made progress for {} ticks, returning NO_PROGRESS. currentTick: {}, lastProgressTick: {}",
                        ourEntity.getUUID(),
                        ticksSinceProgress,
                        currentTick,
                        lastProgressTick);
                return StallReason.NO_PROGRESS;
            }
        }

        // The overall ride timeout, checked last, from the value set in initStallTracking.
        transitWaitTicks--;
        if (transitWaitTicks <= 0) {
            return StallReason.TRANSIT_TIMEOUT;
        }

        return null;
    }

    /**
     * Order matters here. A waiting colonist leaves the node's queue while the path still leads
     * there, and the state is reset before stop(), which is ignored while IN_TRANSIT. The
     * cleanup runs for every handler because the active transit type is not tracked here.
     */
    public void restartPathfinding() {
        if (transitState == TransitState.WAITING_TO_BOARD) {
            removeFromWaitingNode();
        }
        // Runs whether or not the colonist is riding, and the pose is reset to standing.
        ourEntity.unRide();
        ourEntity.setPose(Pose.STANDING);
        resetTransitState();
        restoreVisibleStatus();
        ((ITransitMoveControl) ourEntity.getMoveControl()).resumeMovement();

        // Every registered handler cleans up, since the transit type in use is not stored.
        for (final TransitTypeHandler handler :
                TransitTypeHandlers.getHandlers()) {
            handler.cleanup(level, ourEntity);
        }

        LOGGER.debug("Restarted pathfinding for {}", getCitizenId());
        // The state is already NOT_STARTED here, so stop() goes through to the base class.
        this.stop();
    }
}
