// Stand-in for Create's StationBlockEntity: the train station block's entity and its station (null until set). Its
// data holds the station's id; once loaded, it finds the station on its track graph again.
package com.simibubi.create.content.trains.station;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class StationBlockEntity extends SmartBlockEntity {
    public GlobalStation station;

    public StationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Adds nothing here, so the station is found by id in read; Create's adds a track-targeting
     * behaviour that places and finds its station.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (station != null) {
            tag.putString("Station", station.id.toString());
        }
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (tag.contains("Station")) {
            String id = tag.getString("Station");
            station = Create.RAILWAYS.trackNetworks.values().stream().flatMap(graph -> graph.getPoints(EdgePointType.STATION).stream())
                    .filter(point -> point.id.toString().equals(id)).findFirst().orElse(null);
        }
    }

    public GlobalStation getStation() {
        return station;
    }
}
