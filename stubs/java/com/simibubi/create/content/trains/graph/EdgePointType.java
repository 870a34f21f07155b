// Stand-in for Create's EdgePointType: a kind of point placed on a track graph (stations, ...).
package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.station.GlobalStation;

public final class EdgePointType<T> {
    /**
     * Create's also defines SIGNAL and OBSERVER point types.
     */
    public static final EdgePointType<GlobalStation> STATION = new EdgePointType<>("station");

    private final String name;

    private EdgePointType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
