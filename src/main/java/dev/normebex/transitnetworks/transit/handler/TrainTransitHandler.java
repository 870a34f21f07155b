/*
 * Moves colonists on Create trains. A colonist boards only when a train stands at the source
 * station, takes the first free carriage seat, and counts as arrived once its carriage belongs to
 * the train standing at the destination station. Stations are reached through a transit node's
 * TrainTarget, whose target location must hold a StationBlockEntity. Riders live in a per-level
 * map keyed by colonist UUID, and each tick any loaded rider that is no longer seated on a
 * contraption is failed. Auto-boarding is capped by the free seats counted across the train's
 * loaded carriages.
 */
package dev.normebex.transitnetworks.transit.handler;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class TrainTransitHandler extends BaseTransitHandler<BaseTransitHandler.RidingColonist> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Per-level ConcurrentHashMap of riders keyed by colonist UUID, created when a level is first
     * looked up.
     */
    public static final WorldAttached<Map<UUID, RidingColonist>> RIDING_COLONISTS =
            new WorldAttached<>(level -> new ConcurrentHashMap<>());

    @Override
    public TransitType getTransitType() {
        return TransitType.TRAIN;
    }

    @Override
    protected WorldAttached<Map<UUID, RidingColonist>> getRidingColonistsMap() {
        return RIDING_COLONISTS;
    }

    @Override
    protected Class<? extends TransitNodeTarget> getTargetClass() {
        return TransitNodeTarget.TrainTarget.class;
    }

    /**
     * Resolves the chain node, then its TrainTarget's target location, then the station there,
     * then the train present. Returns null on the client, for a null level, or when the node is
     * not a transit node with a TrainTarget.
     */
    private Train getPresentTrainFromNodePos(Level level, BlockPos nodePos) {
        if (level == null || level.isClientSide()) return null;

        var be = level.getBlockEntity(nodePos);
        if (be instanceof TransitNodeBlockEntity tnbe) {
            if (!(tnbe.target instanceof TransitNodeTarget.TrainTarget)) return null;
            return getPresentTrainFromTargetPos(
                    level, tnbe.target.getTargetLocation(nodePos));
        }

        return null;
    }

    /**
     * Returns null unless the block at targetPos is a station block entity whose GlobalStation
     * currently has a train present.
     */
    private Train getPresentTrainFromTargetPos(Level level, BlockPos targetPos) {
        if (level.getBlockEntity(targetPos) instanceof StationBlockEntity stationBE) {
            GlobalStation station = stationBE.getStation();
            if (station == null) return null;
            return station.getPresentTrain();
        }

        return null;
    }

    @Override
    public void onServerTick(ServerLevel level) {
        var riders = getRidingColonists(level);
        for (RidingColonist rider : riders.values()) {
            // getEntity gives null for an unloaded colonist. It is left to the sweep in
            // serverTick, which drops it; failRider needs the entity.
            Mob riderEntity = (Mob) level.getEntity(rider.colonistId);
            // A rider stays valid only while it sits on a contraption; e.g. a citizen that
            // dismounted mid-journey is failed on the next tick.
            if (riderEntity != null && !isRiderValid(riderEntity)) {
                failRider(level, riderEntity, rider);
            }
        }
    }

    /**
     * Non-citizen mobs are never valid, even when seated on a contraption.
     */
    public boolean isRiderValid(Entity riderEntity) {
        return riderEntity instanceof AbstractEntityCitizen citizen
                && citizen.getVehicle() instanceof AbstractContraptionEntity;
    }

    @Override
    public int shouldAutoBoard(
            Level level, int numWaiting, TransitNetwork.TransitEdge edge) {
        // The edge's from position is the source node, and no train there means nobody boards.
        // Otherwise the seat count caps boarding: 5 waiting with 3 free seats gives 3, and 2
        // waiting with 6 seats gives 2.
        var train = getPresentTrainFromNodePos(level, edge.from());
        if (train == null) return 0;

        var availableSeats = countAvailableSeats(level, train);
        return Math.min(numWaiting, availableSeats);
    }

    @Override
    protected BoardResult doBoard(
            BoardingContext<?> boardingCtx, Mob colonist, TransitNetwork.TransitEdge edge) {

        // The train is looked up again at board time. If no train stands at the source station
        // now, the result is FAILURE rather than NO_SPACE.
        var train = getPresentTrainFromTargetPos(boardingCtx.level, boardingCtx.sourceTargetPos);
        if (train == null) return TransitTypeHandler.BoardResult.FAILURE;

        // Movement is paused straight after the seat attempt, whether or not a seat was found. The
        // cast requires the colonist's move control to implement ITransitMoveControl; otherwise a
        // ClassCastException is thrown.
        Vec3 boardedPosition = tryBoardTrain(colonist, train);

        ((ITransitMoveControl) colonist.getMoveControl()).pauseMovement();

        if (boardedPosition == null) {
            LOGGER.debug("No seat found for colonist {}", colonist.getUUID());
            return BoardResult.NO_SPACE;
        }

        // Only seated colonists get a rider entry; NO_SPACE and FAILURE leave none.
        var rider =
                new RidingColonist(
                        colonist.getUUID(), boardingCtx.destNodePos, boardingCtx.destTargetPos);
        trackColonist(boardingCtx.level, rider);
        return BoardResult.SUCCESS;
    }

    @Override
    protected boolean hasReachedDestination(
            ServerLevel level, Mob colonist, RidingColonist rider) {
        var destTargetPos = rider.destinationTargetPos;
        // Arrival needs a train standing at the destination station and the colonist riding a
        // carriage of that very train. Riding a different train returns false, and so does any
        // moment when no train is present at the destination.
        var trainAtDest = getPresentTrainFromTargetPos(level, destTargetPos);
        if (trainAtDest == null) return false;

        return colonist.isPassenger()
                && colonist.getVehicle() instanceof CarriageContraptionEntity carriageEntity
                && carriageEntity.trainId.equals(trainAtDest.id);
    }

    @Override
    protected void onColonistRemoved(ServerLevel level, Mob colonist, RidingColonist rider) {
        // Dismounts the colonist from its carriage; a null or unmounted colonist is left as it is.
        if (colonist != null && colonist.isPassenger()) {
            colonist.unRide();
        }
    }

    /**
     * Takes the first free seat in carriage order. Carriages absent from the colonist's dimension,
     * or whose entity is not loaded or not server-side, are skipped.
     */
    private Vec3 tryBoardTrain(Mob colonist, Train train) {
        for (var carriage : train.carriages) {
            var dce = carriage.getDimensionalIfPresent(colonist.level().dimension());
            if (dce == null) continue;

            var entity = dce.entity.get();
            if (entity == null || !(entity.level() instanceof ServerLevel)) continue;

            // Returns the world position of the lowest free seat index in this carriage. If the
            // carriage is full it returns null, and the next carriage is tried.
            Vec3 seatPos = TransitUtils.sitInAvailableSeat(colonist, entity);
            if (seatPos != null) return seatPos;
        }

        return null;
    }

    /**
     * Applies the same carriage filter as tryBoardTrain, but takes the dimension from the given
     * level rather than from a colonist. E.g. carriages with 2 and 3 free seats plus a third
     * unloaded carriage give 5.
     */
    private int countAvailableSeats(Level level, Train train) {
        int totalSeats = 0;
        for (var carriage : train.carriages) {
            var dce = carriage.getDimensionalIfPresent(level.dimension());
            if (dce == null) continue;

            var entity = dce.entity.get();
            if (entity == null || !(entity.level() instanceof ServerLevel)) continue;

            totalSeats += TransitUtils.countAvailableSeats(entity.getContraption());
        }

        return totalSeats;
    }
}
