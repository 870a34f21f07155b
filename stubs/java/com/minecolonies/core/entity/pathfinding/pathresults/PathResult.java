// Stand-in for MineColonies' PathResult: a path job running on the pathfinding executor and, once done, its path.
package com.minecolonies.core.entity.pathfinding.pathresults;

import com.minecolonies.core.entity.pathfinding.Pathfinding;
import com.minecolonies.core.entity.pathfinding.pathjobs.AbstractPathJob;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathResult<T extends AbstractPathJob> {
    private static final Logger LOGGER = LoggerFactory.getLogger(PathResult.class);

    private final T job;
    private final Set<Player> debugWatchers = ConcurrentHashMap.newKeySet();
    private volatile Path path;
    private volatile boolean done = false;

    public PathResult(T job) {
        this.job = job;
    }

    /** Queues the job on the pathfinding executor; isDone turns true when it has finished. */
    public void startJob() {
        Pathfinding.getExecutor().execute(() -> {
            try {
                path = job.call();
            } catch (RuntimeException e) {
                LOGGER.error("Path job {} failed", job, e);
            } finally {
                done = true;
            }
        });
    }

    public boolean isDone() {
        return done;
    }

    /** The computed path, or null while running or when the job failed. */
    public Path getPath() {
        return path;
    }

    /** Players watching this path's debug output. */
    public Set<Player> getDebugWatchers() {
        return debugWatchers;
    }
}
