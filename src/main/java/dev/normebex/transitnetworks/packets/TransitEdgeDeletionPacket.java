/*
 * Removes a user-made edge between two transit nodes when the player asks from the source node's
 * screen. The server handler checks the player's side, reach and colony rights, then finds the
 * edge in the colony's TransitNetwork. It refuses any edge that is not CONTRAPTION_TARGET, removes
 * the rest, and resyncs the source node's outgoing list to the player.
 */
package dev.normebex.transitnetworks.packets;

import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

public record TransitEdgeDeletionPacket(BlockPos source, BlockPos target) implements CustomPacketPayload {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final Type<TransitEdgeDeletionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "transit_edge_deletion"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TransitEdgeDeletionPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TransitEdgeDeletionPacket::source,
            BlockPos.STREAM_CODEC, TransitEdgeDeletionPacket::target,
            TransitEdgeDeletionPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final TransitEdgeDeletionPacket message, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Logged before any check, so packets that are later dropped still appear in debug
            // logs.
            LOGGER.debug("Handling TransitEdgeDeletionPacket for {} -> {}", message.source, message.target);
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }

            final Level level = player.level();
            if (level == null) return;

            // Sent from the source node's screen, so the node must be loaded and within reach plus
            // one block.
            if (!level.isLoaded(message.source) || !player.canInteractWithBlock(message.source, 1.0)) {
                return;
            }

            // The target needs no reach check, but it must still hold a node block entity, whose
            // name is used only in the debug log.
            BlockEntity sourceEntity = level.getBlockEntity(message.source);
            BlockEntity targetEntity = level.getBlockEntity(message.target);

            // If either end is not a node block entity, the packet is logged as a warning and
            // dropped with no message to the player.
            if (!(sourceEntity instanceof TransitNodeBlockEntity sourceBe) || !(targetEntity instanceof TransitNodeBlockEntity targetBe)) {
                LOGGER.warn("TransitEdgeDeletionPacket received invalid block entities for {} -> {}", message.source, message.target);
                return;
            }

            // Get the TransitNetwork and delete the edge
            int sourceColony = sourceBe.getColonyId();
            // -1 means the source node belongs to no colony, so there is no network to delete
            // from.
            if (sourceColony == -1) {
                player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.no_colony"), true);
                return;
            }
            // Only the source's colony is checked, since the edge is found through the source's
            // outgoing list.
            if (!NetworkHandler.hasColonyRights(player, sourceColony)) {
                return;
            }

            // An existing network is required; unlike edge creation, none is created here, since a
            // new network would hold no edge to delete.
            TransitNetwork network = TransitNetwork.get(sourceColony, level.dimension());
            if (network == null) {
                player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.no_network"), true);
                return;
            }

            // Find the edge to delete
            TransitNetwork.TransitEdge edgeToDelete = network.getOutgoingEdges(message.source).stream()
                    .filter(edge -> edge.to().equals(message.target))
                    .findFirst()
                    .orElse(null);

            // No outgoing edge from the source reaches the target. The lookup takes the first
            // match, and the creation handler's duplicate check keeps wrench-made edges unique.
            if (edgeToDelete == null) {
                player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.not_found"), true);
                return;
            }

            // Only allow deletion of CONTRAPTION_TARGET edges (custom user-created routes)
            if (edgeToDelete.transitType() != TransitType.CONTRAPTION_TARGET) {
                // Edges of any other transit type are refused and left in place.
                player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.cannot_delete_non_custom"), true);
                return;
            }

            // Remove the edge
            network.removeEdge(message.source, message.target);

            LOGGER.debug("Deleted edge {} -> {} ({})", message.source, message.target, targetBe.getNodeName());

            // The confirmation goes out before the sync, and both reach this player only.
            player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.deleted"), true);

            // Send updated edge info back to client
            NetworkHandler.sendEdgeSync(network, message.source, player);
        });
    }
}
