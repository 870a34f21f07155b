/*
 * Handles placing a transit node with two payloads. The serverbound record carries the chosen
 * target and the node's position. On the server, after load and reach checks, it works out the
 * exact target location. If that location is Vec3.ZERO or too far from the block centre, the node
 * is destroyed with a message to the player; otherwise the target is set up and stored on the
 * block entity. The nested clientbound request carries only a position and, on the client, tells
 * the selection and edge creation handlers to flush their settings for it.
 */
package dev.normebex.transitnetworks.packets;

import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.client.TransitNodeEdgeCreationHandler;
import dev.normebex.transitnetworks.client.TransitNodeTargetSelectionHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;

/**
 * Packet to send transit node placement information from the client to the server.
 */
public record TransitNodePlacementPacket(TransitNodeTarget target, BlockPos pos) implements CustomPacketPayload {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final Type<TransitNodePlacementPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "transit_node_placement"));

    /**
     * Target is encoded through its Codec, wrapped as a stream codec, then the position; the order
     * of the pairs sets both the wire order and the constructor argument order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TransitNodePlacementPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.fromCodec(TransitNodeTarget.CODEC), TransitNodePlacementPacket::target,
            BlockPos.STREAM_CODEC, TransitNodePlacementPacket::pos,
            TransitNodePlacementPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TransitNodePlacementPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                final Level world = player.level();
                // Leaves without doing anything if the world is missing, the position is not
                // loaded or the player is out of interaction reach plus one block.
                if (world == null || !world.isLoaded(packet.pos) || !player.canInteractWithBlock(packet.pos, 1.0)) {
                    return;
                }

                if (world.getBlockEntity(packet.pos) instanceof TransitNodeBlockEntity tnbe) {
                    // Added to MAX_RANGE so a target at exactly the maximum distance still passes;
                    // with a range of 16, any distance under 16.05 from the block centre is
                    // accepted.
                    float leeway = 0.05f;
                    Vec3 targetLocation = packet.target.getExactTargetLocation(tnbe, world, packet.pos);
                    // Out-of-range targets remove the freshly placed node again
                    if (targetLocation == Vec3.ZERO || !targetLocation.closerThan(Vec3.atCenterOf(packet.pos), TransitNodeTarget.MAX_RANGE + leeway)) {
                        LOGGER.warn("Target location is out of range for TransitNode at {}", packet.pos);
                        player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.too_far"), true);
                        // Players in instant-build (creative) mode get no item drop when the node
                        // is removed; others get the block dropped back.
                        final boolean dropItem = !player.getAbilities().instabuild;
                        world.destroyBlock(packet.pos, dropItem);
                        return;
                    }

                    // setup runs on the target before it is stored on the block entity.
                    packet.target.setup(tnbe, world, packet.pos);
                    tnbe.setTarget(packet.target);
                }
            }
        });
    }

    /**
     * Server-to-client request that carries only the position of the node whose pending client
     * settings should be flushed.
     */
    public record ClientBoundRequest(BlockPos pos) implements CustomPacketPayload {

        public static final Type<ClientBoundRequest> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "transit_node_placement_request"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ClientBoundRequest> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, ClientBoundRequest::pos,
                ClientBoundRequest::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void handle(ClientBoundRequest packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                // Flushing only makes sense on the client side, where the selection and edge creation
                // handlers hold the settings.
                if (context.player().level().isClientSide) {
                    TransitNodeTargetSelectionHandler.flushSettings(packet.pos);
                    TransitNodeEdgeCreationHandler.flushSettings(packet.pos);
                }
            });
        }
    }
}
