/*
 * Client-only setup that offers NeoForge's generated configuration screen for the mod's config,
 * binds the transit node menu type to its screen, and adds the transit Ponder plugin. The
 * constructor wires the config screen and the screen registration on the mod bus. The static setup
 * method is picked up through the bus subscriber annotation.
 */
package dev.normebex.transitnetworks;

import dev.normebex.transitnetworks.gui.TransitNodeMenu;
import dev.normebex.transitnetworks.gui.TransitNodeScreen;
import dev.normebex.transitnetworks.ponder.TransitPonderPlugin;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Loaded only on the physical client, alongside the common mod class that shares MODID.
 */
@Mod(value = MineColoniesTransitNetworks.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = MineColoniesTransitNetworks.MODID, value = Dist.CLIENT)
public class MineColoniesTransitNetworksClient {
    public MineColoniesTransitNetworksClient(IEventBus modEventBus, ModContainer container) {
        // Lets the mod list open a configuration screen built from the registered config spec.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        modEventBus.addListener(this::registerScreens);
    }

    /**
     * Each transit node menu that opens gets a TransitNodeScreen built from the menu, the player's
     * inventory and the title.
     */
    private void registerScreens(RegisterMenuScreensEvent event) {
        event.register(MineColoniesTransitNetworks.TRANSIT_NODE_MENU.get(),
                (TransitNodeMenu menu, Inventory inventory, Component title) ->
                        new TransitNodeScreen(menu, inventory, title));
    }

    /**
     * Static because the bus subscriber annotation registers only static methods.
     */
    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        MineColoniesTransitNetworks.LOGGER.debug("MCTN: Client setup");
        PonderIndex.addPlugin(new TransitPonderPlugin());
    }
}
