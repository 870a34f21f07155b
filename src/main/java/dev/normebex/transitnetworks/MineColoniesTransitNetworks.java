/*
 * Mod entry point that registers the transit node block, its item, its block entity type and its
 * menu type, along with the common config, network payloads, a creative tab entry and an info
 * command. On common setup it first initializes the transit type handlers. Then, on the main
 * thread, it installs a TransitNavigate for every MineColonies citizen and subscribes to colony
 * manager loads so that each loaded colony gets a transit network. On server shutdown it
 * force-unboards colonists on every level through each base handler, then clears all networks.
 */
package dev.normebex.transitnetworks;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.api.entity.citizen.VisibleCitizenStatus;
import com.minecolonies.api.entity.pathfinding.registry.IPathNavigateRegistry;
import com.minecolonies.api.eventbus.events.ColonyManagerLoadedModEvent;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.block.TransitNodeBlock;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.block.TransitNodeItem;
import dev.normebex.transitnetworks.commands.CommandTransitNetworkInfo;
import dev.normebex.transitnetworks.gui.TransitNodeMenu;
import dev.normebex.transitnetworks.packets.NetworkHandler;
import dev.normebex.transitnetworks.transit.TransitNavigate;
import dev.normebex.transitnetworks.transit.TransitNetwork;
import dev.normebex.transitnetworks.transit.handler.BaseTransitHandler;
import dev.normebex.transitnetworks.transit.handler.TransitTypeHandlers;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * Loaded by NeoForge under MODID, which also namespaces every registry entry, texture path and
 * translation key below.
 */
@Mod(MineColoniesTransitNetworks.MODID)
public class MineColoniesTransitNetworks {

    public static final String MODID = "minecoloniestransitnetworks";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Deferred registers only collect suppliers; their entries are created after each register is
     * attached to the mod event bus in the constructor.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(BuiltInRegistries.MENU, MODID);

    /**
     * Hardness 2.0 and blast resistance 6.0; the block itself is constructed lazily when the block
     * registry event fires.
     */
    public static final DeferredBlock<TransitNodeBlock> TRANSIT_NODE = BLOCKS.register("transit_node", () -> new TransitNodeBlock(BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .sound(SoundType.METAL)
            .strength(2.0f, 6.0f)));

    /**
     * TRANSIT_NODE.get() is called inside the supplier, which runs after blocks are registered;
     * calling it during class initialization would fail because the block does not exist yet.
     */
    public static final DeferredItem<TransitNodeItem> TRANSIT_NODE_ITEM = ITEMS.register("transit_node",
            () -> new TransitNodeItem(TRANSIT_NODE.get()));

    /**
     * The block entity type is valid only for the transit node block; build(null) passes no data
     * fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TransitNodeBlockEntity>> TRANSIT_NODE_TILE = BLOCK_ENTITY_TYPES.register(
            "transit_node", () -> BlockEntityType.Builder.of(TransitNodeBlockEntity::new, TRANSIT_NODE.get()).build(null));

    /**
     * IMenuTypeExtension.create lets the menu constructor also receive the extra data buffer that
     * the server sends when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TransitNodeMenu>> TRANSIT_NODE_MENU =
            MENU_TYPES.register("transit_node", () -> IMenuTypeExtension.create(TransitNodeMenu::new));

    /**
     * Status icon and translation key shown on citizens; these are plain objects created when the
     * class loads, not registry entries.
     */
    public static final VisibleCitizenStatus WAITING_TO_BOARD = new VisibleCitizenStatus(
            ResourceLocation.fromNamespaceAndPath(MODID, "textures/icons/waiting_to_board.png"), "gui.minecoloniestransitnetworks.visiblestatus.waiting_to_board", true);

    public static final VisibleCitizenStatus IN_TRANSIT = new VisibleCitizenStatus(
            ResourceLocation.fromNamespaceAndPath(MODID, "textures/icons/in_transit.png"), "gui.minecoloniestransitnetworks.visiblestatus.in_transit", true);

    /**
     * NeoForge injects the mod bus and container. Every deferred register must be attached here,
     * before the registry events fire, or its entries are never created.
     */
    public MineColoniesTransitNetworks(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);

        modEventBus.addListener(this::registerPayloads);

        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);

        CREATIVE_MODE_TABS.register(modEventBus);

        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);

        // Subscribes this instance's @SubscribeEvent methods to the game bus for the server
        // lifecycle and command events below.
        NeoForge.EVENT_BUS.register(this);

        modEventBus.addListener(this::addCreative);

        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Common setup is dispatched in parallel. Handler setup runs directly here, while the
     * navigator registration and colony subscription are deferred through enqueueWork so they run
     * on the main thread.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        TransitTypeHandlers.init();

        event.enqueueWork(() -> {
            // Any mob that is a MineColonies citizen gets a new TransitNavigate bound to the mob
            // and its own level.
            IPathNavigateRegistry.getInstance().registerNewPathNavigate(
                    (mob) -> mob instanceof AbstractEntityCitizen,
                    (mob) -> new TransitNavigate(mob, mob.level())
            );

            LOGGER.info("Registered TransitNavigate for citizens");

            // Each time the colony manager finishes loading, TransitNetwork.getOrCreate is called
            // once for every colony it holds.
            IMinecoloniesAPI.getInstance().getEventBus()
                    .subscribe(ColonyManagerLoadedModEvent.class, evt ->
                            evt.getColonyManager().getAllColonies().forEach(TransitNetwork::getOrCreate));

        });
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        NetworkHandler.register(event);
    }

    /**
     * The transit node item goes only into the vanilla redstone blocks tab; every other tab is
     * left unchanged.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(TRANSIT_NODE_ITEM.get());
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
    }

    /**
     * Unboarding runs on every level for every handler first, while the networks are still
     * populated; clearAll comes after that.
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {

        for (var level : event.getServer().getAllLevels()) {

            for (var handler : TransitTypeHandlers.getHandlers()) {
                // Only handlers that extend BaseTransitHandler offer forced unboarding; other
                // handler types are skipped.
                if (handler instanceof BaseTransitHandler<?> baseHandler) {
                    baseHandler.forceUnboardAllColonists(level);
                }
            }
        }

        LOGGER.info("Server stopping, clearing transit networks");
        TransitNetwork.clearAll();
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        LOGGER.info("Server stopped");
    }

    @SubscribeEvent
    public void onCommandsRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Adds the info command under the /mc colony literal path; Brigadier merges literal nodes
        // that share a name, so this attaches a child to an existing tree instead of replacing it.
        dispatcher.register(Commands.literal("mc")
                .then(Commands.literal("colony")
                        .then(new CommandTransitNetworkInfo().build())));
        LOGGER.info("Registered Transit Networks info command");
    }
}
