// Stand-in for MineColonies' citizen data: a citizen's id, its colony and its visible status.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;

public class CitizenData {
    private final int id;
    private final IColony colony;
    private volatile VisibleCitizenStatus status;

    public CitizenData(int id, IColony colony) {
        this.id = id;
        this.colony = colony;
    }

    public int getId() {
        return id;
    }

    public IColony getColony() {
        return colony;
    }

    /** The status shown above the citizen, or null when none. */
    public VisibleCitizenStatus getStatus() {
        return status;
    }

    public void setVisibleStatus(VisibleCitizenStatus status) {
        this.status = status;
    }
}
