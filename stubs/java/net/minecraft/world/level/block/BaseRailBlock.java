// Stand-in for Minecraft's BaseRailBlock: a rail block whose state carries its RailShape (written from this mod's calls).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.RailShape;

public class BaseRailBlock extends Block {
    /**
     * Shared by every rail here; Minecraft's rail kinds each define their own shape property, some
     * without the curved shapes.
     */
    public static final EnumProperty<RailShape> SHAPE = EnumProperty.create("shape", RailShape.class);

    public BaseRailBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SHAPE);
    }

    /** The rail's shape at pos; the cart (may be null) does not change it in the plain world. */
    public RailShape getRailDirection(BlockState state, BlockGetter level, BlockPos pos, Entity cart) {
        return state.getValue(SHAPE);
    }
}
