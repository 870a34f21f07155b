// Stand-in for NeoForge's NeoForge class: holds the game event bus (a real bus from the bus library).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** Game events only: mod-bus events are refused. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException(eventType + " is a mod-bus event, not a game event");
                }
            })
            .build();

    private NeoForge() {
    }
}
