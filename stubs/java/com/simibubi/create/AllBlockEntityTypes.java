// Stand-in for Create's AllBlockEntityTypes: the block entity types of Create's blocks this mod's world holds.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class AllBlockEntityTypes {
    /**
     * Plain unregistered types here, while Create's are registered entries that are read through
     * get().
     */
    public static final BlockEntityType<ChainConveyorBlockEntity> CHAIN_CONVEYOR = new BlockEntityType<>(
            (pos, state) -> new ChainConveyorBlockEntity(AllBlockEntityTypes.CHAIN_CONVEYOR, pos, state),
            java.util.Set.of(AllBlocks.CHAIN_CONVEYOR.get()));
    public static final BlockEntityType<StationBlockEntity> TRACK_STATION = new BlockEntityType<>(
            (pos, state) -> new StationBlockEntity(AllBlockEntityTypes.TRACK_STATION, pos, state),
            java.util.Set.of(AllBlocks.TRACK_STATION.get()));

    private AllBlockEntityTypes() {
    }
}
