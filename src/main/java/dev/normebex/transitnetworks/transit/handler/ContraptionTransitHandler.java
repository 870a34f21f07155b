/*
 * Tracks mobs that ride moving Create contraptions between transit nodes, and changes boarding and
 * unboarding according to each node's ContraptionBoardingMode. shouldAutoBoard limits how many
 * waiting colonists may board, based on free seats unless the node is walk-on. doBoard seats or
 * teleports colonists for non-walk nodes and always records a plain RidingColonist for a
 * successful boarding. hasReachedDestination measures distance to the destination block, allowing
 * a larger limit while the carrying contraption overlaps that block. Unboarding always dismounts,
 * and it skips the base handler's step when the destination node is walk-on.
 */
package dev.normebex.transitnetworks.transit.handler;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.normebex.transitnetworks.Config;
import dev.normebex.transitnetworks.ITransitMoveControl;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.createmod.catnip.data.WorldAttached;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Handles transit operations to/from moving Create contraptions.
 * Manages boarding validation, seat finding, and unboarding logic.
 */
public class ContraptionTransitHandler extends BaseTransitHandler<BaseTransitHandler.RidingColonist> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Per-level map from colonist UUID to rider, created empty on first access for each level.
     */
    public static final WorldAttached<Map<UUID, RidingColonist>> RIDING_COLONISTS =
            new WorldAttached<>(level -> new ConcurrentHashMap<>());

    public enum ContraptionBoardingMode {
        TELEPORT,       // Teleport onto a seat
        REQUIRE_SEAT,   // Require a seat to board
        WALK;           // Walk onto the contraption

        public static ContraptionBoardingMode fromString(String name) {
            // A null name and the name "DEFAULT" both fall back to WALK. Any other name goes to
            // valueOf, which matches exact constant names and throws IllegalArgumentException for
            // unknown ones.
            if (name == null || name.equals("DEFAULT")) return WALK;
            return valueOf(name);
        }
    }

    @Override
    public TransitType getTransitType() {
        return TransitType.CONTRAPTION_TARGET;
    }

    @Override
    protected WorldAttached<Map<UUID, RidingColonist>> getRidingColonistsMap() {
        return RIDING_COLONISTS;
    }

    @Override
    protected Class<? extends TransitNodeTarget> getTargetClass() {
        return TransitNodeTarget.ContraptionTarget.class;
    }

    @Override
    public int shouldAutoBoard(Level level, int numWaiting, TransitNetwork.TransitEdge edge) {
        // A return value of zero means no waiting colonist boards through this edge.
        if (level == null || level.isClientSide) return 0;

        BlockPos nodePos = edge.from();

        if (!(level.getBlockEntity(nodePos) instanceof TransitNodeBlockEntity tnbe)) {
            return 0;
        }

        if (!(tnbe.target instanceof TransitNodeTarget.ContraptionTarget)) {
            return 0;
        }

        if (tnbe.getBoardingMode() == ContraptionBoardingMode.WALK) {
            // Walk-on nodes don't need seats, so we can board as many as needed
            return numWaiting;
        }

        // Seats are counted at the node's target location. Example: with 5 waiting and 3 free
        // seats, 3 board.
        int availableSeats = TransitUtils.countAvailableSeatsAt(level, tnbe.target.getTargetLocation(nodePos));
        return Math.min(numWaiting, availableSeats);
    }

    @Override
    protected BoardResult doBoard(BoardingContext<?> ctx, Mob colonist, TransitNetwork.TransitEdge edge) {
        // Walking doesn't need a seat. Also assume seat when teleport node
        Vec3 boardedPosition =  ctx.sourceTargetPos.getCenter();

        // Walk-on boarding neither moves nor pauses the colonist here, so its own pathing carries
        // it onto the contraption.
        if (ctx.sourceNode.getBoardingMode() != ContraptionBoardingMode.WALK) {
            Vec3 seatPos = TransitUtils.tryBoardContraptionAt(ctx.level, colonist, ctx.sourceTargetPos);

            ((ITransitMoveControl)colonist.getMoveControl()).pauseMovement();

            if (seatPos != null) {
                LOGGER.debug("Seat found for colonist {} at {}", colonist.getUUID(), seatPos);
                boardedPosition = seatPos;
            } else {
                if (ctx.sourceNode.getBoardingMode() == ContraptionBoardingMode.REQUIRE_SEAT) {
                    return BoardResult.NO_SPACE;
                }

                // No seat: teleport to the contraption target position instead
                LOGGER.debug("No seat found for colonist {}, teleporting to {}", colonist.getUUID(), boardedPosition);
                Vec3 origin = colonist.position();
                colonist.teleportTo(boardedPosition.x, boardedPosition.y, boardedPosition.z);
                TransitUtils.doTeleportEffects(ctx.level, origin, boardedPosition);
            }
        }

        // Only destination positions are stored, because arrival for contraptions is judged by
        // distance and vehicle position rather than by tracked progress.
        RidingColonist rider = new RidingColonist(colonist.getUUID(), ctx.destNodePos, ctx.destTargetPos);
        trackColonist(ctx.level, rider);

        return BoardResult.SUCCESS;
    }

    @Override
    protected void doUnboard(ServerLevel level, Mob colonist, RidingColonist rider) {
        // Dismount the colonist from the contraption
        LOGGER.debug("doUnboard: colonist {}, unboarding from contraption", colonist.getUUID());
        // Dismounting happens before the walk-on check, so colonists at walk-on destinations are
        // also freed from their seat.
        colonist.unRide();

        if (level.getBlockEntity(rider.destinationNodePos) instanceof TransitNodeBlockEntity tnbe &&
            tnbe.getBoardingMode() == ContraptionBoardingMode.WALK)
        {
            // Allow the colonist to keep navigating, don't TP them out
            LOGGER.debug("Colonist {} is walking to unboard... no tp", colonist.getUUID());
            return;
        }

        super.doUnboard(level, colonist, rider);
    }

    @Override
    protected boolean hasReachedDestination(ServerLevel level, Mob colonist, RidingColonist rider) {
        Vec3 ourPos = colonist.position();
        BlockPos destTargetPos = rider.destinationTargetPos;

        // The larger limit applies only while the colonist rides a contraption whose bounding box
        // overlaps the destination block's unit box.
        if (colonist.isPassenger() && colonist.getVehicle() instanceof AbstractContraptionEntity contraptionEntity) {
            // Check if contraption is at the unboarding point
            AABB transitZone = new AABB(destTargetPos);
            AABB worldBounds = contraptionEntity.getBoundingBox();

            if (worldBounds.intersects(transitZone)) {
                // Contraption is at the unboarding point, check if we are close enough to continue our path
                return ourPos.distanceTo(destTargetPos.getCenter()) <= Config.MAX_UNBOARDING_DISTANCE.get();
            }
        }

        // Otherwise the colonist must be within the regular unboarding distance of the target
        return ourPos.distanceTo(destTargetPos.getCenter()) <= Config.UNBOARDING_DISTANCE.get();
    }

    @Override
    protected void onColonistRemoved(ServerLevel level, Mob colonist, RidingColonist rider) {
        // Only passengers are dismounted, and any vehicle is left, not only contraptions; the log
        // line names just the contraption case.
        if (colonist != null && colonist.isPassenger()) {
            if (colonist.getVehicle() instanceof AbstractContraptionEntity contraptionEntity) {
                LOGGER.debug("Entity is in contraption {}, unriding", contraptionEntity.getUUID());
            }
            colonist.unRide();
        }
    }

    // ===== CLIENT ACCESS =====

    /**
     * Get all entities currently riding contraptions.
     */
    public static Map<UUID, RidingColonist> getContraptionRidingColonists(Level level) {
        // Returns the live map for the given level, the same one that trackColonist fills through
        // getRidingColonistsMap.
        return RIDING_COLONISTS.get(level);
    }
}
