// Stand-in for Create's ChainConveyorRoutingTable: which connection leads to each port address, nearest first.
package com.simibubi.create.content.kinetics.chainConveyor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.BlockPos;

public class ChainConveyorRoutingTable {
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
}
