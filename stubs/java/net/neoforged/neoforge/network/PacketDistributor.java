// Stand-in for NeoForge's PacketDistributor: carries payloads between the host's client and its integrated
// server in-process: each is encoded with its registered codec when sent, and decoded and handed to its handler on
// the receiving side's thread (the server's or the client's next tick, in the order sent). toServer/toClient carry
// the game's own packets the same way.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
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

    /** The client's side of the connection: work (a packet) runs for the client's ServerPlayer on the server's thread. */
    public static void toServer(Consumer<ServerPlayer> work) {
        ServerPlayer player = connected;
        if (player == null) {
            throw new IllegalStateException("No client is connected");
        }
        player.getServer().execute(() -> work.accept(player));
    }

    /** The server's side: work (a packet) for the player's client runs on the client's thread; players no client plays get nothing. */
    public static void toClient(ServerPlayer player, Runnable work) {
        if (player != null && player == connected) {
            Minecraft.getInstance().execute(work);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        byte[] data = encode(true, payload);
        toServer(player -> handle(payload, data, player));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        byte[] data = encode(false, payload);
        Player receiver = Minecraft.getInstance().player;
        toClient(player, () -> handle(payload, data, receiver));
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        level.players().forEach(player -> sendToPlayer(player, payload));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> byte[] encode(boolean toServer, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registered().get(payload.type().id());
        if (registration == null || !(toServer ? registration.toServer() : registration.toClient())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to travel to the "
                    + (toServer ? "server" : "client"));
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        return ByteBufUtil.getBytes(buffer);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(CustomPacketPayload payload, byte[] data, Player receiver) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registered().get(payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data));
        T received = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes()
                    + " bytes unread");
        }
        registration.handler().handle(received, new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        /** Handlers already run on the receiving side's thread, so the work runs now. */
        @Override
        public void enqueueWork(Runnable work) {
            work.run();
        }
    }
}
