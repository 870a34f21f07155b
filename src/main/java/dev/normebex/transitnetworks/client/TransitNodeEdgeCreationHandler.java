/*
 * Lets a wrench-holding player link two transit nodes on the client. onUse runs a click-driven
 * selection: the first node clicked becomes the source, and a second node in the same colony
 * becomes the destination, after which the pair is sent to the server. tick draws the edges that
 * already leave the source, or the hovered node when nothing is selected, plus a preview line from
 * the source to a hovered node. Edge lists come from a per-node cache: requestEdgeData asks the
 * server for them, throttled by game time, and handleEdgeSync stores the reply. The selection
 * lives in static fields shared by both paths, so only one link can be in progress at a time.
 */
package dev.normebex.transitnetworks.client;

import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.packets.NetworkHandler;
import dev.normebex.transitnetworks.packets.TransitEdgeConfigurationPacket;
import dev.normebex.transitnetworks.transit.TransitType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.slf4j.Logger;

public class TransitNodeEdgeCreationHandler
{
    private static final Logger LOGGER                 = LogUtils.getLogger();
    /**
     * First node clicked in the current link attempt, or null when nothing is selected; tick also
     * reads it to decide whose edges to draw.
     */
    public static BlockPos     sourceNode;
    /**
     * Set only just before the edge packet is sent and cleared by resetSelection right after.
     */
    public static BlockPos     destNode;
    /**
     * Colony of sourceNode at selection time; -1 means none, and the destination check rejects -1
     * on either side.
     */
    private static int         sourceColonyId          = -1;
    private static final Color EXISTING_COLOR          = new Color(0x5055D9);
    private static final Color NEW_COLOR               = new Color(0xDED973);
    /**
     * Outgoing destinations per source node, as last reported by the server; entries are created
     * on first request and removed only by flushSettings.
     */
    private static final Map<BlockPos, EdgeCacheEntry> EDGE_CACHE = new HashMap<>();
    private static final String EDGE_PREVIEW_KEY      = "TransitNodeEdgePreview";
    /**
     * Game ticks a pending request blocks new ones; once this many have passed, the request is
     * resent with a warning.
     */
    private static final int REQUEST_TIMEOUT          = 60;
    /**
     * Dropping the cache entry means the next requestEdgeData for pos finds no pending request and
     * no fresh data, so it asks the server straight away.
     */
    public static void flushSettings(BlockPos pos)
    {
        if (sourceNode != null && sourceNode.equals(pos))
        {
            resetSelection();
        }
        EDGE_CACHE.remove(pos);
    }

    /**
     * Returns true when the click was consumed by this selection logic, including cases that only
     * show an error message, and false when it does not apply.
     */
    public static boolean onUse()
    {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.level == null)
        {
            return false;
        }

        if (mc.player.isShiftKeyDown())
        {
            return false;
        }

        HitResult hitResult = mc.hitResult;
        if (hitResult == null || hitResult.getType() == HitResult.Type.MISS)
        {
            return false;
        }

        ItemStack mainHandItem = mc.player.getMainHandItem();
        if (!mainHandItem.is(Tags.Items.TOOLS_WRENCH))
        {
            return false;
        }

        boolean hasExistingSource = sourceNode != null;
        boolean isBlockHit = hitResult != null && hitResult.getType() != HitResult.Type.MISS;
        if (!(hitResult instanceof BlockHitResult))
        {
            isBlockHit = false;
        }
        // Misses already returned above, so this branch only sees non-block hits such as entities,
        // which cancel a pending selection.
        if (!isBlockHit)
        {
            if (hasExistingSource)
            {
                mc.player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.cleared"), true);
                resetSelection();
                return true;
            }
            return false;
        }

        BlockHitResult bhr = (BlockHitResult) hitResult;
        BlockPos pos = bhr.getBlockPos();

        if (!mc.level.getBlockState(pos).is(MineColoniesTransitNetworks.TRANSIT_NODE.get()))
        {
            return false;
        }

