package dev.normebex.transitnetworks.transit;

import com.minecolonies.api.entity.citizen.AbstractEntityCitizen;
import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.PathPointExtended;
import com.mojang.logging.LogUtils;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TransitNodeData;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;
import java.util.Queue;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;

import org.slf4j.Logger;

/**
 * Job for transit pathfinding operations, providing methods to handle various
 * aspects of pathfinding for entities utilizing transit networks.
 * <p>
 * This class includes methods for initializing transit job context, determining
 * path points, finalizing paths with transit edges, expanding transit edges
 * during pathfinding, and applying transit biases to heuristics.
 * </p>
 */
public final class TransitPathJob {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The minimum factor by which the transit bias can reduce the heuristic cost. */
    private static final double TRANSIT_BIAS_MIN_FACTOR = 0.4;

    /** The rate at which the transit bias decays with distance from the nearest transit node. */
    private static final double TRANSIT_BIAS_DECAY_RATE = 0.1;

    /** The multiplier applied to a transit edge's travel cost. */
    private static final double TRANSIT_TO_NODE_COST = 3.5;

    private TransitPathJob() {
        // Private constructor to prevent instantiation
    }

    /**
     * Initializes the transit job context with colony and dimension information.
     *
     * @param ctx   The Context instance to initialize.
     * @param world The level where the pathfinding takes place.
     */
    public static void onInit(Context ctx, Level world) {
        Mob entity = ctx.transitnetworks$getEntity();
        // Only citizens get a colony id and dimension; every other hook returns early for
        // non-citizens, so the unset values are never read.
        if (entity instanceof AbstractEntityCitizen citizen) {
            ctx.transitnetworks$setColonyId(citizen.getCitizenColonyHandler().getColonyId());
            ctx.transitnetworks$setDimension(world.dimension());
        }
    }

    /**
     * Called when a path point is created during the computation process.
     *
     * @param ctx  The Context instance for the current pathfinding job.
     * @param ppe  The PathPointExtended representing the path point created.
     * @param node The MNode representing the node in the pathfinding process.
     */
    public static void onPathPointCreated(Context ctx, PathPointExtended ppe, MNode node) {
        // Copies the transit data onto the path point so the finished path carries the boarding
        // and edge information.
        if (!(ctx.transitnetworks$getEntity() instanceof AbstractEntityCitizen)) return;
        TransitNodeData nodeData = TransitNodeData.getIfPresent(node);
        if (nodeData == null || nodeData.getTransitNodeInfo() == null) return;

        LOGGER.debug("Set ppe {} as transit node: {}", ppe, nodeData.getTransitNodeInfo());
        TransitNodeData ppeData = TransitNodeData.get(ppe);
        ppeData.copyFrom(nodeData);
    }

