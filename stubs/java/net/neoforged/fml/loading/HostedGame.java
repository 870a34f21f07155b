// Stand-in host, the part that touches game classes: loads the mod as NeoForge does on a physical client, runs the
// integrated server and the client. GameHost loads this class only once the mixins are booted.
package net.neoforged.fml.loading;

import com.minecolonies.core.colony.ColonyManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class HostedGame {
    private static final Logger LOGGER = LoggerFactory.getLogger("GameHost");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Where the hosted mod's classes live (in whichever classpath entries hold them). */
    private static final String MOD_PACKAGE = "dev/normebex/transitnetworks";

    final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    final Map<String, ModContainer> containers = new LinkedHashMap<>();
    /** The server's command tree: a new one per server start, as each server builds its own. */
    CommandDispatcher<CommandSourceStack> dispatcher;
    final Minecraft minecraft = Minecraft.getInstance();
    MinecraftServer server;
    ServerPlayer serverPlayer;

    void start(Consumer<ServerLevel> loadWorld) throws ReflectiveOperationException {
        List<Class<?>> classes = scanModClasses(readModsToml());
        List<Class<?>> mods = new ArrayList<>();
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null && !containers.containsKey(mod.value())) {
                LOGGER.warn("{} names mod '{}', which {} does not declare; not loaded", cls.getName(), mod.value(), MODS_TOML);
            } else if (mod != null && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                mods.add(cls);
            }
        }
        // Entry classes for both sides are constructed before client-only ones.
        mods.sort(Comparator.comparingInt(cls -> cls.getAnnotation(Mod.class).dist().length == 2 ? 0 : 1));
        for (Class<?> cls : mods) {
            cls.getDeclaredConstructor(IEventBus.class, ModContainer.class)
                    .newInstance(modBus, containers.get(cls.getAnnotation(Mod.class).value()));
        }
        for (Class<?> cls : classes) {
            EventBusSubscriber subscriber = cls.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && containers.containsKey(subscriber.modid())
                    && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                registerSubscriber(cls);
            }
        }
        // Registries are filled blocks first, then items, then the rest.
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort(Comparator.comparingInt(r -> r == BuiltInRegistries.BLOCK ? 0 : r == BuiltInRegistries.ITEM ? 1 : 2));
        registries.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        // NeoForge loads COMMON configs from config/ before common setup.
        for (ModContainer container : containers.values()) {
            for (ModConfig config : container.getConfigs()) {
                // Only COMMON configs are loaded here, and they are loaded before common setup;
                // NeoForge on a client also loads CLIENT configs while the mod loads, and SERVER
                // configs when a server starts, but this host never loads either.
                if (config.type() == ModConfig.Type.COMMON) {
                    config.load();
                    LOGGER.info("Loaded config {}", config.getFullPath().toAbsolutePath());
                }
            }
        }
        modBus.post(new FMLCommonSetupEvent()).getEnqueuedWork().forEach(Runnable::run);
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent(MenuScreens.SCREENS));
        for (Field field : CreativeModeTabs.class.getFields()) {
            @SuppressWarnings("unchecked")
            ResourceKey<CreativeModeTab> tab = (ResourceKey<CreativeModeTab>) field.get(null);
            modBus.post(new BuildCreativeModeTabContentsEvent(tab));
        }

        startServer(new MinecraftServer(), loadWorld);
    }

    /** Stops the server (as stop()) and starts a new one on the same save folder and the same loaded mod. */
    void restart(Consumer<ServerLevel> loadWorld) {
        stop();
        startServer(new MinecraftServer(server.getSaveFolder()), loadWorld);
    }

    /**
     * Starts the server: commands, the save's colonies and contents, ServerStartingEvent, colonies loaded, the save's
     * chunks loaded; the client joins and gets the overworld's blocks.
     */
    private void startServer(MinecraftServer newServer, Consumer<ServerLevel> loadWorld) {
        server = newServer;
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        server.getAllLevels().forEach(ColonyManager.INSTANCE::onWorldLoad);
        loadWorld.accept(server.overworld());
        // ServerStartingEvent is the only server start event posted. A real server start also
        // posts ServerAboutToStartEvent before it and ServerStartedEvent after it, so listeners
        // for those two never run under this host.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        ColonyManager.INSTANCE.loadColonies();
        server.loadChunks();
        // The client joins the overworld: a ServerPlayer on the server, a LocalPlayer in a ClientLevel on the client.
        // After a restart the same account joins again, with the same UUID.
        ServerPlayer previous = serverPlayer;
        serverPlayer = new ServerPlayer(server, server.overworld());
        if (previous != null) {
            serverPlayer.setUUID(previous.getUUID());
        }
        server.overworld().addFreshEntity(serverPlayer);
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.level.addFreshEntity(minecraft.player);
        PacketDistributor.connect(serverPlayer);
        server.overworld().sendChunks();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // No ServerTickEvent.Pre is posted before the server tick. NeoForge posts it, so Pre
            // listeners never run here; only Post follows the tick.
            server.tickServer();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            minecraft.tick();
        }
    }

    /** The client leaves first (as when quitting single player), then the server stops. */
    void stop() {
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        minecraft.hitResult = null;
        PacketDistributor.connect(null);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.stopServer();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    /** The player's main hand: the server's inventory, and the client's copy of it. */
    void hold(ItemStack stack) {
        serverPlayer.setItemSlot(EquipmentSlot.MAINHAND, stack);
        minecraft.player.setItemSlot(EquipmentSlot.MAINHAND, stack.copy());
    }

    /** The player's position and sneaking, on both sides (the client reports them to the server). */
    void moveTo(double x, double y, double z, boolean sneaking) {
        for (Player player : List.of(serverPlayer, minecraft.player)) {
            player.setPos(x, y, z);
            player.setShiftKeyDown(sneaking);
        }
    }

    /** The crosshair's hit: the centre of the block's face. */
    void lookAt(BlockPos pos, Direction face) {
        Vec3 point = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        minecraft.hitResult = new BlockHitResult(point, face, pos, false);
    }

    /** The crosshair's hit: nothing, ending at the point. */
    void lookAt(Vec3 point) {
        BlockPos pos = new BlockPos((int) Math.floor(point.x), (int) Math.floor(point.y), (int) Math.floor(point.z));
        minecraft.hitResult = BlockHitResult.miss(point, Direction.UP, pos);
    }

    void use() {
        minecraft.startUseItem();
    }

    List<String> runCommand(String command) {
        return runCommand(new CommandSourceStack(null, server.overworld(), 4), command);
    }

    List<String> runCommand(CommandSourceStack console, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, console);
        } catch (CommandSyntaxException e) {
            console.sendFailure(Component.literal(e.getMessage()));
        }
        List<String> lines = new ArrayList<>();
        console.getMessages().forEach(message -> lines.add(message.getString()));
        console.getFailures().forEach(message -> lines.add(message.getString()));
        return lines;
    }

    /** Makes a container per [[mods]] modId; returns the packages named by the [[mixins]] configs. */
    private List<String> readModsToml() {
        List<String> mixinPackages = new ArrayList<>();
        String section = "";
        // The TOML is read line by line with a regex, not with a TOML parser. Only lines shaped
        // like key = "string" are seen, so a modId or mixin config written in another form (single
        // quotes, an inline table) makes no container and adds no package.
        for (String line : readResource(MODS_TOML).split("\n")) {
            Matcher entry = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"").matcher(line);
            if (line.startsWith("[")) {
                section = line.trim();
            } else if (!entry.find()) {
                continue;
            } else if (section.equals("[[mods]]") && entry.group(1).equals("modId")) {
                containers.put(entry.group(2), new ModContainer(entry.group(2)));
            } else if (section.equals("[[mixins]]") && entry.group(1).equals("config")) {
                Matcher pkg = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"").matcher(readResource(entry.group(2)));
                if (pkg.find()) {
                    mixinPackages.add(pkg.group(1) + ".");
                }
            }
        }
        return mixinPackages;
    }

    private static String readResource(String name) {
        try (InputStream in = HostedGame.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + name + " on the classpath");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }

    /** The mod's classes from every classpath directory holding its package; mixin classes are never loaded. */
    private static List<Class<?>> scanModClasses(List<String> mixinPackages) {
        ClassLoader loader = HostedGame.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            // Classes are found by walking every classpath directory that holds the mod package.
            // They are loaded without being initialized. NeoForge instead scans annotations across
            // the whole mod file, so a @Mod or @EventBusSubscriber class outside this package is
            // never seen here.
            for (URL url : Collections.list(loader.getResources(MOD_PACKAGE))) {
                Path dir = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    files.map(p -> MOD_PACKAGE + "/" + dir.relativize(p).toString().replace('\\', '/'))
                            .filter(p -> p.endsWith(".class"))
                            .forEach(p -> names.add(p.substring(0, p.length() - 6).replace('/', '.')));
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names) {
                if (mixinPackages.stream().noneMatch(name::startsWith)) {
                    classes.add(Class.forName(name, false, loader));
                }
            }
            return classes;
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
    }

    /** Each static @SubscribeEvent method goes to the bus of its event: the mod bus or the game bus. */
    private void registerSubscriber(Class<?> cls) {
        for (Method method : cls.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent " + method + " must be static and take one event");
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            try {
                MethodHandle handle = MethodHandles.privateLookupIn(cls, MethodHandles.lookup()).unreflect(method);
                addListener(IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS, subscribe, type, handle);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot access " + method, e);
            }
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent subscribe, Class<T> type, MethodHandle handle) {
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
            try {
                handle.invoke(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        });
    }
}
