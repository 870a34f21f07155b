// Stand-in for Minecraft's ServerPlayer: a player on the server that can open menus (written from this mod's calls);
// menus it opens and messages it gets go on to its client, if a client plays it.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** NeoForge's openMenu: opens the provider's menu; the client builds its own from the extra data written here. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        // Minecraft's openMenu first closes any other open menu; this stub replaces it without
        // calling that menu's removed.
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        if (containerMenu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buffer);
        byte[] data = ByteBufUtil.getBytes(buffer);
        MenuType<?> type = containerMenu.getType();
        int id = containerCounter;
        Component title = provider.getDisplayName();
        PacketDistributor.toClient(this, () -> MenuScreens.create(type, Minecraft.getInstance(), id, title,
                new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data))));
        return OptionalInt.of(containerCounter);
    }

    /** The client closed the menu: the menu is told, then dropped. */
    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        super.closeContainer();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        LocalPlayer client = Minecraft.getInstance().player;
        PacketDistributor.toClient(this, () -> client.displayClientMessage(message, actionBar));
    }
}
