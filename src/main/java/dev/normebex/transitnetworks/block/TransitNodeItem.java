/*
 * Item form of the transit node. Placement is refused outside a colony, with an action-bar message
 * to the player.
 */
package dev.normebex.transitnetworks.block;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TransitNodeItem extends BlockItem {
	public TransitNodeItem(Block block) {
		super(block, new Properties());
	}
	
	@Override
	protected boolean canPlace(BlockPlaceContext context, BlockState state) {
		// The client defers to the standard check, leaving the colony check to the server's
		// placement.
		if (context.getLevel().isClientSide) return super.canPlace(context, state);
		
		final BlockPos pos = context.getClickedPos();
		final Level level = context.getLevel();
		
		// Check if in a colony
		final IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, pos);
		if (colony == null) {
			if (context.getPlayer() != null)
				context.getPlayer().displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.outside_colony"), true);
			// Returning false stops placement before the block is set, so nothing has to be broken
			// afterward.
			return false;
		}
		
		return super.canPlace(context, state);
	}
}
