// Stand-in for MineColonies' ICitizenColonyHandler: which colony a citizen belongs to.
package com.minecolonies.api.entity.citizen.citizenhandlers;

import com.minecolonies.api.colony.IColony;
import org.jetbrains.annotations.Nullable;

public interface ICitizenColonyHandler {
    @Nullable
    IColony getColony();

    /** The colony's id, or -1 when the citizen has no colony. */
    int getColonyId();
}
