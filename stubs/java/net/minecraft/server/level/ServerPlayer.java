// Stand-in for Minecraft's ServerPlayer: a player on the server that can open menus (written from this mod's calls).
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    /** The extra data written by the last openMenu, kept for the client side of the menu (not synced here). */
    public RegistryFriendlyByteBuf lastMenuExtraData;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** NeoForge's openMenu: opens the provider's menu and records the extra data written for the client. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        if (containerMenu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buffer);
        lastMenuExtraData = buffer;
        return OptionalInt.of(containerCounter);
    }
}
