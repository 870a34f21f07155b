package dev.normebex.transitnetworks.client;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorInteractionHandler;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Top-level client-side dispatch shim. Dispatches client ticks and use-key input to the focused handlers in this package.
 */
@Mod.EventBusSubscriber(modid = "minecoloniestransitnetworks", value = Dist.CLIENT)
public class TransitNodeClientHandler {
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the START phase passes, so each handler ticks once per client tick and not twice.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // TransitNodeEdgeCreationHandler.tick reads both of these fields without its own null
        // check, so this guard has to stay ahead of the calls.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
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
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) {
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
