// Stand-in for Create's ChainConveyorInteractionHandler: the client's chain selection (the spot last pointed at) and
// its use; picking the spot from the view is not modelled.
package com.simibubi.create.content.kinetics.chainConveyor;

import com.simibubi.create.AllItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class ChainConveyorInteractionHandler {
    public static BlockPos selectedLift;
    public static float selectedChainPosition;
    public static BlockPos selectedConnection;
    public static Vec3 selectedBakedPosition;
    public static ChainConveyorShape selectedShape;

    /** Chain selection runs while the player holds a wrench. */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getMainHandItem().is(AllItems.WRENCH.get());
    }

    /** A use click is taken by the chain when a chain spot is selected. */
    public static boolean onUse() {
        return selectedLift != null;
    }
}