    /**
     * Finalizes the path by attaching transit edges to nodes.
     *
     * @param ctx              The Context instance for the current pathfinding job.
     * @param destNode         The destination MNode in the pathfinding process.
     * @param originalFinalizePath The original finalize path supplier.
     * @return The finalized Path object.
     */
    public static Path finalizePath(Context ctx, MNode destNode, Supplier<Path> originalFinalizePath) {
        if (!(ctx.transitnetworks$getEntity() instanceof AbstractEntityCitizen)) {
            return originalFinalizePath.get();
        }

        int colonyId = ctx.transitnetworks$getColonyId();
        ResourceKey<Level> dimension = ctx.transitnetworks$getDimension();
        MNode node = destNode;

        // Walks from the destination back to the start; the root node has no parent and ends the
        // loop.
        while (node.parent != null) {
            TransitNodeData nodeData = TransitNodeData.get(node);
            MNode parent = node.parent;
            TransitNodeData parentData = TransitNodeData.get(parent);

            // A node already marked as an unboarding side is passed over, so an edge is never
            // attached twice.
            if (nodeData.getUsedSide() != null) {
                node = parent;
                continue;
            }

            TransitNetwork.TransitEdge edge = nodeData.getTransitEdge();
            if (edge != null) {
                if (parentData.getUsedSide() != null) {
                    LOGGER.warn("Potential pathfinding issue: parent node has already been processed.");
                    node = parent;
                    continue;
                }

                if (parentData.getTransitNodeInfo() == null) {
                    TransitNetwork network = TransitNetwork.get(colonyId, dimension);
                    if (network == null) {
                        LOGGER.warn("Failed to get transit network when looking up parent node info for colony {} in dimension {}", colonyId, dimension);
                        node = parent;
                        continue;
                    }

                    // Path nodes stand one block above the transit node block, hence y - 1 for the
                    // lookup.
                    TransitNetwork.TransitNodeInfo nodeInfo = network.getNodeInfo(new BlockPos(parent.x, parent.y - 1, parent.z));
                    if (nodeInfo == null) {
                        LOGGER.warn("Transit node info not found for parent node at {}", new BlockPos(parent.x, parent.y - 1, parent.z));
                        node = parent;
                        continue;
                    }
                    LOGGER.debug("Attaching transit node info to parent node: {}", nodeInfo);
                    parentData.setTransitNodeInfo(nodeInfo);
                }

                LOGGER.debug("Setting up connection between nodes {} and {}", node, parent);
                // The parent boards and this node unboards; the edge is stored on the boarding
                // side.
                parentData.setUsedSide(TransitSide.BOARDING);
                parentData.setTransitEdge(edge);
                nodeData.setUsedSide(TransitSide.UNBOARDING);
                
                // Build node to target if boarding mode is WALK
                if (parentData.getTransitNodeInfo().getBoardingMode() == ContraptionTransitHandler.ContraptionBoardingMode.WALK
                        && parentData.getTransitNodeInfo().getTarget() instanceof TransitNodeTarget.ContraptionTarget) {
                    BlockPos walkTarget = parentData.getTransitNodeInfo().getTargetPosition();
                    // The walk node takes the parent's cost and heuristic, and node.parent is
                    // redirected so the path runs parent, walk node, node.
                    MNode walkNode = new MNode(parent, walkTarget.getX(), walkTarget.getY(), walkTarget.getZ(),parent.getCost(), parent.getHeuristic());
                    // For a RAIL edge the rail chain below also starts at parent and overwrites
                    // node.parent, so this walk node is then not part of the path.
                    node.parent = walkNode;
                    LOGGER.debug("Injecting walk node into path for node {}", node);
                }
                
                // Inject rail path if exists
                if (edge.transitType() == TransitType.RAIL) {
                    LOGGER.debug("Injecting rail path into path for node {}", node);
                    List<BlockPos> path = edge.path();
                    if (path != null && !path.isEmpty()) {
                        MNode currNode = parent;
                        // Builds parent, path[0], ..., last, node in path order; a path of 3 gives
                        // five linked nodes, each injected one on rails with the parent's cost and
                        // heuristic.
                        for (int i = 0; i < path.size(); i++) {
                            BlockPos pos = path.get(i);
                            MNode newNode = new MNode(currNode, pos.getX(), pos.getY(), pos.getZ(),parent.getCost(), parent.getHeuristic());
                            newNode.setOnRails(true);
                            currNode = newNode;
                        }
                        node.parent = currNode;
                    }
                }
            }

            // Advances to the parent captured before injection, so injected nodes are never
            // visited by this loop.
            node = parent;
        }

        // The original finalizer runs after rewiring, so the resulting Path includes the injected
        // nodes.
        return originalFinalizePath.get();
    }

