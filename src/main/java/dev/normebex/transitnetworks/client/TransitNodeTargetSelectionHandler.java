/*
 * Handles the client side of placing a transit node. While the player holds the node item, clicks
 * inside a colony pick what the node will serve: a train station, a rail, or otherwise a spot
 * beside the clicked face. tick then shows whether the block being aimed at is a valid place for
 * the node. The choice is kept in two static fields: onUse sets them, tick reads them, and
 * flushSettings turns them into a placement packet once validateDiff accepts the colony and
 * distance. With a wrench, tick instead shows where an already placed node points, and
 * animateConnection draws the particle trail used here and by the edge handler.
 */
package dev.normebex.transitnetworks.client;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.mojang.logging.LogUtils;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.packets.NetworkHandler;
import dev.normebex.transitnetworks.packets.TransitNodePlacementPacket;
import dev.normebex.transitnetworks.transit.TransitSide;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.slf4j.Logger;

public class TransitNodeTargetSelectionHandler
{
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Target chosen by the last qualifying click, or null; flushSettings clears it after every
     * placement attempt.
     */
    public static TransitNodeTarget activeTarget;
    /**
     * World point the target refers to; it is the range anchor in validateDiff and the point tick
     * outlines.
     */
    public static Vec3              exactPositionOfTarget;

    private static final Color VALID_COLOR   = new Color(0x9EDE73);
    private static final Color INVALID_COLOR = new Color(0xFF7171);

    /**
     * pos is the node's placement position. The target's relative position is rewritten against
     * pos, and the placement is sent, only when validateDiff passes. Either way the target is
     * dropped afterwards, so a failed placement needs a new selection.
     */
    public static void flushSettings(BlockPos pos)
    {
        if (activeTarget == null)
        {
            Minecraft.getInstance().player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.not_targeting_anything"), true);
            return;
        }

        if (validateDiff(exactPositionOfTarget, pos) == null)
        {
            // Calculate relative position
            activeTarget.relativePos = activeTarget.relativePos.subtract(pos);
            NetworkHandler.sendToServer(new TransitNodePlacementPacket(activeTarget, pos));
            LOGGER.debug("Placing TransitNode at {} with target {}", pos, activeTarget.toString());
        }

        activeTarget = null;
    }

    public static boolean onUse()
    {
        Minecraft mc = Minecraft.getInstance();
        HitResult hitResult = mc.hitResult;
        ItemStack mainHandItem = mc.player.getMainHandItem();
        // Read before any change, so the contraption branch below can tell whether a target was
        // already held.
        boolean hasExistingTarget = activeTarget != null;

        if (!mainHandItem.is(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get()))
        {
            return false;
        }

        // A miss or a non-block hit clears a held target; with nothing held, the click is not
        // consumed.
        boolean isBlockHit = hitResult != null && hitResult.getType() != HitResult.Type.MISS;
        if (!(hitResult instanceof BlockHitResult))
        {
            isBlockHit = false;
        }
        if (!isBlockHit)
        {
            if (hasExistingTarget)
            {
                mc.player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.target_cleared"), true);
                activeTarget = null;
                exactPositionOfTarget = null;
                return true;
            }
            return false;
        }

        BlockHitResult bhr = (BlockHitResult) hitResult;
        LOGGER.debug("Holding TransitNode item");
        BlockPos pos = bhr.getBlockPos();

        BlockState state = mc.level.getBlockState(pos);
        // Targets may only be picked inside a colony, and this checks the clicked block, not the
        // later placement spot.
        IColony colony = IColonyManager.getInstance().getIColony(mc.level, pos);
        if (colony == null)
        {
            mc.player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.outside_colony"), true);
            return true;
        }

        // Stations are checked before rails, and both replace any target already held.
        if (mc.level.getBlockEntity(pos) instanceof StationBlockEntity)
        {
            activeTarget = new TransitNodeTarget.TrainTarget(pos);
            exactPositionOfTarget = Vec3.atCenterOf(pos); // Center of the block
            LOGGER.debug("Selected Train Station target");
            return true;
        }

        if (state.getBlock() instanceof BaseRailBlock)
        {
            activeTarget = new TransitNodeTarget.RailTarget(pos);
            exactPositionOfTarget = Vec3.atCenterOf(pos); // Center of the rail
            LOGGER.debug("Selected Rail target");
            return true;
        }

        // Only overwrite target if there isn't already one selected
        if(!hasExistingTarget)
        {
            // A replaceable block is used in place; otherwise the node goes in front of the
            // clicked face. For example, clicking the top of a solid block at (0,64,0) gives
            // (0,65,0).
            BlockPos placePos = state.canBeReplaced()
                    ? pos
                    : pos.relative(bhr.getDirection());

            activeTarget = new TransitNodeTarget.ContraptionTarget(TransitSide.BOTH, placePos);
            exactPositionOfTarget = Vec3.atCenterOf(placePos);
            LOGGER.debug("Selected Custom target at {} (from hit {} facing {})", placePos, pos, bhr.getDirection());
            return true;
        }
        // With a target already held, clicks on ordinary blocks are not consumed.
        return false;
    }

