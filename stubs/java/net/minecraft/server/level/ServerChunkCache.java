// Stand-in for Minecraft's ServerChunkCache: here only its packet broadcast, which records what was sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    /** Packets broadcast to the players tracking an entity, oldest first (no client sync in the plain world). */
    public final List<Packet<?>> broadcastPackets = new ArrayList<>();

    public void broadcast(Entity entity, Packet<?> packet) {
        broadcastPackets.add(packet);
    }
}
