// Stand-in for Create's ChainConveyorBlock: the chain conveyor block, which finds its block entity.
package com.simibubi.create.content.kinetics.chainConveyor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

public class ChainConveyorBlock extends Block {
    public ChainConveyorBlock(Properties properties) {
        super(properties);
    }

    /** The chain conveyor block entity at pos, or null. */
    public ChainConveyorBlockEntity getBlockEntity(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChainConveyorBlockEntity be ? be : null;
    }
}
