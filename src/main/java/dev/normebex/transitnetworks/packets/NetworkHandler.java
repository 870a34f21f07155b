/*
 * Registers every payload the transit network uses, each with its codec and handler, and provides
 * the helpers those handlers share: a colony-rights check, an edge sync that tells one player a
 * node's outgoing destinations, and thin send wrappers. register must run during the payload
 * registration event, before any of these packets is sent, because a payload type that was never
 * registered cannot be sent.
 */
package dev.normebex.transitnetworks.packets;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.permissions.Action;

import dev.normebex.transitnetworks.transit.TransitNetwork;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class NetworkHandler {

    /**
     * Passed to the registrar; client and server must register under the same version for these
     * payloads to be accepted.
     */
    private static final String PROTOCOL_VERSION = "1";

    public static void register(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // Transit Node Placement
        registrar.playToServer(
                TransitNodePlacementPacket.TYPE,
                TransitNodePlacementPacket.STREAM_CODEC,
                (payload, context) -> TransitNodePlacementPacket.handle(payload, context)
        );

        // Client-bound reply type nested in the placement packet, handled only on the client.
        registrar.playToClient(
                TransitNodePlacementPacket.ClientBoundRequest.TYPE,
                TransitNodePlacementPacket.ClientBoundRequest.STREAM_CODEC,
                (payload, context) -> TransitNodePlacementPacket.ClientBoundRequest.handle(payload, context)
        );

        // Transit Node Configuration
        registrar.playToServer(
                TransitNodeConfigurationPacket.TYPE,
                TransitNodeConfigurationPacket.STREAM_CODEC,
                (payload, context) -> TransitNodeConfigurationPacket.handle(payload, context)
        );

        // Transit Edge Configuration
        registrar.playBidirectional(
                TransitEdgeConfigurationPacket.TYPE,
                TransitEdgeConfigurationPacket.STREAM_CODEC,
                (payload, context) -> TransitEdgeConfigurationPacket.handle(payload, context)
        );

        // Travel-time edits go from client to server only; the server answers with an edge sync,
        // not with this type.
        registrar.playToServer(
                TransitEdgeConfigurationPacket.UpdateEdgeTime.TYPE,
                TransitEdgeConfigurationPacket.UpdateEdgeTime.STREAM_CODEC,
                (payload, context) -> TransitEdgeConfigurationPacket.UpdateEdgeTime.handle(payload, context)
        );

        // Transit Edge Request
        registrar.playToServer(
                TransitEdgeConfigurationPacket.RequestEdges.TYPE,
                TransitEdgeConfigurationPacket.RequestEdges.STREAM_CODEC,
                (payload, context) -> TransitEdgeConfigurationPacket.RequestEdges.handle(payload, context)
        );

        // The edge sync that sendEdgeSync builds; the client passes it to
        // TransitNodeEdgeCreationHandler.
        registrar.playToClient(
                TransitEdgeConfigurationPacket.ClientBoundEdgeUpdate.TYPE,
                TransitEdgeConfigurationPacket.ClientBoundEdgeUpdate.STREAM_CODEC,
                (payload, context) -> TransitEdgeConfigurationPacket.ClientBoundEdgeUpdate.handle(payload, context)
        );

        // Transit Edge Deletion
        registrar.playToServer(
                TransitEdgeDeletionPacket.TYPE,
                TransitEdgeDeletionPacket.STREAM_CODEC,
                (payload, context) -> TransitEdgeDeletionPacket.handle(payload, context)
        );

        // The server pushes the UUIDs of riding citizens to the skyhook renderer.
        registrar.playToClient(
                ClientboundColonistChainConveyorRidingPacket.TYPE,
                ClientboundColonistChainConveyorRidingPacket.STREAM_CODEC,
                (payload, context) -> ClientboundColonistChainConveyorRidingPacket.handle(payload, context)
        );

    }

    /**
     * Whether the player holds, in the colony with this id in the player's dimension, the right to
     * right-click its blocks, which a node's screen and the wrench take. Packets that change a
     * colony's nodes or edges need it.
     */
    public static boolean hasColonyRights(ServerPlayer player, int colonyId) {
        // Looks the colony up by id within the player's current dimension, so a colony with this
        // id in another dimension gives false.
        IColony colony = IColonyManager.getInstance().getColonyByDimension(colonyId, player.level().dimension());
        // A missing colony also yields false rather than an exception.
        return colony != null && colony.getPermissions().hasPermission(player, Action.RIGHTCLICK_BLOCK);
    }

    public static void sendEdgeSync(TransitNetwork network, BlockPos node, ServerPlayer player) {
        // Only the destination positions are kept; transit type and travel time are dropped, so
        // the client learns which nodes this one links to but not how.
        List<BlockPos> outgoing = network.getOutgoingEdges(node).stream()
                .map(TransitNetwork.TransitEdge::to)
                .collect(Collectors.toList());

        // An empty list is still sent when the node has no outgoing edges.
        sendToClient(new TransitEdgeConfigurationPacket.ClientBoundEdgeUpdate(node, outgoing), player);
    }

    public static <MSG extends CustomPacketPayload> void sendToServer(MSG message) {
        PacketDistributor.sendToServer(message);
    }

    public static <MSG extends CustomPacketPayload> void sendToClient(MSG message, Player player) {
        // Does nothing for a non-server player, such as the local player on the client, so callers
        // need not check which side they are on.
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, message);
        }
    }
}
