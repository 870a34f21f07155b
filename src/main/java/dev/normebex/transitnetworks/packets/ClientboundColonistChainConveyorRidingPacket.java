/*
 * Carries from server to client the set of citizen UUIDs currently riding a chain conveyor, and
 * hands that set to ColonistSkyhookRenderer on the client's main thread.
 */
package dev.normebex.transitnetworks.packets;

import dev.normebex.transitnetworks.client.ColonistSkyhookRenderer;

import io.netty.buffer.ByteBuf;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientboundColonistChainConveyorRidingPacket(Collection<UUID> uuids) implements CustomPacketPayload
{
    public static final Type<ClientboundColonistChainConveyorRidingPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("minecoloniestransitnetworks", "chain_conveyor_riding"));
    /**
     * Decodes into a HashSet, so duplicate UUIDs collapse and the order they were sent in is not
     * kept.
     */
    public static final StreamCodec<ByteBuf, ClientboundColonistChainConveyorRidingPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(HashSet::new, UUIDUtil.STREAM_CODEC),
            ClientboundColonistChainConveyorRidingPacket::uuids,
            ClientboundColonistChainConveyorRidingPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type()
    {
        return TYPE;
    }

    public static void handle(ClientboundColonistChainConveyorRidingPacket packet, IPayloadContext context)
    {
        // enqueueWork moves the update off the network thread onto the game's main thread.
        context.enqueueWork(() -> {
            // Makes sure the renderer call runs only in a client-side level.
            if (context.player().level().isClientSide)
            {
                ColonistSkyhookRenderer.updateHangingCitizens(packet.uuids);
            }
        });
    }
}
