// Stand-in for MineColonies' Pathfinding: the background executor path jobs (and this mod's maintenance) run on.
package com.minecolonies.core.entity.pathfinding;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Pathfinding {
    private static final AtomicInteger THREADS = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "Minecolonies Pathfinder " + THREADS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private Pathfinding() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