    /**
     * Expands transit edges from the given node during pathfinding.
     *
     * @param ctx  The Context instance for the current pathfinding job.
     * @param node The MNode being expanded.
     */
    public static void expandTransitEdges(Context ctx, MNode node) {
        if (!(ctx.transitnetworks$getEntity() instanceof AbstractEntityCitizen citizen)) return;

        int colonyId = ctx.transitnetworks$getColonyId();
        ResourceKey<Level> dimension = ctx.transitnetworks$getDimension();
        LevelReader world = ctx.transitnetworks$getWorld();

        // Transit node blocks sit directly beneath the position the citizen stands on.
        BlockPos below = new BlockPos(node.x, node.y - 1, node.z);
        BlockState bs = world.getBlockState(below);

        if (!bs.is(MineColoniesTransitNetworks.TRANSIT_NODE.get())) return;

        TransitNavigate navigator = TransitNavigate.getNavigator(citizen);
        if (navigator == null) {
            LOGGER.warn("Failed to get transit navigator for colonist {}", citizen.getUUID());
            return;
        }

        // Stays 0 when the world is not a Level.
        long currentTick = 0;
        if (world instanceof Level level) {
            currentTick = level.getGameTime();
        }

        // Nodes the navigator has marked as failed are not expanded.
        if (navigator.isNodeFailed(below, currentTick)) {
            return;
        }

        TransitNetwork network = TransitNetwork.get(colonyId, dimension);
        if (network == null) {
            LOGGER.warn("Failed to get transit network when expanding node {} for colony {} in dimension {}", below, colonyId, dimension);
            return;
        }

        TransitNetwork.TransitNodeInfo nodeInfo = network.getNodeInfo(below);
        if (nodeInfo == null) {
            LOGGER.warn("Transit node info not found for node {}", below);
            return;
        }

        List<TransitNetwork.TransitEdge> outgoing = network.getOutgoingEdges(below);
        if (outgoing.isEmpty()) return;

        for (TransitNetwork.TransitEdge edge : outgoing) {
            BlockPos destNodePos = edge.to();
            TransitNetwork.TransitNodeInfo destNodeInfo = network.getNodeInfo(destNodePos);
            if (destNodeInfo == null) {
                LOGGER.error("Dest node info not found for dest node at {}", destNodePos);
                continue;
            }

            int targetX = destNodePos.getX();
            int targetZ = destNodePos.getZ();
            // The target is the standing position one block above the destination node block.
            int targetY = destNodePos.getY() + 1;
            int nodeKey = MNode.computeNodeKey(targetX, targetY, targetZ);

            MNode nextNode = ctx.transitnetworks$getNodes().get(nodeKey);

            // Re-expanding a visited node only updates nodes already in the graph other than its
            // own parent; it never creates new ones.
            if (node.isVisited() && (nextNode == null || nextNode == node.parent)) continue;

            double heuristic = ctx.transitnetworks$computeHeuristic(targetX, targetY, targetZ) * ctx.transitnetworks$getHeuristicMod();
            // Example: cost 10 plus a travel cost of 4 gives 10 + 4 * 3.5 = 24.
            double nextCost = node.getCost() + edge.travelCost() * TRANSIT_TO_NODE_COST;

            if (nextCost > ctx.transitnetworks$getMaxCost()) {
                // Raises the limit to the rounded-up cost, capped at 25: a limit of 10 and a cost
                // of 12.3 give 13, a cost of 40 gives 25.
                ctx.transitnetworks$setMaxCost(Math.min(25, Math.ceil(nextCost)));
            }

            if (nextNode == null) {
                // The new node records its edge and destination info so finalizePath can rebuild
                // the transit leg.
                nextNode = ctx.transitnetworks$createNode(node, targetX, targetY, targetZ, heuristic,nextCost);
                TransitNodeData.get(nextNode).setTransitEdge(edge);
                TransitNodeData.get(nextNode).setTransitNodeInfo(destNodeInfo);
                ctx.transitnetworks$getNodesToVisit().offer(nextNode);
            } else {
                updateNode(ctx, node, nextNode, heuristic,nextCost, edge, destNodeInfo);
            }
        }
    }

