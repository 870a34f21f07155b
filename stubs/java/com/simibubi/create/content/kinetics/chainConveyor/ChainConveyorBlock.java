// Stand-in for Create's ChainConveyorBlock: the chain conveyor block, which carries and ticks its block entity.
package com.simibubi.create.content.kinetics.chainConveyor;

import com.simibubi.create.AllBlockEntityTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A plain block here, while Create's chain conveyor is a kinetic block.
 */
public class ChainConveyorBlock extends Block implements EntityBlock {
    public ChainConveyorBlock(Properties properties) {
        super(properties);
    }

    /** The chain conveyor block entity at pos, or null. */
    public ChainConveyorBlockEntity getBlockEntity(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChainConveyorBlockEntity be ? be : null;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return AllBlockEntityTypes.CHAIN_CONVEYOR.create(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return (l, pos, s, be) -> ((ChainConveyorBlockEntity) be).tick();
    }
}
