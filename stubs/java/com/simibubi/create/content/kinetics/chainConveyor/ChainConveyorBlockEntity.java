// Stand-in for Create's ChainConveyorBlockEntity: a chain loop around this block plus straight chains to other
// conveyors (connections, relative offsets). Loop positions are angles in degrees, chain positions are distances.
package com.simibubi.create.content.kinetics.chainConveyor;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Extends SmartBlockEntity here, so speed is a saved field set through setSpeed, while Create's
 * extends KineticBlockEntity and takes its speed from the kinetic network.
 */
public class ChainConveyorBlockEntity extends SmartBlockEntity {
    private static final double LOOP_RADIUS = 1.0;

    /** tangentAngle: loop angle where the chain leaves; start/end: its two ends; chainLength: their distance. */
    public record ConnectionStats(float tangentAngle, float chainLength, Vec3 start, Vec3 end) {
    }

    /** A port on the loop (connection null, chainPosition an angle) or on a connection (a distance). */
    public record ConnectedPort(float chainPosition, BlockPos connection, String filter) {
    }

    /** In the order they were made. */
    public final Set<BlockPos> connections = new LinkedHashSet<>();
    public final Map<BlockPos, ConnectionStats> connectionStats = new HashMap<>();
    public final Map<BlockPos, ConnectedPort> loopPorts = new HashMap<>();
    public final Map<BlockPos, ConnectedPort> travelPorts = new HashMap<>();
    public final ChainConveyorRoutingTable routingTable = new ChainConveyorRoutingTable();
    public boolean reversed;
    protected float speed;

    public ChainConveyorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** Ticked by its block: besides the smart block entity's tick, passes routes on. */
    @Override
    public void tick() {
        super.tick();
        spreadRoutes();
    }

    /**
     * Rebuilds the routing table from this conveyor's own ports and what each connected conveyor knows, one step
     * further through the connection leading there; routes that conveyor reaches back through this one are skipped.
     */
    private void spreadRoutes() {
        List<ChainConveyorRoutingTable.RoutingTableEntry> routes = new ArrayList<>();
        routingTable.entriesByDistance.stream().filter(ChainConveyorRoutingTable.RoutingTableEntry::endOfRoute).forEach(routes::add);
        for (BlockPos connection : connections) {
            if (level != null && level.getBlockEntity(worldPosition.offset(connection)) instanceof ChainConveyorBlockEntity other) {
                for (ChainConveyorRoutingTable.RoutingTableEntry route : other.routingTable.entriesByDistance) {
                    if (route.endOfRoute() || !route.nextConnection().equals(connection.multiply(-1))) {
                        routes.add(new ChainConveyorRoutingTable.RoutingTableEntry(route.port(), route.distance() + 1, connection, false));
                    }
                }
            }
        }
        routingTable.update(routes);
    }

    /** The connections and speed go with the block entity's data (saved, loaded and sent to the client). */
    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        ListTag list = new ListTag();
        connections.forEach(connection -> list.add(NbtUtils.writeBlockPos(connection)));
        tag.put("Connections", list);
        tag.putFloat("Speed", speed);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        connections.clear();
        for (Tag connection : tag.getList("Connections", Tag.TAG_INT_ARRAY)) {
            int[] xyz = ((IntArrayTag) connection).getAsIntArray();
            connections.add(new BlockPos(xyz[0], xyz[1], xyz[2]));
        }
        speed = tag.getFloat("Speed");
    }

    /** Rotation speed; negative runs the chain backwards. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Computes the stats of every connection that has none yet. */
    public void prepareStats() {
        for (BlockPos connection : connections) {
            connectionStats.computeIfAbsent(connection, c -> {
                float angle = (float) Math.toDegrees(Math.atan2(c.getX(), c.getZ()));
                Vec3 start = loopPoint(angle);
                Vec3 end = loopPoint(angle + 180).add(c.getX(), c.getY(), c.getZ());
                return new ConnectionStats(wrapAngle(angle), (float) start.distanceTo(end), start, end);
            });
        }
    }

    /** World position at chainPosition: on the loop when connection is null, else along that connection. */
    public Vec3 getPackagePosition(float chainPosition, BlockPos connection) {
        if (connection == null) {
            return loopPoint(chainPosition);
        }
        prepareStats();
        ConnectionStats stats = connectionStats.get(connection);
        if (stats == null || stats.chainLength() == 0) {
            return loopPoint(0);
        }
        double t = Math.max(0, Math.min(1, chainPosition / stats.chainLength()));
        return stats.start().lerp(stats.end(), t);
    }

    public float wrapAngle(float angle) {
        return ((angle % 360) + 360) % 360;
    }

    /** True when moving on the loop from prevChainPos to chainPos passed the angle threshold. */
    public boolean loopThresholdCrossed(float chainPos, float prevChainPos, float threshold) {
        float moved = wrapAngle(chainPos - prevChainPos);
        if (moved == 0) {
            return false;
        }
        if (moved <= 180) {
            float toThreshold = wrapAngle(threshold - prevChainPos);
            return toThreshold > 0 && toThreshold <= moved;
        }
        float back = 360 - moved;
        float toThreshold = wrapAngle(prevChainPos - threshold);
        return toThreshold > 0 && toThreshold <= back;
    }

    private Vec3 loopPoint(float angle) {
        double rad = Math.toRadians(angle);
        return new Vec3(worldPosition.getX() + .5 + Math.sin(rad) * LOOP_RADIUS, worldPosition.getY() + .5,
                worldPosition.getZ() + .5 + Math.cos(rad) * LOOP_RADIUS);
    }
}