        if (!(mc.level.getBlockEntity(pos) instanceof TransitNodeBlockEntity nodeBe))
        {
            LOGGER.warn("TransitNodeEdgeCreationHandler could not find TransitNodeBlockEntity at {}", pos);
            return false;
        }

        // Only nodes whose target is a contraption target can take part in edges; other nodes get
        // a message, but the click still counts as handled.
        if (nodeBe.target.getType() != TransitType.CONTRAPTION_TARGET)
        {
            mc.player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.custom_target_required"), true);
            return true;
        }

        int colonyId = nodeBe.getColonyId();
        if (sourceNode == null)
        {
            sourceNode = pos;
            sourceColonyId = colonyId;
            mc.player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.source_selected", pos.toShortString()), true);
            // Fetching the source's edges now lets tick show them while the player looks for a
            // destination.
            requestEdgeData(pos);
            return true;
        }

        if (sourceNode.equals(pos))
        {
            mc.player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.cleared"), true);
            resetSelection();
            return true;
        }

        // Both nodes must report the same known colony; two ids of -1 are rejected even though
        // they are equal.
        if (colonyId == -1 || sourceColonyId == -1 || colonyId != sourceColonyId)
        {
            mc.player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.same_network"), true);
            return true;
        }

        // The selection is cleared after sending, so each new link needs two fresh clicks.
        destNode = pos;
        NetworkHandler.sendToServer(new TransitEdgeConfigurationPacket(sourceNode, destNode));
        mc.player.displayClientMessage(Component.translatable("minecoloniestransitnetworks.transit_node.edge.created", sourceNode.toShortString(), destNode.toShortString()), true);
        resetSelection();
        return true;
    }

    /**
     * With no source selected, it shows the hovered node's own edges. With a source selected, it
     * shows the source's edges even while hovering other blocks, and it adds a preview line when a
     * node is hovered.
     */
    public static void tick()
    {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        boolean isWrench = player.getMainHandItem().is(Tags.Items.TOOLS_WRENCH);
        if (!isWrench)
        {
            return;
        }

        if (!(mc.hitResult instanceof BlockHitResult bhr))
        {
            return;
        }

        BlockPos hoveredPos = bhr.getBlockPos();
        boolean hoveredTransitNode = mc.level.getBlockState(hoveredPos).is(MineColoniesTransitNetworks.TRANSIT_NODE.get());
        if (!hoveredTransitNode && sourceNode == null)
        {
            return;
        }

        BlockPos fromPos = sourceNode;

        if (hoveredTransitNode)
        {
            if (sourceNode == null)
            {
                fromPos = hoveredPos;
            }
            else
            {
                // Lines are raised one block above the block centers, matching the existing-edge
                // lines drawn below.
                Vec3 sourceCenter = Vec3.atCenterOf(sourceNode).add(0, 1, 0);
                Vec3 targetCenter = Vec3.atCenterOf(hoveredPos).add(0, 1, 0);
                Outliner.getInstance().showLine(EDGE_PREVIEW_KEY, sourceCenter, targetCenter)
                        .colored(NEW_COLOR)
                        .lineWidth(0.1f);
                TransitNodeTargetSelectionHandler.animateConnection(mc, sourceCenter, targetCenter, NEW_COLOR);
            }
        }

        // Called every tick; the throttling in requestEdgeData keeps this to at most one packet
        // per refresh or timeout window.
        requestEdgeData(fromPos);
        Vec3 fromPosCenter = Vec3.atCenterOf(fromPos).add(0, 1, 0);
        // Until the first reply arrives, the entry that requestEdgeData created holds an empty
        // list, so nothing is drawn.
        List<BlockPos> outgoing = EDGE_CACHE.containsKey(fromPos) ? EDGE_CACHE.get(fromPos).getDestinations() : List.of();
        for (BlockPos destination : outgoing)
        {
            Vec3 to = Vec3.atCenterOf(destination).add(0, 1, 0);
            // The key includes both packed positions, so each edge gets its own outline instead of
            // replacing another.
            String key = "TransitNodeEdgeExisting:" + fromPos.asLong() + ":" + destination.asLong();
            Outliner.getInstance().showLine(key, fromPosCenter, to)
                    .colored(EXISTING_COLOR)
                    .lineWidth(0.0625f);
            TransitNodeTargetSelectionHandler.animateConnection(mc, fromPosCenter, to, EXISTING_COLOR);
        }
    }

    /**
     * Stores the server's reply for source, creating an entry if none was requested, and stamps it
     * with the current game time; replies that arrive with no level loaded are dropped.
     */
    public static void handleEdgeSync(BlockPos source, List<BlockPos> destinations)
    {
        Minecraft mc = Minecraft.getInstance();
        if(mc.level == null)
        {
            return;
        }
        EDGE_CACHE.computeIfAbsent(source, key -> new EdgeCacheEntry())
                .recordResponse(destinations, mc.level.getGameTime());
    }

    /**
     * Example: a reply lands at tick 1000, so calls up to tick 1099 return on fresh data. At tick
     * 1100 a request is sent and recorded. Ticks 1101 to 1159 are blocked as pending. At tick
     * 1160, with still no reply, the warning is logged and the request is resent.
     */
    private static void requestEdgeData(BlockPos pos)
    {
        if (pos == null)
        {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null)
        {
            return;
        }
        long currentTick = mc.level.getGameTime();
        EdgeCacheEntry entry = EDGE_CACHE.computeIfAbsent(pos, key -> new EdgeCacheEntry());
        long timeSinceRequest = entry.timeSinceRequest(currentTick);
        // A request is still pending and younger than the timeout, so wait for it.
        if (timeSinceRequest >= 0 && timeSinceRequest < REQUEST_TIMEOUT)
        {
            return;
        }
        if (timeSinceRequest >= REQUEST_TIMEOUT)
        {
            LOGGER.warn("Edge data request for {} timed out after {} ticks, retrying", pos, timeSinceRequest);
        }
        if (entry.hasFreshData(currentTick))
        {
            return;
        }

        LOGGER.debug("Requesting edge data for node {}", pos);
        entry.recordRequest(currentTick);
        NetworkHandler.sendToServer(new TransitEdgeConfigurationPacket.RequestEdges(pos));
    }

    private static void resetSelection()
    {
        sourceNode = null;
        destNode = null;
        sourceColonyId = -1;
    }

    /**
     * Per-node record of the last reply and of any pending request; -1 in either tick field means
     * none.
     */
    private static final class EdgeCacheEntry
    {
        private static final int CACHE_REFRESH_INTERVAL = 100;
        private List<BlockPos> destinations = List.of();
        private long lastUpdateTick = -1;
        private long inFlightRequestTick = -1;

        List<BlockPos> getDestinations()
        {
            return this.destinations;
        }

        boolean hasFreshData(long currentTick)
        {
            // An entry never updated (-1) is never fresh, so the first request always goes out.
            return this.lastUpdateTick >= 0 && currentTick - this.lastUpdateTick < CACHE_REFRESH_INTERVAL;
        }

        long timeSinceRequest(long currentTick)
        {
            // Negative when no request is pending, which requestEdgeData treats as free to send.
            return this.inFlightRequestTick >= 0 ? currentTick - this.inFlightRequestTick : -1;
        }

        void recordRequest(long tick)
        {
            this.inFlightRequestTick = tick;
        }

        void recordResponse(List<BlockPos> newDestinations, long tick)
        {
            // Copies the list, so later changes to the caller's list do not reach the cache.
            this.destinations = new ArrayList<>(newDestinations);
            this.lastUpdateTick = tick;
            // Clearing the pending marker lets the next stale check send again without waiting out
            // the timeout.
            this.inFlightRequestTick = -1;
        }
    }
}
