/*
 * Defines the transit node block, which can only exist inside a MineColonies colony. On the
 * server, placing it outside a colony destroys it again, dropping the item unless the placer is in
 * creative mode. Inside a colony it sends the placer a placement request packet and calls the
 * block entity's load hook. Using the block opens the node's menu with a packed payload of target
 * type, outgoing network edges and boarding mode. Removal runs the block entity's destroy hook,
 * and a server-only ticker calls its tick each game tick.
 */
package dev.normebex.transitnetworks.block;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.packets.NetworkHandler;
import dev.normebex.transitnetworks.packets.TransitNodePlacementPacket;
import dev.normebex.transitnetworks.transit.TransitNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class TransitNodeBlock extends BaseEntityBlock implements IWrenchable {
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}
	
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * The codec rebuilds the block from its properties alone; codec() above hands it to the block
	 * framework.
	 */
	public static final MapCodec<TransitNodeBlock> CODEC = simpleCodec(TransitNodeBlock::new);
	/**
	 * Block-state flag for whether the node is waiting. It defaults to false.
	 */
	public static final BooleanProperty WAITING = BooleanProperty.create("waiting");
	
	public TransitNodeBlock(Properties properties) {
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(WAITING, false));
	}
	
	@Nullable
	@Override
	public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
		return new TransitNodeBlockEntity(pos, state);
	}
	
	@Override
	public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @Nullable LivingEntity placer, @NotNull ItemStack stack) {
		super.setPlacedBy(level, pos, state, placer, stack);
		// All colony checks and follow-up work run on the server only.
		if (level.isClientSide) return;
		
		final IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(level, pos);
		if (colony == null) {
			if (placer instanceof Player player)
				player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.outside_colony"), true);
			
			// Creative players get no drop because they did not spend an item; other placers,
			// including non-players, get the item back.
			boolean dropItem = !(placer instanceof Player creativePlayer) || !creativePlayer.getAbilities().instabuild;
			level.destroyBlock(pos, dropItem);
		} else {
			if (placer instanceof Player player)
				NetworkHandler.sendToClient(new TransitNodePlacementPacket.ClientBoundRequest(pos), player);
			// onLoad is called here so a freshly placed node can set itself up straight away.
			if (level.getBlockEntity(pos) instanceof TransitNodeBlockEntity tnbe)
				tnbe.onLoad();
		}
	}
	
	@Override
	public void onRemove(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState newState, boolean isMoving) {
		// onDestroy runs only when the block is really replaced. A state change on the same block,
		// such as toggling WAITING, keeps the block entity's data.
		if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof TransitNodeBlockEntity tnbe) {
			tnbe.onDestroy();
		}
		super.onRemove(state, level, pos, newState, isMoving);
	}
	
	@Override
	public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
		return RenderShape.MODEL;
	}
	
	@Override
	public boolean canSurvive(@NotNull BlockState state, @NotNull LevelReader level, @NotNull BlockPos pos) {
		// The colony lookup needs a full Level; other readers always let the block stay.
		if (level instanceof Level world)  {
			final IColony colony = IColonyManager.getInstance().getColonyByPosFromWorld(world, pos);
			
			return colony != null;
		}
		
		return true;
	}
	
	@Override
	protected @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit) {
		// The client reports success at once so the interaction plays, and the menu itself is
		// opened from the server.
		if (level.isClientSide) return InteractionResult.SUCCESS;
	
		if (level.getBlockEntity(pos) instanceof TransitNodeBlockEntity blockEntity) {
			if (player instanceof ServerPlayer serverPlayer) {
				// The payload order is block position, target type name, edge count followed by
				// each edge, then boarding mode name. The menu's reader must use the same order.
				serverPlayer.openMenu(blockEntity, buf -> {
					buf.writeBlockPos(pos);
					buf.writeUtf(blockEntity.getTarget().getType().getSerializedName());
					
					final Integer colonyId = blockEntity.getColonyId();
					// With no colony id or no network, an edge count of 0 is written, so the
					// client still finds the count field it expects.
					if (colonyId != null && level instanceof ServerLevel serverLevel) {
						final TransitNetwork network = TransitNetwork.get(colonyId, serverLevel.dimension());
						if (network != null) {
							final List<TransitNetwork.TransitEdge> edges = network.getOutgoingEdges(pos);
							
							buf.writeVarInt(edges.size());
							for (TransitNetwork.TransitEdge edge : edges) {
								edge.toBuffer(buf);
							}
						} else buf.writeVarInt(0);
					} else buf.writeVarInt(0);
					
					
					buf.writeUtf(blockEntity.getBoardingMode().name());
					LOGGER.debug("Writing TransitNodeBlockEntity to buffer: {}", blockEntity);
				});
			}
			
			return InteractionResult.SUCCESS;
			
 		}
		
		return InteractionResult.PASS;
	}
	
	private void sendDebugInfo(@NotNull Player player, @NotNull TransitNodeBlockEntity blockEntity, @NotNull BlockPos pos) {
		player.sendSystemMessage(Component.literal("=== TransitNode Debug Info ==="));
		player.sendSystemMessage(Component.literal("Position: " + pos));
		player.sendSystemMessage(Component.literal("Name: " + blockEntity.getNodeName()));
		
		if (blockEntity.target != null) {
			player.sendSystemMessage(Component.literal("Target: " + blockEntity.target.toString()));
			player.sendSystemMessage(Component.literal("Target Type: " + blockEntity.target.getType()));
			player.sendSystemMessage(Component.literal("Target Relative Pos: " + blockEntity.target.relativePos));
			player.sendSystemMessage(Component.literal("Arrival Frequencies: " + blockEntity.getArrivalFrequencies().toString()));
			player.sendSystemMessage(Component.literal("Boarding Frequencies: " + blockEntity.getBoardingFrequencies().toString()));
			player.sendSystemMessage(Component.literal("Waiting Colonists: " + blockEntity.getWaitingColonists().size()));
		} else {
			player.sendSystemMessage(Component.literal("Target: null"));
		}
		
		player.sendSystemMessage(Component.literal("Net ID: " + blockEntity.transitNetId));
		player.sendSystemMessage(Component.literal("Side: " + blockEntity.side));
		
		final int colonyId = blockEntity.getColonyId();
		player.sendSystemMessage(Component.literal("Colony ID: " + colonyId));
		
		final TransitNetwork network = TransitNetwork.get(colonyId, blockEntity.getLevel().dimension());
		if (network != null) {
			final List<TransitNetwork.TransitEdge> outgoingEdges = network.getOutgoingEdges(pos);
			player.sendSystemMessage(Component.literal("Outgoing Edges: " + outgoingEdges.size()));
			for (TransitNetwork.TransitEdge edge : outgoingEdges) {
				player.sendSystemMessage(Component.literal(edge.travelCost() + " -> " + edge.to()));
			}
			final BlockPos nearest = network.findNearestNode(pos);
			if (nearest != null && nearest.equals(pos)) {
				player.sendSystemMessage(Component.literal("Node Enabled: true"));
			} else {
				player.sendSystemMessage(Component.literal("Node Enabled: false"));
			}
		} else {
			player.sendSystemMessage(Component.literal("Network not found"));
		}
		
		player.sendSystemMessage(Component.literal("============================"));
	}

	@Override
	@Nullable
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// No ticker on the client, so node logic runs only on the server.
		if (level.isClientSide) return null;
		
		// The ticker is given only for the transit node block entity type; for any other type this
		// returns null.
		return type == MineColoniesTransitNetworks.TRANSIT_NODE_TILE.get() ? (BlockEntityTicker<T>)((lvl, pos, blockState, be) -> {
			if (be instanceof TransitNodeBlockEntity transitNode) {
				transitNode.tick();
			}
		}) : null;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// WAITING must be registered here, or setting it in the constructor's default state would
		// fail.
		builder.add(WAITING);
	}
}
