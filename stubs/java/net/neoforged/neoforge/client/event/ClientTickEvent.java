// Stand-in for NeoForge's ClientTickEvent; the host posts Pre at the start of each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /**
     * Only Pre exists in this stub; NeoForge also posts ClientTickEvent.Post after each client
     * tick.
     */
    public static class Pre extends ClientTickEvent {
    }
}
