// Stand-in for NeoForge's loader and game start: plays a physical client with its integrated server, as in single
// player. start() boots the mixins before any game class loads; the game work is in HostedGame, loaded only then
// (so this class's bytecode must not need game classes to be verified).
package net.neoforged.fml.loading;

import com.mojang.brigadier.CommandDispatcher;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.mixin.MixinBootstrapper;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class GameHost {
    private static boolean started;
    private HostedGame game;

    public void start() {
        start(level -> { });
    }

    /**
     * Loads the mod, starts the integrated server and joins the client. {@code loadWorld} gets the overworld before
     * ServerStartingEvent, standing in for the save's contents (blocks, colonies). The mod keeps its registrations
     * in static state, so the game starts once per JVM.
     */
    public void start(Consumer<ServerLevel> loadWorld) {
        synchronized (GameHost.class) {
            if (started) {
                throw new IllegalStateException("The game already started in this JVM; it starts once per JVM");
            }
            started = true;
        }
        MixinBootstrapper.boot();
        game = new HostedGame();
        try {
            game.start(loadWorld);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
    }

    /** n game ticks, each: server tick, ServerTickEvent.Post, client tick (ClientTickEvent.Pre first). */
    public void tick(int n) {
        game.tick(n);
    }

    /** The client leaves; then ServerStoppingEvent, the server stops, ServerStoppedEvent. */
    public void stop() {
        game.stop();
    }

    /** Runs a command typed at the server console (leading slash optional); returns the lines the console got. */
    public List<String> runCommand(String command) {
        return game.runCommand(command);
    }

    public MinecraftServer server() {
        return game.server;
    }

    public ServerLevel overworld() {
        return game.server.overworld();
    }

    /** The client's player as the server sees it. */
    public ServerPlayer serverPlayer() {
        return game.serverPlayer;
    }

    public Minecraft minecraft() {
        return game.minecraft;
    }

    public IEventBus modBus() {
        return game.modBus;
    }

    public ModContainer modContainer(String modId) {
        return game.containers.get(modId);
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return game.dispatcher;
    }

    public Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads() {
        return PayloadRegistrar.registered();
    }

    public Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> menuScreens() {
        return game.screens;
    }

    public List<ItemStack> creativeTabContents(ResourceKey<CreativeModeTab> tab) {
        return game.tabContents.getOrDefault(tab, List.of());
    }
}
