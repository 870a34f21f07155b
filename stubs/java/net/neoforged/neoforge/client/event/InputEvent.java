// Stand-in for NeoForge's InputEvent: the interaction-key event a use/attack click fires before it acts.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    /** Cancelling it stops the click's normal use of the held item. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final boolean useItem;

        /**
         * This stub builds the event from one flag; NeoForge's event carries the hand and key
         * mapping.
         */
        public InteractionKeyMappingTriggered(boolean useItem) {
            this.useItem = useItem;
        }

        public boolean isUseItem() {
            return useItem;
        }
    }
}
