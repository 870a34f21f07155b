// Stand-in for Create's TrackGraph: one connected track network; here only the points placed on it, by type.
package com.simibubi.create.content.trains.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackGraph {
    private final Map<EdgePointType<?>, List<Object>> points = new HashMap<>();

    public <T> void addPoint(EdgePointType<T> type, T point) {
        points.computeIfAbsent(type, t -> new ArrayList<>()).add(point);
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> getPoints(EdgePointType<T> type) {
        return (Collection<T>) points.getOrDefault(type, List.of());
    }
}
