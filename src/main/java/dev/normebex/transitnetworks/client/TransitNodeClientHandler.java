package dev.normebex.transitnetworks.client;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorInteractionHandler;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Top-level client-side dispatch shim. Dispatches client ticks and use-key input to the focused handlers in this package.
 */
@EventBusSubscriber(modid = "minecoloniestransitnetworks", value = Dist.CLIENT)
public class TransitNodeClientHandler {
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        // Only the Pre event is subscribed, so each handler ticks once per client tick and not twice.
        Minecraft mc = Minecraft.getInstance();
        // TransitNodeEdgeCreationHandler.tick reads both of these fields without its own null
        // check, so this guard has to stay ahead of the calls.
        if (mc.player == null || mc.level == null) {
            return;
        }

        TransitNodeEdgeCreationHandler.tick();
        TransitNodeTargetSelectionHandler.tick();
    }

    /**
     * HIGH priority lets these handlers claim the use key before normal-priority listeners see it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onClickInput(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            return;
        }

        if (!event.isUseItem()) {
            return;
        }

        // The order sets precedence: the first handler that returns true consumes the click, and
        // the rest are never asked.
        if (TransitNodeEdgeCreationHandler.onUse()) {
            event.setCanceled(true);
            return;
        }

        if (ChainConveyorInteractionHandler.onUse()) {
            event.setCanceled(true);
            return;
        }

        if (TransitNodeTargetSelectionHandler.onUse())
            event.setCanceled(true);
    }
}
