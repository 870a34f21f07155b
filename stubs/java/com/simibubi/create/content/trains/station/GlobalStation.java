// Stand-in for Create's GlobalStation: a station on a track graph, known by its id, and the train stopped at it (null
// if none).
package com.simibubi.create.content.trains.station;

import com.simibubi.create.content.trains.entity.Train;
import java.util.UUID;

public class GlobalStation {
    public final UUID id = UUID.randomUUID();
    public Train presentTrain;

    /**
     * Returns the field directly; Create's works this out from the nearest train and whether it is
     * stopped here.
     */
    public Train getPresentTrain() {
        return presentTrain;
    }
}
