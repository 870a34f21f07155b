// Stand-in for MineColonies' PathfindingUtils: the path-debug tracking this mod consults (written from its calls).
package com.minecolonies.core.entity.pathfinding;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public final class PathfindingUtils {
    /** Watching player's UUID to the UUID of the entity whose paths they debug. */
    public static final Map<UUID, UUID> trackingMap = new ConcurrentHashMap<>();

    private PathfindingUtils() {
    }

    /** Would send reached positions to debugging clients; path debug rendering is not stood in. */
    public static void syncDebugReachedPositions(Set<BlockPos> reached, Set<Player> watchers) {
    }
}
