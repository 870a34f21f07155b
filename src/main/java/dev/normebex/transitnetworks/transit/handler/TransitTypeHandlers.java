/*
 * Static registry holding at most one handler per TransitType. Handlers are looked up by type
 * through an EnumMap and ticked in registration order through a list. init registers the built-in
 * handlers, and tickAll then runs each registered handler's serverTick for the given level.
 */
package dev.normebex.transitnetworks.transit.handler;

import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.transit.TransitType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;

public final class TransitTypeHandlers {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The map and the list must stay in step, so each type's current handler appears exactly once
     * in both.
     */
    private static final Map<TransitType, TransitTypeHandler> HANDLERS = new EnumMap<>(TransitType.class);
    private static final List<TransitTypeHandler> ALL_HANDLERS = new ArrayList<>();

    private TransitTypeHandlers() {}

    public static void init() {
        register(new ChainTransitHandler());
        register(new RailTransitHandler());
        register(new ContraptionTransitHandler());
        register(new TrainTransitHandler());

        LOGGER.debug("Registered {} transit type handlers", ALL_HANDLERS.size());
    }

    public static void register(TransitTypeHandler handler) {
        // A second handler for the same type replaces the first. The old one is dropped from the
        // tick list and the new one is appended at the end, which moves that type's place in the
        // tick order.
        final var existing = HANDLERS.put(handler.getTransitType(), handler);
        if (existing != null) {
            LOGGER.warn(
                    "Replaced existing handler for transit type {}: {} -> {}",
                    handler.getTransitType(),
                    existing.getClass().getSimpleName(),
                    handler.getClass().getSimpleName());
            ALL_HANDLERS.remove(existing);
        }
        ALL_HANDLERS.add(handler);
    }

    public static TransitTypeHandler get(TransitType type) {
        // Returns null for a type with no registered handler; hasHandler can check this first.
        return HANDLERS.get(type);
    }

    public static List<TransitTypeHandler> getHandlers() {
        // This is a read-only view over the live list, so later registrations show through it.
        return Collections.unmodifiableList(ALL_HANDLERS);
    }

    public static boolean hasHandler(TransitType type) {
        return HANDLERS.containsKey(type);
    }

    public static void tickAll(ServerLevel level) {
        for (TransitTypeHandler handler : ALL_HANDLERS) {
            handler.serverTick(level);
        }
    }
}
