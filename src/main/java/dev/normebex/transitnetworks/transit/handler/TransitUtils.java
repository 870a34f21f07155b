/*
 * Seat helpers for Create contraptions, plus the teleport effects used by rail transit. A seat is
 * free when its index in the contraption's seat list is not among the values of its seat mapping.
 * Counting and seating both walk the indices from 0 upward, so seating takes the lowest free
 * index. The At variants search contraption entities in a box around a target block.
 * tryBoardContraptionAt finds a contraption with a free seat, seats the colonist there and returns
 * the seat's world position.
 */
package dev.normebex.transitnetworks.transit.handler;

import com.mojang.logging.LogUtils;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public class TransitUtils {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The seat mapping's values are the occupied seat indices; a null mapping counts as no seat
     * taken.
     */
    private static Collection<Integer> getOccupiedSeats(Contraption contraption) {
        return contraption.getSeatMapping() != null ? contraption.getSeatMapping().values() : Collections.emptySet();
    }

    private static List<AbstractContraptionEntity> findContraptionsNear(Level level, BlockPos targetPos) {
        // The block's unit box is grown by one block on every side, giving a 3×3×3 block region
        // centred on the target.
        final var transitZone = new AABB(targetPos).inflate(1.0);
        return level.getEntitiesOfClass(AbstractContraptionEntity.class, transitZone);
    }

    public static int countAvailableSeats(Contraption contraption) {
        final var occupied = getOccupiedSeats(contraption);
        int available = 0;
        // Counts every index that is not taken; e.g. 4 seats with mapping values {0, 2} gives 2
        // (indices 1 and 3). An index listed twice in the mapping still removes only one seat.
        for (int i = 0; i < contraption.getSeats().size(); i++) {
            if (!occupied.contains(i)) {
                available++;
            }
        }
        return available;
    }

    public static int countAvailableSeatsAt(Level level, BlockPos targetPos) {
        int totalSeats = 0;
        // Entities whose contraption is null add nothing; two carts with 1 and 2 free seats near
        // the target give 3.
        for (final var contraptionEntity : findContraptionsNear(level, targetPos)) {
            final var contraption = contraptionEntity.getContraption();
            if (contraption != null) {
                totalSeats += countAvailableSeats(contraption);
            }
        }
        return totalSeats;
    }

    public static boolean hasAvailableSeatAt(Level level, BlockPos targetPos) {
        return countAvailableSeatsAt(level, targetPos) > 0;
    }

    public static boolean hasAvailableSeat(Contraption contraption) {
        return countAvailableSeats(contraption) > 0;
    }

    public static AbstractContraptionEntity findContraptionWithAvailableSeat(
            Level level, BlockPos targetPos) {
        // Returns the first match in the order getEntitiesOfClass yields, not the nearest one.
        for (final var contraptionEntity : findContraptionsNear(level, targetPos)) {
            final var contraption = contraptionEntity.getContraption();
            if (contraption != null && countAvailableSeats(contraption) > 0) {
                return contraptionEntity;
            }
        }
        return null;
    }

    public static Vec3 tryBoardContraptionAt(Level level, Mob colonist, BlockPos targetPos) {
        final var contraptionEntity = findContraptionWithAvailableSeat(level, targetPos);
        // Null means no contraption near the target had a free seat.
        if (contraptionEntity == null) return null;

        // Seating can still return null when no free index is found; the debug line is logged only
        // on success.
        final var seatPos = sitInAvailableSeat(colonist, contraptionEntity);
        if (seatPos != null) {
            LOGGER.debug(
                    "Boarding colonist {} onto contraption {}",
                    colonist.getUUID(),
                    contraptionEntity.getUUID());
        }
        return seatPos;
    }

    public static Vec3 sitInAvailableSeat(Mob colonist, AbstractContraptionEntity contraptionEntity) {
        final var contraption = contraptionEntity.getContraption();
        final var occupied = getOccupiedSeats(contraption);

        // Takes the lowest free index; with seats 0 to 3 and seats 0 and 1 occupied, the colonist
        // gets seat 2.
        for (int i = 0; i < contraption.getSeats().size(); i++) {
            if (!occupied.contains(i)) {
                contraptionEntity.addSittingPassenger(colonist, i);
                LOGGER.debug(
                        "Sitting colonist {} in seat {} of contraption {}",
                        colonist.getUUID(),
                        i,
                        contraptionEntity.getUUID());
                // The seat's block centre is converted from contraption-local to world coordinates
                // with a partial tick of 1.0. Callers use this position as the boarding result.
                return contraptionEntity.toGlobalVector(contraption.getSeats().get(i).getCenter(), 1.0f);
            }
        }

        LOGGER.debug("No available seats found for contraption {}", contraptionEntity.getUUID());
        return null;
    }

    /**
     * The sound plays only at the origin. Particles appear at both ends: the server level sends them
     * to its players (a count of 0 gives each particle its own velocity).
     */
    public static void doTeleportEffects(Level level, Vec3 origin, Vec3 target) {
        LOGGER.debug("Transit node teleporting from {} to {}", origin, target);
        level.playSound(
                null,
                origin.x,
                origin.y,
                origin.z,
                SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.NEUTRAL,
                1f,
                1f);
        // The sound plays on any level, but particles need a ServerLevel, so a client level gets
        // the sound only.
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Two portal particles are sent at each end. Each is scattered up to one block in x and z
        // and sits a quarter block below the point, drifting downward with a random sideways
        // velocity.
        for (int i = 0; i < 2; i++) {
            serverLevel.sendParticles(
                    ParticleTypes.PORTAL,
                    origin.x + (level.random.nextDouble() - 0.5) * 2.0,
                    origin.y - 0.25,
                    origin.z + (level.random.nextDouble() - 0.5) * 2.0,
                    0,
                    (level.random.nextDouble() - 0.5) * 2.0,
                    -level.random.nextDouble(),
                    (level.random.nextDouble() - 0.5) * 2.0,
                    1.0);
        }
        for (int i = 0; i < 2; i++) {
            serverLevel.sendParticles(
                    ParticleTypes.PORTAL,
                    target.x + (level.random.nextDouble() - 0.5) * 2.0,
                    target.y - 0.25,
                    target.z + (level.random.nextDouble() - 0.5) * 2.0,
                    0,
                    (level.random.nextDouble() - 0.5) * 2.0,
                    -level.random.nextDouble(),
                    (level.random.nextDouble() - 0.5) * 2.0,
                    1.0);
        }
    }
}
