/*
 * Base contract for one kind of transit. A handler names its TransitType, decides how many waiting
 * colonists may board an edge, boards and unboards a colonist through a TransitNavigate, ticks per
 * server level and cleans up after a colonist. Boarding reports SUCCESS, FAILURE or NO_SPACE.
 */
package dev.normebex.transitnetworks.transit.handler;

import dev.normebex.transitnetworks.transit.TransitNavigate;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitType;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class TransitTypeHandler {

    public record ColonistInTransit(UUID colonistId, BlockPos destinationNodePos, BlockPos destinationTargetPos) {
    }

    public enum BoardResult {
        SUCCESS,
        FAILURE,
        NO_SPACE
    }

    public abstract TransitType getTransitType();

    /**
     * By default every waiting colonist may board, e.g. 4 waiting gives 4; seat-limited handlers
     * override this to cap the count.
     */
    public int shouldAutoBoard(Level level, int numWaiting, TransitNetwork.TransitEdge edge) {
        return numWaiting;
    }

    public abstract BoardResult board(TransitNavigate navigate, Mob colonist, TransitNetwork.TransitEdge edge);

    public abstract void unboard(TransitNavigate navigate, Mob colonist);

    public abstract void serverTick(ServerLevel level);

    public abstract void cleanup(Level level, Mob colonist);
}
