// Stand-in for Create's GlobalStation: a station on a track graph and the train stopped at it (null if none).
package com.simibubi.create.content.trains.station;

import com.simibubi.create.content.trains.entity.Train;

public class GlobalStation {
    public Train presentTrain;

    public Train getPresentTrain() {
        return presentTrain;
    }
}
