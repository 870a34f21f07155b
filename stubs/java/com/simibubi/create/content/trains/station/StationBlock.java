// Stand-in for Create's StationBlock: the train station block, which carries a StationBlockEntity.
package com.simibubi.create.content.trains.station;

import com.simibubi.create.AllBlockEntityTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class StationBlock extends Block implements EntityBlock {
    public StationBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.TRACK_STATION.create(pos, state);
    }
}
