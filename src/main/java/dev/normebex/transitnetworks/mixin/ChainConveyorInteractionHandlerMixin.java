/*
 * Lets the transit node item, held in the main hand, pick points on Create chain conveyors. The
 * handler's isActive result is widened to include that item. After onUse, the handler's static
 * selection fields are copied into TransitNodeTargetSelectionHandler as the active target.
 */
package dev.normebex.transitnetworks.mixin;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorInteractionHandler;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorShape;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.client.TransitNodeTargetSelectionHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With remap set to false, the target class and method names are matched as written rather than
 * through Minecraft mappings.
 */
@Mixin(value = ChainConveyorInteractionHandler.class, remap = false)
public class ChainConveyorInteractionHandlerMixin {
    /**
     * These shadowed statics hold the chain point the handler has currently selected, and onUse
     * reads them.
     */
    @Shadow public static BlockPos selectedLift;
    @Shadow public static float selectedChainPosition;
    @Shadow public static BlockPos selectedConnection;
    @Shadow public static Vec3 selectedBakedPosition;
    @Shadow public static ChainConveyorShape selectedShape;

    @Inject(method = "isActive", at = @At("RETURN"), cancellable = true)
    private static void isActive(CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = Minecraft.getInstance();
        ItemStack mainHandItem = mc.player.getMainHandItem();
        // Other items keep Create's original result.
        boolean isActive = cir.getReturnValue() || MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get().equals(mainHandItem.getItem());
        cir.setReturnValue(isActive);
    }

    @Inject(method = "onUse", at = @At("TAIL"), cancellable = true)
    private static void onUse(CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = Minecraft.getInstance();
        ItemStack mainHandItem = mc.player.getMainHandItem();
        // The transit node item is the only case that records a target and forces the result to
        // true; otherwise the original return value stands.
        if (MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get().equals(mainHandItem.getItem())) {
            TransitNodeTargetSelectionHandler.exactPositionOfTarget = selectedBakedPosition;
            TransitNodeTargetSelectionHandler.activeTarget = new TransitNodeTarget.ChainConveyorTarget(
                    selectedLift,
                    selectedChainPosition,
                    selectedConnection
            );
            cir.setReturnValue(true);
        }
    }
}
