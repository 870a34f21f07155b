// Stand-in for NeoForge's PacketDistributor: carries payloads between the host's client and its integrated
// server in-process: each is encoded with its registered codec, decoded again and handed to its handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** The server-side player of the host's client, null while no client is connected. */
    private static ServerPlayer connected;

    private PacketDistributor() {
    }

    /** Called by the host when its client joins (the client's ServerPlayer) or leaves (null). */
    public static void connect(ServerPlayer player) {
        connected = player;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (connected == null) {
            throw new IllegalStateException("No client is connected; cannot send " + payload.type().id());
        }
        deliver(true, connected, payload);
    }

    /** Players no client plays receive nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player != null && player == connected) {
            deliver(false, Minecraft.getInstance().player, payload);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        if (connected != null && connected.level() == level) {
            deliver(false, Minecraft.getInstance().player, payload);
        }
    }

    private static void deliver(boolean toServer, Player receiver, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.registered().get(payload.type().id());
        if (registration == null || !(toServer ? registration.toServer() : registration.toClient())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to travel to the "
                    + (toServer ? "server" : "client"));
        }
        handle(registration, payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration,
                                                               CustomPacketPayload payload, Player receiver) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes()
                    + " bytes unread");
        }
        registration.handler().handle(received, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        /** Already on the receiving side's main thread, so the work runs now. */
        @Override
        public void enqueueWork(Runnable work) {
            work.run();
        }
    }
}
