// Stand-in for MineColonies' main class: only its server configuration, as this mod reads it.
package com.minecolonies.core;

import java.util.concurrent.atomic.AtomicBoolean;

public class MineColonies {
    private static final Configuration CONFIG = new Configuration();

    public static Configuration getConfig() {
        return CONFIG;
    }

    public static class Configuration {
        private final ServerConfiguration server = new ServerConfiguration();

        public ServerConfiguration getServer() {
            return server;
        }
    }

    public static class ServerConfiguration {
        /** Whether players without permission level 4 may use colony info commands (off by default). */
        public final AtomicBoolean canPlayerUseShowColonyInfoCommand = new AtomicBoolean(false);
    }
}
