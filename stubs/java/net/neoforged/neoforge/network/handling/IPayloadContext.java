// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the packet it received.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * NeoForge's enqueueWork returns a CompletableFuture; this one returns nothing.
 */
public interface IPayloadContext {
    /** The receiving side's player: the sender's ServerPlayer on the server, the local player on the client. */
    Player player();

    /** Runs the work on the receiving side's main thread. */
    void enqueueWork(Runnable work);
}
