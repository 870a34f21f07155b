// Stand-in for Minecraft's ServerChunkCache: here only its packet broadcast, which sends a packet about an entity to
// the clients of the level's players (in the plain world every player tracks every entity).
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public void broadcast(Entity entity, Packet<?> packet) {
        ClientLevel client = Minecraft.getInstance().level;
        if (client != null && client.dimension().equals(level.dimension())) {
            // Sent even to the entity itself if it is a player; the game's broadcast skips it.
            level.players().forEach(player -> PacketDistributor.toClient(player, () -> client.receivedPackets.add(packet)));
        }
    }
}
