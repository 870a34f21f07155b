// Stand-in for MineColonies' ColonyManager: holds the colonies the host or a test adds, and announces when they are loaded.
package com.minecolonies.core.colony;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.eventbus.events.ColonyManagerLoadedModEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ColonyManager implements IColonyManager {
    public static final ColonyManager INSTANCE = new ColonyManager();

    private final List<IColony> colonies = new CopyOnWriteArrayList<>();

    /** Adds a colony, replacing one with the same id in the same dimension. */
    public void addColony(IColony colony) {
        colonies.removeIf(c -> c.getID() == colony.getID() && c.getDimension().equals(colony.getDimension()));
        colonies.add(colony);
    }

    public void removeColony(IColony colony) {
        colonies.remove(colony);
    }

    /** A level of a (new) server loaded: the colonies of its dimension move into it. */
    public void onWorldLoad(Level level) {
        colonies.stream().filter(c -> c instanceof Colony && c.getDimension().equals(level.dimension()))
                .forEach(c -> ((Colony) c).onWorldLoad(level));
    }

    /** Call once the colonies are in place: posts ColonyManagerLoadedModEvent on the API's event bus. */
    public void loadColonies() {
        IMinecoloniesAPI.getInstance().getEventBus().post(new ColonyManagerLoadedModEvent(this));
    }

    @Override
    public IColony getColonyByPosFromWorld(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }
        IColony best = null;
        double bestDist = Double.MAX_VALUE;
        // Among the colonies covering the position, the one with the nearest centre wins;
        // MineColonies instead looks up which colony claims the position's chunk.
        for (IColony colony : colonies) {
            if (colony.isCoordInColony(level, pos)) {
                double dist = colony.getCenter().distSqr(pos);
                if (dist < bestDist) {
                    best = colony;
                    bestDist = dist;
                }
            }
        }
        return best;
    }

    @Override
    public IColony getIColony(Level level, BlockPos pos) {
        return getColonyByPosFromWorld(level, pos);
    }

    @Override
    public IColony getColonyByDimension(int id, ResourceKey<Level> dimension) {
        for (IColony colony : colonies) {
            if (colony.getID() == id && colony.getDimension().equals(dimension)) {
                return colony;
            }
        }
        return null;
    }

    @Override
    public List<IColony> getAllColonies() {
        return List.copyOf(colonies);
    }
}
