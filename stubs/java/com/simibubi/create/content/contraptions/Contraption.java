// Stand-in for Create's Contraption: the moving structure; here its bounds, its seats (local positions) and who sits where.
package com.simibubi.create.content.contraptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class Contraption {
    protected final List<BlockPos> seats = new ArrayList<>();
    protected final Map<UUID, Integer> seatMapping = new HashMap<>();
    /** The box its blocks fill, in local coordinates. */
    public AABB bounds = new AABB(0, 0, 0, 1, 1, 1);

    public List<BlockPos> getSeats() {
        return seats;
    }

    /** Passenger id to seat index. */
    public Map<UUID, Integer> getSeatMapping() {
        return seatMapping;
    }
}
