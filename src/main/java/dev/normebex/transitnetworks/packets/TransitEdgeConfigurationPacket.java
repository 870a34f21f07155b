/*
 * Handles edits to the edges between transit nodes on the server, plus the client reply that
 * reports a node's outgoing edges. The main record creates a directed edge when the wrench links a
 * source node to a target node. UpdateEdgeTime changes an existing edge's travel time from the
 * source node's screen, and RequestEdges asks for a node's edges. Each server handler checks the
 * player, the block entities and the colony, changes or reads the colony's TransitNetwork, then
 * answers through NetworkHandler.sendEdgeSync, whose ClientBoundEdgeUpdate reaches the client
 * handler.
 */
package dev.normebex.transitnetworks.packets;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.client.TransitNodeEdgeCreationHandler;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.TransitType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

public record TransitEdgeConfigurationPacket(BlockPos source, BlockPos target) implements CustomPacketPayload {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Seconds of travel charged per block of straight-line distance when a new edge gets its
     * default cost.
     */
    public static final double DEFAULT_SECONDS_PER_BLOCK = 0.2D;
    public static final Type<TransitEdgeConfigurationPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "transit_edge_configuration"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TransitEdgeConfigurationPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, TransitEdgeConfigurationPacket::source,
            BlockPos.STREAM_CODEC, TransitEdgeConfigurationPacket::target,
            TransitEdgeConfigurationPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final TransitEdgeConfigurationPacket message, final IPayloadContext ctx) {
        // All checks run on the main thread, where block entities and the network can be read and
        // changed.
        ctx.enqueueWork(() -> {
            LOGGER.debug("Handling TransitEdgeConfigurationPacket for {} -> {}", message.source, message.target);
            // This payload is registered in both directions, so the handler also runs on the
            // client; there the player is not a ServerPlayer and the handler stops here.
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }

            final Level level = player.level();
            if (level == null) return;

            // Prevent self-linking
            if (message.source.equals(message.target)) {
                // A link from a node to itself is refused before any world lookup.
                player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.self_link"), true);
                return;
            }

            // The wrench sends this when the target is clicked, so the target must be loaded and within
            // the player's reach plus one block.
            if (!level.isLoaded(message.target) || !player.canInteractWithBlock(message.target, 1.0)) {
                return;
            }

            BlockEntity sourceEntity = level.getBlockEntity(message.source);
            BlockEntity targetEntity = level.getBlockEntity(message.target);

            // Both ends must be node block entities; anything else is logged as a warning and
            // dropped with no message to the player.
            if (!(sourceEntity instanceof TransitNodeBlockEntity sourceBe) || !(targetEntity instanceof TransitNodeBlockEntity targetBe)) {
                LOGGER.warn("TransitEdgeConfigurationPacket received invalid block entities for {} -> {}", message.source, message.target);
                return;
            }

            int sourceColony = sourceBe.getColonyId();
            int targetColony = targetBe.getColonyId();
            // A colony id of -1 marks a node outside any colony; an edge needs both ends in the
            // same colony, and the same-network message covers all three failing cases.
            if (sourceColony == -1 || targetColony == -1 || sourceColony != targetColony) {
                player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.same_network"), true);
                return;
            }
            // Rights are checked in the source's colony, which at this point is also the target's.
            if (!NetworkHandler.hasColonyRights(player, sourceColony)) {
                return;
            }

            // This can be null when the colony has no network yet; the lookup below then creates
            // one, but only if the colony exists in this dimension.
            TransitNetwork network = TransitNetwork.get(sourceColony, level.dimension());

            if (network == null) {
                IColony colony = IColonyManager.getInstance().getColonyByDimension(sourceColony, level.dimension());

                if (colony != null) {
                    network = TransitNetwork.getOrCreate(colony);
                } else {
                    player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.no_colony"), true);
                    return;
                }
            }

            // Both positions must be registered as nodes in the network, not merely be node
            // blocks.
            TransitNetwork.TransitNodeInfo sourceInfo = network.getNodeInfo(message.source);
            TransitNetwork.TransitNodeInfo targetInfo = network.getNodeInfo(message.target);

            if (sourceInfo == null || targetInfo == null) {
                player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.unregistered"), true);
                return;
            }

            // Only the source-to-target direction counts; an edge going the other way does not
            // block this one, so a two-way link needs two packets.
            boolean edgeExists = network.getOutgoingEdges(message.source).stream()
                    .anyMatch(edge -> edge.to().equals(message.target));
            if (edgeExists) {
                player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.already_exists"), true);
                return;
            }

            // The cost comes from straight-line distance. A source at (0,64,0) and a target at
            // (3,64,4) give distSqr 25, distance 5, and 5 * 0.2 = 1.0, which rounds to 1; a
            // 30-block link gives 6.
            double distance = Math.sqrt(message.source.distSqr(message.target));
            int travelCost = (int)Math.round(distance * DEFAULT_SECONDS_PER_BLOCK);
            // Short links round down to zero (2 blocks gives 0.4, which rounds to 0), so the cost
            // is raised to the minimum of 1.
            if (travelCost < 1) {
                travelCost = 1;
            }

            // Edges made with the wrench are always CONTRAPTION_TARGET, the only type the deletion
            // packet lets a player remove.
            network.registerEdge(sourceBe, targetBe, TransitType.CONTRAPTION_TARGET, travelCost);

            LOGGER.debug("Registered edge {} -> {} ({}) with travel cost {}", message.source, message.target, targetBe.getNodeName(), travelCost);

            player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.linked"), true);

            // Sends the source's full outgoing list back to this player only, so the client's view
            // of that node matches the server.
            NetworkHandler.sendEdgeSync(network, message.source, player);
        });
    }

    /**
     * Reply listing the positions the source node has outgoing edges to.
     */
    public record ClientBoundEdgeUpdate(BlockPos source, List<BlockPos> destinations) implements CustomPacketPayload {
        public static final Type<ClientBoundEdgeUpdate> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "transit_edge_update"));
        /**
         * Decodes the destinations into an ArrayList, keeping the server's order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientBoundEdgeUpdate> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, ClientBoundEdgeUpdate::source,
                ByteBufCodecs.collection(ArrayList::new, BlockPos.STREAM_CODEC), ClientBoundEdgeUpdate::destinations,
                ClientBoundEdgeUpdate::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(final ClientBoundEdgeUpdate message, final IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // Applied only in a client-side level, on the main thread, by
                // TransitNodeEdgeCreationHandler.
                if (ctx.player().level().isClientSide) {
                    TransitNodeEdgeCreationHandler.handleEdgeSync(message.source, message.destinations);
                }
            });
        }
    }

    /**
     * Asks the server for a node's current outgoing edges; the answer comes back as a
     * ClientBoundEdgeUpdate.
     */
    public record RequestEdges(BlockPos node) implements CustomPacketPayload {
        public static final Type<RequestEdges> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "transit_edge_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestEdges> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, RequestEdges::node,
                RequestEdges::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(final RequestEdges message, final IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                if (!(ctx.player() instanceof ServerPlayer player)) {
                    return;
                }

                final Level level = player.level();
                if (level == null) return;

                // The handler ends silently at each failed step (no node block entity, no colony,
                // or no network); unlike edge creation, it never creates a network.
                if (!(level.getBlockEntity(message.node) instanceof TransitNodeBlockEntity nodeBe)) {
                    return;
                }

                int colonyId = nodeBe.getColonyId();
                if (colonyId == -1) {
                    return;
                }

                TransitNetwork network = TransitNetwork.get(colonyId, level.dimension());
                if (network == null) {
                    return;
                }

                NetworkHandler.sendEdgeSync(network, message.node, player);
            });
        }
    }

    /**
     * Sets the travel time of the edge from source to target to a value chosen on the source
     * node's screen.
     */
    public record UpdateEdgeTime(BlockPos source, BlockPos target, int travelTime) implements CustomPacketPayload {
        public static final Type<UpdateEdgeTime> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "transit_edge_time_update"));
        public static final StreamCodec<RegistryFriendlyByteBuf, UpdateEdgeTime> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, UpdateEdgeTime::source,
                BlockPos.STREAM_CODEC, UpdateEdgeTime::target,
                ByteBufCodecs.VAR_INT, UpdateEdgeTime::travelTime,
                UpdateEdgeTime::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(final UpdateEdgeTime message, final IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                if (!(ctx.player() instanceof ServerPlayer player)) {
                    return;
                }

                final Level level = player.level();
                if (level == null) return;

                // Sent from the source node's screen, so the node must be loaded and within reach
                // plus one block, and the player must hold rights in its colony.
                if (!level.isLoaded(message.source) || !player.canInteractWithBlock(message.source, 1.0)) {
                    return;
                }

                if (!(level.getBlockEntity(message.source) instanceof TransitNodeBlockEntity sourceBe)) {
                    return;
                }

                int colonyId = sourceBe.getColonyId();
                // The -1 test comes first, so no colony lookup is made for a node outside any
                // colony.
                if (colonyId == -1 || !NetworkHandler.hasColonyRights(player, colonyId)) {
                    return;
                }

                TransitNetwork network = TransitNetwork.get(colonyId, level.dimension());
                if (network == null) {
                    return;
                }

                // Times below 1 are raised to 1, so 0 or -5 are stored as 1, the same floor that
                // new edges use.
                int travelTime = Math.max(1, message.travelTime());
                // If the network reports no update, the handler ends with no sync and no message.
                boolean updated = network.updateEdgeTravelTime(message.source, message.target, travelTime, false);
                if (!updated) {
                    return;
                }

                // Syncs after a change so the screen shows the source's edges as they are now
                // stored.
                NetworkHandler.sendEdgeSync(network, message.source, player);
            });
        }
    }
}
