// Stand-in for Create's ChainConveyorInteractionHandler: the client's chain selection and its use. The spot looked at
// is where the crosshair's hit lies; the chain spot nearest to it (on a conveyor's loop or along one of its connections,
// within 0.5 blocks) is selected.
package com.simibubi.create.content.kinetics.chainConveyor;

import com.simibubi.create.AllItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ChainConveyorInteractionHandler {
    public static BlockPos selectedLift;
    public static float selectedChainPosition;
    public static BlockPos selectedConnection;
    public static Vec3 selectedBakedPosition;
    public static ChainConveyorShape selectedShape;
    private static final int SEARCH_RANGE = 16;
    private static double selectedDistance;

    /** Chain selection runs while the player holds a wrench. */
    public static boolean isActive() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getMainHandItem().is(AllItems.WRENCH.get());
    }

    /** A use click, while active, selects the chain spot looked at; the click is taken when there is one. */
    public static boolean onUse() {
        Minecraft mc = Minecraft.getInstance();
        if (!isActive() || mc.hitResult == null || !select(mc.level, mc.hitResult.getLocation())) {
            return false;
        }
        return true;
    }

    private static boolean select(Level level, Vec3 point) {
        selectedLift = null;
        selectedDistance = 0.5;
        BlockPos centre = new BlockPos((int) Math.floor(point.x), (int) Math.floor(point.y), (int) Math.floor(point.z));
        for (int x = -SEARCH_RANGE; x <= SEARCH_RANGE; x++) {
            for (int y = -SEARCH_RANGE; y <= SEARCH_RANGE; y++) {
                for (int z = -SEARCH_RANGE; z <= SEARCH_RANGE; z++) {
                    if (level.getBlockEntity(centre.offset(x, y, z)) instanceof ChainConveyorBlockEntity be) {
                        Vec3 fromCentre = point.subtract(Vec3.atCenterOf(be.getBlockPos()));
                        consider(be, null, be.wrapAngle((float) Math.toDegrees(Math.atan2(fromCentre.x, fromCentre.z))), point);
                        be.prepareStats();
                        be.connectionStats.forEach((connection, stats) -> {
                            Vec3 chain = stats.end().subtract(stats.start());
                            Vec3 along = point.subtract(stats.start());
                            double t = (chain.x * along.x + chain.y * along.y + chain.z * along.z) / (chain.length() * chain.length());
                            consider(be, connection, (float) (Math.max(0, Math.min(1, t)) * stats.chainLength()), point);
                        });
                    }
                }
            }
        }
        return selectedLift != null;
    }

    private static void consider(ChainConveyorBlockEntity be, BlockPos connection, float chainPosition, Vec3 point) {
        Vec3 spot = be.getPackagePosition(chainPosition, connection);
        if (spot.distanceTo(point) < selectedDistance) {
            selectedDistance = spot.distanceTo(point);
            selectedLift = be.getBlockPos();
            selectedConnection = connection;
            selectedChainPosition = chainPosition;
            selectedBakedPosition = spot;
        }
    }
}
