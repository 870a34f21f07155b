package dev.normebex.transitnetworks.transit;

import com.minecolonies.core.entity.pathfinding.Pathfinding;
import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.transit.handler.TransitTypeHandlers;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Handles periodic maintenance tasks for transit networks.
 * <p>
 * Ticks the transit type handlers, computes transit graphs off the main thread and applies the results on the main thread.
 * </p>
 */
@EventBusSubscriber(modid = "minecoloniestransitnetworks")
public final class TransitNetworkMaintenance {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The interval in ticks between maintenance cycles.
     */
    private static final int MAINTENANCE_INTERVAL_TICKS = 500;

    /**
     * The tick counter used to track when to run maintenance.
     */
    private static int tickCounter = 0;

    /**
     * Handles server tick events and schedules transit network maintenance.
     *
     * @param event The server tick event.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Nothing runs, not even handler ticks, once the server is missing or stopping.
        if (server == null || !server.isRunning()) return;

        // Handlers tick on every server tick, before the interval check, so only the graph
        // maintenance below is throttled.
        for (ServerLevel level : server.getAllLevels()) {
            TransitTypeHandlers.tickAll(level);
        }

        // Pre-increment, so maintenance runs on every 500th tick: the counter reaches 500 on the
        // 500th call and is reset to 0.
        if (++tickCounter < MAINTENANCE_INTERVAL_TICKS) return;
        tickCounter = 0;

        // The background task iterates this fixed copy, not the live collection of networks.
        List<TransitNetwork> networks = List.copyOf(TransitNetwork.getAllNetworks());
        if (networks.isEmpty()) return;

        // The rail graph is computed on the pathfinding executor, off the server thread.
        Pathfinding.getExecutor().execute(() -> runMaintenance(server, networks));
    }

    /**
     * Runs maintenance for all provided transit networks.
     * <p>
     * Computes the rail graph off the main thread and applies it on the main thread.
     * </p>
     *
     * @param server The Minecraft server.
     * @param networks The list of transit networks to maintain.
     */
    private static void runMaintenance(MinecraftServer server, List<TransitNetwork> networks) {
        for (TransitNetwork network : networks) {
            // Checked before each network so a shutdown stops the loop between networks.
            if (!server.isRunning()) {
                LOGGER.debug("Server is shutting down, aborting maintenance");
                return;
            }

            // A network whose dimension is not loaded is skipped for this cycle, not removed.
            ServerLevel level = server.getLevel(network.getDimension());
            if (level == null) {
                LOGGER.debug("Skipping maintenance for colony {} because dimension {} is not loaded",
                        network.getColonyId(), network.getDimension().location());
                continue;
            }

            try {
                TransitNetwork.RailGraphResult result = network.computeRailGraph(level);

                if (server.isRunning()) {
                    // Cleanup, applying the rail result, then the chain and train graphs all run
                    // on the server thread in this order, after the rail result is in place.
                    server.execute(() -> {
                        // The server may have stopped between scheduling and running this task.
                        if (!server.isRunning()) return;

                        try {
                            network.cleanupNodes(level);
                            network.applyRailGraphResult(level, result);
                            network.computeChainGraph(level);
                            network.computeTrainGraph(level);
                        } catch (Exception e) {
                            LOGGER.error("Error applying transit graph for colony {} in dimension {}",
                                    network.getColonyId(), network.getDimension().location(), e);
                        }
                    });
                } else {
                    LOGGER.debug("Server is shutting down, skipping graph application");
                    return;
                }
            } catch (Exception e) {
                LOGGER.error("Error computing rail graph for colony {} in dimension {}",
                        network.getColonyId(), network.getDimension().location(), e);
            }
        }
    }
}
