// Stand-in for MineColonies' ColonyManagerLoadedModEvent: posted once the colony manager has loaded its colonies.
package com.minecolonies.api.eventbus.events;

import com.minecolonies.api.colony.IColonyManager;

public class ColonyManagerLoadedModEvent {
    private final IColonyManager colonyManager;

    public ColonyManagerLoadedModEvent(IColonyManager colonyManager) {
        this.colonyManager = colonyManager;
    }

    public IColonyManager getColonyManager() {
        return colonyManager;
    }
}
