// Stand-in for MineColonies' IMinecoloniesAPI: the entry point to the colony manager's event bus (written from this mod's calls).
package com.minecolonies.api;

import com.minecolonies.api.eventbus.EventBus;

public interface IMinecoloniesAPI {
    static IMinecoloniesAPI getInstance() {
        return Holder.INSTANCE;
    }

    EventBus getEventBus();

    /** The single API object; its event bus is where MineColonies' own events are posted. */
    final class Holder {
        private static final EventBus BUS = new EventBus();
        private static final IMinecoloniesAPI INSTANCE = () -> BUS;

        private Holder() {
        }
    }
}