    /**
     * The wrench path and the placement preview both reuse the "TransitNodeSelected" outline key,
     * so only one target outline exists at a time.
     */
    public static void tick()
    {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        boolean isTransitNode = player.getMainHandItem().is(MineColoniesTransitNetworks.TRANSIT_NODE_ITEM.get());
        boolean isWrench = player.getMainHandItem().is(Tags.Items.TOOLS_WRENCH);

        // Without a wrench, the preview runs only while the node item is held and a target is
        // selected.
        if (!isWrench)
        {
            if (activeTarget == null)
            {
                return;
            }

            if (!isTransitNode)
            {
                return;
            }
        }

        if (!(mc.hitResult instanceof BlockHitResult bhr))
        {
            return;
        }

        // Wrench mode draws a trail from the aimed-at node's base to its stored target; blocks
        // that are not nodes show nothing.
        if (isWrench)
        {
            if (bhr.getType() == HitResult.Type.MISS)
            {
                return;
            }

            BlockPos pos = bhr.getBlockPos();
            if (mc.level.getBlockEntity(pos) instanceof TransitNodeBlockEntity tnbe)
            {
                if (tnbe.target == null)
                {
                    return;
                }

                Vec3 source = Vec3.atBottomCenterOf(pos);
                // The result is compared by reference with Vec3.ZERO, so only that exact constant
                // skips drawing.
                Vec3 target = tnbe.target.getExactTargetLocation(tnbe, mc.level, pos);

                if (target == Vec3.ZERO)
                {
                    return;
                }

                animateConnection(mc, source, target, VALID_COLOR);

                Outliner.getInstance()
                        .chaseAABB("TransitNodeSelected", new AABB(target, target))
                        .colored(VALID_COLOR)
                        .lineWidth(0.2f)
                        .disableLineNormals();
            }
            return;
        }

        Vec3 target = exactPositionOfTarget;
        // Looking at nothing still outlines the selected target point, with no validation or
        // message.
        if (bhr.getType() == HitResult.Type.MISS)
        {
            Outliner.getInstance()
                    .chaseAABB("TransitNodeSelected", new AABB(target, target))
                    .colored(VALID_COLOR)
                    .lineWidth(0.2f)
                    .disableLineNormals();
            return;
        }

        BlockPos pos = bhr.getBlockPos();

        // Mirrors onUse's placement rule, so the spot being checked is the one where the node
        // would go.
        if (!mc.level.getBlockState(pos).canBeReplaced())
        {
            pos = pos.relative(bhr.getDirection());
        }

        String validateDiff = validateDiff(target, pos);
        boolean valid = validateDiff == null;

        Color color = valid
                ? VALID_COLOR
                : INVALID_COLOR;

        Vec3 source = Vec3.atCenterOf(pos);

        // Shows validateDiff's lang key, or the valid key, on the action bar in the matching
        // colour.
        player.displayClientMessage(
                Component.translatable(validateDiff != null
                                ? validateDiff
                                : "minecoloniestransitnetworks.transit_node.valid")
                        .withStyle(style -> style.withColor(color.getRGB())), true);

        Outliner.getInstance()
                .chaseAABB("TransitNodeSelected", new AABB(target, target))
                .colored(color)
                .lineWidth(0.2f)
                .disableLineNormals();

        // If even the adjacent block is occupied, there is nowhere to place, so only the target
        // point stays outlined.
        if (!mc.level.getBlockState(pos).canBeReplaced())
        {
            return;
        }

        Outliner.getInstance()
                .chaseAABB("TargetedTransitNodePos", new AABB(pos))
                .colored(color)
                .lineWidth(0.0625f)
                .disableLineNormals();

        animateConnection(mc, source, target, color);
    }

    /**
     * Draws a few dust particles along the straight line from source to target; called each tick,
     * the particles appear to slide toward the target.
     */
    public static void animateConnection(Minecraft mc, Vec3 source, Vec3 target, Color color)
    {
        DustParticleOptions data = new DustParticleOptions(color.asVectorF(), 1);
        ClientLevel world = mc.level;

        double totalFlyingTicks = 10;
        // The cast applies to 10 alone, so the division is integer division: segments = 10 / 3 + 1
        // = 4, and tickOffset = 10 / 4 = 2.5.
        int segments = (int) totalFlyingTicks / 3 + 1;
        double tickOffset = totalFlyingTicks / segments;

        for (int i = 0; i < segments; i++)
        {
            // Each phase is the render time over 3, wrapped to 2.5, plus the particle's slot, so
            // it stays within [0,10). At render time 3 the fractions are 0.1, 0.35, 0.6 and 0.85,
            // and each wraps back every 7.5 render ticks.
            double ticks = (AnimationTickHolder.getRenderTime() / 3f) % tickOffset + i * tickOffset;
            Vec3 vec = source.lerp(target, ticks / totalFlyingTicks);
            world.addParticle(data, vec.x, vec.y, vec.z, 0, 0, 0);
        }
    }

    /**
     * Returns the lang key of the discovered issue, or null if there is no issue.
     */
    public static String validateDiff(Vec3 target, BlockPos placedPos)
    {
        // The colony is looked up at the placement position, using the client's current level.
        IColony colony = IColonyManager.getInstance().getIColony(Minecraft.getInstance().level, placedPos);
        if (colony == null)
        {
            return "minecoloniestransitnetworks.transit_node.outside_colony";
        }

        Vec3 source = Vec3.atCenterOf(placedPos);
        Vec3 diff = target.subtract(source);
        // Distance is measured from the placement block's center, and a distance of exactly
        // MAX_RANGE still passes.
        if (diff.length() > TransitNodeTarget.MAX_RANGE)
        {
            return "minecoloniestransitnetworks.transit_node.too_far";
        }

        return null;
    }
}
