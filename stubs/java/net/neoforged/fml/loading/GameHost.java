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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.mixin.MixinBootstrapper;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class GameHost {
    private static boolean started;
    private HostedGame game;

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

    /** Runs a command typed by the given source (a player's, with its permission level); returns the lines it got. */
    public List<String> runCommand(CommandSourceStack source, String command) {
        return game.runCommand(source, command);
    }

    /**
     * Stops the server as stop() does, then starts a new one on the same save (its saved data and chunks) and the same
     * loaded mod: commands registered again, the save's colonies moved to the new levels, {@code loadWorld} for the
     * rest of the save's contents, ServerStartingEvent, colonies loaded, the chunks loaded (blocks, block entities read
     * from their saved data, then each one's onLoad); the client joins again.
     */
    public void restart(Consumer<ServerLevel> loadWorld) {
        game.restart(loadWorld);
    }

    /** The player holds the stack in the main hand. */
    public void hold(ItemStack stack) {
        game.hold(stack);
    }

    /** The player stands at (x, y, z), sneaking or not. */
    public void moveTo(double x, double y, double z, boolean sneaking) {
        game.moveTo(x, y, z, sneaking);
    }

    /** The player looks at the face of the block at pos. */
    public void lookAt(BlockPos pos, Direction face) {
        game.lookAt(pos, face);
    }

    /** The player looks at the point with no block behind it (air, or a chain hanging there). */
    public void lookAt(Vec3 point) {
        game.lookAt(point);
    }

    /** The player presses the use key (right click). */
    public void use() {
        game.use();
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

    public ModContainer modContainer(String modId) {
        return game.containers.get(modId);
    }

    public CommandDispatcher<CommandSourceStack> dispatcher() {
        return game.dispatcher;
    }

    public Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads() {
        return PayloadRegistrar.registered();
    }
}
