// Stand-in for Minecraft's Packet: a vanilla packet sent to clients (T is the listener side; unused here).
package net.minecraft.network.protocol;

/**
 * Declares no methods, unlike the game's Packet, which has a handle method called with its
 * listener.
 */
public interface Packet<T> {
}
