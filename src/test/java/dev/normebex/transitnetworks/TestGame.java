/*
 * Lazily builds the single GameHost that every test fetches through get, and starts it with a
 * level callback that registers colony 1.
 */
package dev.normebex.transitnetworks;

import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.loading.GameHost;

/**
 * The one game the tests share: the host starts it once per JVM, with colony 1 around the origin.
 */
public final class TestGame {
    private static GameHost host;

    /**
     * synchronized so that two callers can never start two hosts.
     */
    public static synchronized GameHost get() {
        if (host == null) {
            host = new GameHost();
            host.start(level -> ColonyManager.INSTANCE.addColony(new Colony(1, "Test Colony", level, new BlockPos(0, 64, 0), 64)));
        }
        return host;
    }
}
