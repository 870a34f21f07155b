// Stand-in for Create's ChainConveyorRoutingTable: which connection leads to each port address, nearest first. Ports
// are announced at their own conveyor; the conveyors pass routes on to their neighbours as they tick.
package com.simibubi.create.content.kinetics.chainConveyor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;

public class ChainConveyorRoutingTable {
    /** Routes longer than this are dropped, so a route to a removed port dies out even around a loop. */
    public static final int MAX_DISTANCE = 64;

    /** port is the address, nextConnection the way to it (BlockPos.ZERO: this conveyor's own loop). */
    public record RoutingTableEntry(String port, int distance, BlockPos nextConnection, boolean endOfRoute) {
    }

    public List<RoutingTableEntry> entriesByDistance = new ArrayList<>();
    public boolean changed;

    /** Records a port at this conveyor, replacing any older entry for the same address. */
    public void receivePortInfo(String filter, BlockPos connection) {
        entriesByDistance.removeIf(e -> e.port().equals(filter));
        entriesByDistance.add(new RoutingTableEntry(filter, 0, connection, true));
        entriesByDistance.sort(Comparator.comparingInt(RoutingTableEntry::distance));
        changed = true;
    }

    /** Replaces the table by the nearest of the given routes for each port (up to MAX_DISTANCE); notes a change. */
    public void update(List<RoutingTableEntry> routes) {
        Map<String, RoutingTableEntry> nearest = new LinkedHashMap<>();
        for (RoutingTableEntry route : routes) {
            if (route.distance() <= MAX_DISTANCE) {
                nearest.merge(route.port(), route, (a, b) -> b.distance() < a.distance() ? b : a);
            }
        }
        List<RoutingTableEntry> entries = new ArrayList<>(nearest.values());
        entries.sort(Comparator.comparingInt(RoutingTableEntry::distance));
        changed |= !entries.equals(entriesByDistance);
        entriesByDistance = entries;
    }
}