    /**
     * Updates a node in the pathfinding graph.
     *
     * @param ctx       The Context instance.
     * @param node      The current node being expanded.
     * @param nextNode  The next node to update.
     * @param heuristic The heuristic cost to the target.
     * @param cost      The cost to reach the next node.
     * @param edge      The transit edge connecting the nodes.
     * @param destNodeInfo The transit node info for the destination node.
     */
    private static void updateNode(Context ctx, MNode node, MNode nextNode, double heuristic, double cost, TransitNetwork.TransitEdge edge, TransitNetwork.TransitNodeInfo destNodeInfo) {
        // Only a strictly cheaper cost updates the node, and not once it has been visited more
        // times than the visited level.
        if (cost >= nextNode.getCost() || nextNode.getVisitedCount() > ctx.transitnetworks$getVisitedLevel()) return;

        Queue<MNode> nodesToVisit = ctx.transitnetworks$getNodesToVisit();
        // Removed and offered again around the cost and heuristic change, so the queue never holds
        // it with stale values.
        nodesToVisit.remove(nextNode);

        nextNode.parent = node;
        nextNode.setCost(cost);
        nextNode.setHeuristic(heuristic);

        nodesToVisit.offer(nextNode);
        
        // Overwrites the edge so the node records the cheaper way it was reached.
        TransitNodeData.get(nextNode).setTransitEdge(edge);
        TransitNodeData.get(nextNode).setTransitNodeInfo(destNodeInfo);
    }

    /**
     * Applies transit bias to the heuristic for walking nodes, weighting towards nearest transit node.
     *
     * @param ctx       The Context instance.
     * @param x         The x-coordinate of the walking node.
     * @param y         The y-coordinate of the walking node.
     * @param z         The z-coordinate of the walking node.
     * @param baseHeuristic The base heuristic value.
     * @return The weighted heuristic value.
     */
    public static double applyTransitBias(Context ctx, int x, int y, int z, double baseHeuristic) {
        if (!(ctx.transitnetworks$getEntity() instanceof AbstractEntityCitizen)) return baseHeuristic;
        
        TransitNetwork network = TransitNetwork.get(ctx.transitnetworks$getColonyId(),ctx.transitnetworks$getDimension());
        if (network == null) return baseHeuristic;
        
        BlockPos pos = new BlockPos(x,y,z);
        BlockPos nearest = network.findNearestNode(pos);
        if (nearest == null) return baseHeuristic;
        
        // Measured from the standing position one block above the nearest node.
        nearest = nearest.offset(0,1,0);
        double dist = Math.sqrt(nearest.distSqr(pos));
        
        // Factor is 1 - 0.6 * e^(-0.1 * dist): 0.4 at distance 0, about 0.78 at 10, near 1 far
        // away, so the search is drawn toward transit nodes.
        double factor = 1.0 - (1.0 - TRANSIT_BIAS_MIN_FACTOR) * Math.exp(-TRANSIT_BIAS_DECAY_RATE * dist);
        return baseHeuristic * factor;
    }

    /**
     * Interface representing the context for transit path jobs.
     * <p>
     * Provides methods to access and modify data relevant to transit pathfinding,
     * such as colony ID, dimension, entity, and node information.
     * </p>
     */
    public interface Context {
        Mob transitnetworks$getEntity();
        int transitnetworks$getColonyId();
        void transitnetworks$setColonyId(int colonyId);
        ResourceKey<Level> transitnetworks$getDimension();
        void transitnetworks$setDimension(ResourceKey<Level> dimension);
        LevelReader transitnetworks$getWorld();
        double transitnetworks$getHeuristicMod();
        double transitnetworks$computeHeuristic(int x, int y, int z);
        Queue<MNode> transitnetworks$getNodesToVisit();
        Int2ObjectOpenHashMap<MNode> transitnetworks$getNodes();
        MNode transitnetworks$createNode(MNode parent, int x, int y, int z, double heuristic, double cost);
        int transitnetworks$getVisitedLevel();
        double transitnetworks$getMaxCost();
        void transitnetworks$setMaxCost(double maxCost);
    }
}
