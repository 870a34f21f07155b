// Stand-in for Create's GlobalRailwayManager: holds the track networks (graphs) by id.
package com.simibubi.create.content.trains;

import com.simibubi.create.content.trains.graph.TrackGraph;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike Create's, which also keeps trains by id, this stub holds only the graphs.
 */
public class GlobalRailwayManager {
    public final Map<UUID, TrackGraph> trackNetworks = new HashMap<>();
}
