// Stand-in for Minecraft's BlockItem: an item that places a block (written from this mod's calls).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /**
     * Places the block where the context points, if that spot can be replaced and canPlace agrees: setBlock, then the
     * block's setPlacedBy with the placer's main-hand stack, which loses one item unless the placer builds creatively.
     */
    public InteractionResult place(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Always the block's default state in this stub; Minecraft's BlockItem asks the block's
        // getStateForPlacement for the placed state, so placement here never picks a shape or
        // facing.
        BlockState state = block.defaultBlockState();
        if (!level.getBlockState(pos).canBeReplaced() || !canPlace(context, state) || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            return InteractionResult.PASS;
        }
        Player player = context.getPlayer();
        ItemStack stack = player != null ? player.getMainHandItem() : ItemStack.EMPTY;
        block.setPlacedBy(level, pos, state, player, stack);
        if (player == null || !player.getAbilities().instabuild) {
            stack.setCount(stack.getCount() - 1);
        }
        return InteractionResult.SUCCESS;
    }

    /** Whether the state may be placed where the context points: the block must be able to survive there. */
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        return state.canSurvive(context.getLevel(), context.getClickedPos());
    }
}
