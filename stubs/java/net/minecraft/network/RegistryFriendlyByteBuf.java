// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer payloads are coded with. The game's version also
// carries the registries; here they hold nothing, so it is a plain FriendlyByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
