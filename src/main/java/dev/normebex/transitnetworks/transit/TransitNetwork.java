package dev.normebex.transitnetworks.transit;

import com.hexagram2021.tetrachordlib.core.container.IMultidimensional;
import com.hexagram2021.tetrachordlib.core.container.KDTree;
import com.hexagram2021.tetrachordlib.vanilla.MDUtils;
import com.minecolonies.api.colony.IColony;
import com.mojang.logging.LogUtils;
import com.simibubi.create.Create;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorBlockEntity;
import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorRoutingTable;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.trains.GlobalRailwayManager;
import com.simibubi.create.content.trains.graph.EdgePointType;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import dev.normebex.transitnetworks.MineColoniesTransitNetworks;
import dev.normebex.transitnetworks.TransitNodeTarget;
import dev.normebex.transitnetworks.block.TransitNodeBlockEntity;
import dev.normebex.transitnetworks.data.TransitNetworkSavedData;
import dev.normebex.transitnetworks.transit.handler.ContraptionTransitHandler.ContraptionBoardingMode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;

import org.slf4j.Logger;

/**
 * Transit network for a single colony/dimension.
 * 
 * <p>Each colony can have one TransitNetwork per dimension, organizing all transit
 * nodes and their routing targets.</p>
 * 
 * <h3>Storage</h3>
 * <ul>
 *   <li>Persisted to disk via {@link TransitNetworkSavedData} as NBT</li>
 *   <li>Accessible server-side via {@link #getOrCreate(IColony)}</li>
 * </ul>
 * 
 * <h3>Spatial Index</h3>
 * <p>A 3D KDTree ({@link KDTree}) provides lookups for finding nearby nodes
 * that have outgoing edges.</p>
 */
public class TransitNetwork {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * As a record it compares by both fields, so two keys built from the same colony id and
     * dimension find the same network.
     */
    private record NetworkKey(int colonyId, ResourceKey<Level> dimension) {}

    /**
     * One network per colony id and dimension pair. Concurrent, so lookups and inserts from
     * different threads do not corrupt the map.
     */
    private static final Map<NetworkKey, TransitNetwork> NETWORKS = new ConcurrentHashMap<>();

    private final int colonyId;
    private final ResourceKey<Level> dimension;

    /**
     * Not persisted. It stays null until ensureLoaded runs on a server level, and changes made
     * before then are only logged, never saved.
     */
    @Nullable
    private transient TransitNetworkSavedData savedData;
    /**
     * Set after the first ensureLoaded call even if reading the tag failed, so a failed load is
     * never retried for this instance.
     */
    private transient boolean loadedFromDisk = false;

    private final Map<BlockPos, TransitNodeInfo> nodes = new ConcurrentHashMap<>();

    private final Map<BlockPos, List<TransitEdge>> edges = new ConcurrentHashMap<>();
    /**
     * Keyed by block position in three dimensions. Positions are inserted when a node gains its
     * first outgoing edge and removed when its edge list is removed, so findNearestNode only sees
     * nodes you can leave from.
     */
    private KDTree<BlockPos, Integer> spatialIndex = (KDTree<BlockPos, Integer>) KDTree.newLinkedKDTree(3);

    /**
     * Used for vanilla rail edges. For example, a 25-block path gives round(2.5) = 3 seconds, and
     * a 4-block path gives 0.
     */
    private static final double SECONDS_PER_RAIL_BLOCK = 0.1;

    private TransitNetwork(int colonyId, ResourceKey<Level> dimension) {
        this.colonyId = colonyId;
        this.dimension = dimension;
    }

    /**
     * Gets or creates the transit network for a colony.
     * Accounts for the dimension the colony is located in.
     * If the network doesn't exist in memory, loads it from SavedData.
     */
    public static TransitNetwork getOrCreate(IColony colony) {
        NetworkKey key = new NetworkKey(colony.getID(), colony.getDimension());
        // computeIfAbsent makes concurrent callers for the same key share one instance.
        TransitNetwork network = NETWORKS.computeIfAbsent(key, k -> new TransitNetwork(k.colonyId, k.dimension));
        
        // Ensure it's loaded from disk if it was just created
        if (colony.getWorld() instanceof ServerLevel serverLevel) {
            network.ensureLoaded(serverLevel);
        }
        
        return network;
    }

    @Nullable
    public static TransitNetwork get(IColony colony) {
        // Returns only what is already in memory and never loads from disk, so this can be null
        // for a colony whose network is saved but not yet touched.
        return NETWORKS.get(new NetworkKey(colony.getID(), colony.getDimension()));
    }

    @Nullable
    public static TransitNetwork get(int colonyId, ResourceKey<Level> dimension) {
        return NETWORKS.get(new NetworkKey(colonyId, dimension));
    }

    /**
     * Get all networks.
     * @return Unmodifiable collection of all networks
     */
    public static Collection<TransitNetwork> getAllNetworks() {
        // A live read-only view, so it reflects networks added or removed after the call.
        return Collections.unmodifiableCollection(NETWORKS.values());
    }

    public static void removeNetwork(IColony colony) {
        // Drops only the in-memory instance. The saved tag is left as is, so a later getOrCreate
        // builds a fresh instance and reloads it.
        NETWORKS.remove(new NetworkKey(colony.getID(), colony.getDimension()));
    }

    /**
     * Clear all networks.
     */
    public static void clearAll() {
        NETWORKS.clear();
    }

    /**
     * Registers a transit node in the network.
     * The node's position is used to track the node.
     */
    public void registerNode(BlockPos pos, TransitNodeBlockEntity blockEntity) {
        Level level = blockEntity.getLevel();
        
        // Only the server keeps networks, so registrations from a client level are ignored.
        if (level == null || level.isClientSide) {
            return;
        }

        // Verify dimension matches (defensive check)
        if (!level.dimension().equals(this.dimension)) {
            // A mismatch is only logged; the node is still registered in this network.
            LOGGER.warn("TransitNetwork dimension mismatch for colony {}: expected {}, found {}", 
                       colonyId, dimension.location(), level.dimension().location());
        }

        LOGGER.debug("Registering node at {} for colony {}", pos, colonyId);

        // Store node info for quick access
        TransitNodeInfo info = new TransitNodeInfo(pos, blockEntity.getNodeName(), blockEntity.target, blockEntity.side, blockEntity.getBoardingMode());
        nodes.put(pos, info);

        onNetworkChanged();
    }

    public void unregisterNode(BlockPos pos) {
        LOGGER.debug("Unregistering node at {} for colony {}", pos, colonyId);

        // Only an existing node triggers cleanup and a save; unregistering an unknown position
        // does nothing.
        if (nodes.remove(pos) != null) {
            spatialIndex.remove(MDUtils.vec3i(pos));
            removeAllEdgesFor(pos);
            onNetworkChanged();
        }
    }

    /**
     * Updates the routing target for a node.
     */
    public void updateNodeTarget(BlockPos pos, TransitNodeTarget target) {
        TransitNodeInfo info = nodes.get(pos);
        if (info != null) {
            // Changes the stored target only. Existing edges are kept until one of the compute
            // methods rebuilds that transport type.
            info.target = target;
            onNetworkChanged();
        }
    }

    public void updateNodeName(BlockPos pos, String name) {
        TransitNodeInfo info = nodes.get(pos);
        if (info != null) {
            // Names on edges that point at this node are unchanged; updateNodeEdgeNames renames
            // those.
            info.name = name;
            onNetworkChanged();
        }
    }

    /**
     * Gets node info at the given position.
     */
    @Nullable
    public TransitNodeInfo getNodeInfo(BlockPos pos) {
        return nodes.get(pos);
    }

    /**
     * Gets all nodes in this network.
     * @return Unmodifiable collection of node info
     */
    public Collection<TransitNodeInfo> getAllNodes() {
        return Collections.unmodifiableCollection(nodes.values());
    }

    /**
     * Gets all node positions in this network.
     * @return Unmodifiable set of node positions
     */
    public Set<BlockPos> getAllNodePositions() {
        return Collections.unmodifiableSet(nodes.keySet());
    }

    /**
     * Gets the number of nodes in this network.
     * @return Node count
     */
    public int getNodeCount() {
        return nodes.size();
    }

    /**
     * Gets the dimension this network belongs to.
     * @return The dimension resource key
     */
    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    /**
     * Gets the colony ID this network belongs to.
     * @return The colony ID
     */
    public int getColonyId() {
        return colonyId;
    }

    /**
     * Finds the nearest node with outgoing edges to the given position.
     * Uses the 3D KDTree spatial index.
     */
    @Nullable
    public BlockPos findNearestNode(BlockPos pos) {
        // An empty index means no node has an outgoing edge, so there is nothing to route from.
        if (spatialIndex == null || spatialIndex.isEmpty()) {
            return null;
        }

        KDTree.KDNode<BlockPos, Integer> nearestN = spatialIndex.findClosest(MDUtils.vec3i(pos));
        if (nearestN == null) {
            return null;
        }

        IMultidimensional<Integer> nearestPos = nearestN.value();
        // The index returns coordinates rather than the stored key, so the position is rebuilt
        // from its three axes.
        BlockPos nearest = new BlockPos(nearestPos.getDimension(0), nearestPos.getDimension(1), nearestPos.getDimension(2));

        // A match that is no longer a registered node gives null rather than falling back to the
        // next-nearest entry.
        if (nodes.containsKey(nearest)) {
            return nearest;
        }

        return null;
    }

    /**
     * Every change rewrites the full tag for this colony, so the cost grows with the number of
     * nodes and edges. A bidirectional registration writes twice.
     */
    protected void onNetworkChanged() {
        if (savedData != null) {
            savedData.setNetworkTag(colonyId, write());
        } else {
            LOGGER.warn("Network changed but no SavedData is attached yet (colony {} in {}).", 
                        colonyId, dimension.location());
        }
    }

    // ==================== Serialization ====================

    /**
     * Ensures the network is loaded from disk, once.
     * Attaches the SavedData of the given level for persisting later changes.
     * 
     * @param level The dimension from which the network is being accessed
     */
    private synchronized void ensureLoaded(ServerLevel level) {
        // Synchronized so that two threads loading the same network cannot both read the tag into
        // the maps.
        if (loadedFromDisk) {
            return;
        }
        
        // The SavedData is still taken from the given level even when its dimension differs.
        if (!level.dimension().equals(this.dimension)) {
            LOGGER.warn("ensureLoaded called with mismatched level for colony {}: expected {}, got {}", 
                       colonyId, dimension.location(), level.dimension().location());
        }

        savedData = TransitNetworkSavedData.getOrCreate(level);

        CompoundTag tag = savedData.getNetworkTag(colonyId);
        // A missing or empty tag leaves the network as it is, which for a new instance means
        // empty.
        if (tag != null && !tag.isEmpty()) {
            try {
                // read clears both maps first, so an exception partway through leaves only the
                // entries read so far.
                read(tag);
                LOGGER.debug("Loaded transit network for colony {} in dimension {}", 
                            colonyId, dimension.location());
            } catch (Exception e) {
                LOGGER.error("Failed to load transit network for colony {} in dimension {}", 
                            colonyId, dimension.location(), e);
            }
        }
        loadedFromDisk = true;
    }

    /**
     * Checks if each node still has a TransitNodeBlock in the world.
     * Removes nodes that don't have blocks; nodes in unloaded chunks are skipped.
     */
    public void cleanupNodes(BlockGetter level) {
        int removed = 0;
        // ConcurrentHashMap iterators tolerate removal during iteration, so unregistering inside
        // this loop does not throw.
        for (TransitNodeInfo info : nodes.values()) {
            // Only a Level can report whether a chunk is loaded. Any other BlockGetter has every
            // node checked, including ones it cannot see.
            if (level instanceof Level world && !world.isLoaded(info.position)) {
                continue;
            }
            BlockState blockState = level.getBlockState(info.position);
            if (!blockState.is(MineColoniesTransitNetworks.TRANSIT_NODE.get())) {
                LOGGER.warn("Node {} is not a TransitNode, unregistering", info.position);
                // Also drops every edge from and to this node, removes it from the index and
                // saves.
                unregisterNode(info.position);
                removed++;
            }
        }
        if (removed > 0) {
            LOGGER.debug("Cleaned up {} transit nodes for colony {} in dimension {}", 
                        removed, colonyId, dimension.location());
        }
    }

    /**
     * Holds the rail component id for each node and the node pairs to link. applyRailGraphResult
     * writes these into the network.
     */
    public static class RailGraphResult {
        public final Map<BlockPos, Integer> nodeComponentIds;
        public final List<EdgeToRegister> edgesToRegister;

        public RailGraphResult(Map<BlockPos, Integer> nodeComponentIds, List<EdgeToRegister> edgesToRegister) {
            this.nodeComponentIds = nodeComponentIds;
            this.edgesToRegister = edgesToRegister;
        }

        /**
         * One entry per unordered pair. The path runs from nodeA's rail to nodeB's rail, and the
         * pair is applied as two directed edges.
         */
        public static class EdgeToRegister {
            public final BlockPos nodeA;
            public final BlockPos nodeB;
            public final int timeSeconds;
            public final List<BlockPos> path;

            public EdgeToRegister(BlockPos nodeA, BlockPos nodeB, int timeSeconds, List<BlockPos> path) {
                this.nodeA = nodeA;
                this.nodeB = nodeB;
                this.timeSeconds = timeSeconds;
                this.path = path;
            }
        }
    }

    /**
     * Computes the chain conveyor graph by finding all nodes targeting chain conveyors
     * and registering directed edges between those whose routing tables reach each other.
     */
    public void computeChainGraph(BlockGetter level) {
        LOGGER.debug("Computing chain conveyor graph for colony {} in dimension {}", colonyId, dimension.location());

        // Remove all existing chain edges before recomputing
        int removedEdges = 0;
        // Removal happens before the early return below, so with fewer than two chain nodes the
        // network ends up with no chain edges at all. A node left with no outgoing edges leaves
        // the map and the index, as in removeEdge.
        for (Map.Entry<BlockPos, List<TransitEdge>> entry : edges.entrySet()) {
            List<TransitEdge> edgeList = entry.getValue();
            int before = edgeList.size();
            edgeList.removeIf(edge -> edge.transitType == TransitType.CHAIN_CONVEYOR);
            removedEdges += before - edgeList.size();
            if (edgeList.isEmpty()) {
                edges.remove(entry.getKey());
                spatialIndex.remove(MDUtils.vec3i(entry.getKey()));
            }
        }
        if (removedEdges > 0) {
            LOGGER.debug("Removed {} existing chain conveyor edges", removedEdges);
            // Saved now, as the early returns below register (and so save) nothing.
            onNetworkChanged();
        }

        // Find all nodes targeting chain conveyors
        Map<BlockPos, BlockPos> nodeToChain = new HashMap<>();
        for (Map.Entry<BlockPos, TransitNodeInfo> e : nodes.entrySet()) {
            TransitNodeInfo info = e.getValue();
            if (info != null && info.target != null && info.target.getType() == TransitType.CHAIN_CONVEYOR) {
                BlockPos chainPos = info.getTargetPosition();
                if (chainPos != null) {
                    // A node counts only when its target still holds a chain conveyor block
                    // entity.
                    if (level.getBlockEntity(chainPos) instanceof ChainConveyorBlockEntity) {
                        nodeToChain.put(e.getKey(), chainPos);
                    }
                }
            }
        }

        if (nodeToChain.size() < 2) {
            LOGGER.debug("Fewer than 2 chain-targeting nodes found for colony {}", colonyId);
            return;
        }

        LOGGER.debug("Found {} transit nodes targeting chain conveyors", nodeToChain.size());

        // For each pair of chain-targeting nodes, create directed edges
        int edgesCreated = 0;
        // Every ordered pair is checked, because reachability comes from the source conveyor's
        // routing table and need not be symmetric. For example, 4 nodes give 12 checks.
        for (BlockPos nodeA : nodeToChain.keySet()) {
            for (BlockPos nodeB : nodeToChain.keySet()) {
                if (nodeA.equals(nodeB)) continue;
                
                // Negative means unreachable. Any reachable cost is at least 2, so the positive
                // check only filters failures.
                int travelCost = calculateChainTravelCost(level, nodeA, nodeB, nodeToChain);
                if (travelCost > 0) {
                    // This position-based overload names the edge after the destination's
                    // coordinates, not its node name.
                    registerEdge(nodeA, nodeB, TransitType.CHAIN_CONVEYOR, travelCost);
                    edgesCreated++;
                }
            }
        }

        LOGGER.debug("Computed chain conveyor graph for colony {}: {} nodes, {} edges", 
                    colonyId, nodeToChain.size(), edgesCreated);
    }

    /**
     * Calculates travel time between two nodes using their chain conveyors' routing tables.
     * Returns -1 if the destination is unreachable.
     */
    private int calculateChainTravelCost(BlockGetter level, BlockPos nodeA, BlockPos nodeB, Map<BlockPos, BlockPos> nodeToChain) {
        BlockPos chainPosA = nodeToChain.get(nodeA);
        if (chainPosA == null) {
            return -1;
        }

        if (!(level.getBlockEntity(chainPosA) instanceof ChainConveyorBlockEntity chainA)) {
            LOGGER.warn("Chain conveyor not found at {}", chainPosA);
            return -1;
        }

        TransitNodeInfo infoB = nodes.get(nodeB);
        if (infoB == null) {
            return -1;
        }

        // Build the destination address that would be generated for nodeB
        String destFilter = "transitnode:" + dimension.location() + ":" + nodeB.toShortString();

        // Check if the destination is in chainA's routing table
        ChainConveyorRoutingTable routingTable = chainA.routingTable;
        // A missing table, or a table that was never filled, makes the pair unreachable.
        if (routingTable != null && routingTable.entriesByDistance != null) {
            boolean found = false;
            // Any matching entry is enough. Its place in the distance order is not used for the
            // cost.
            for (int i = 0; i < routingTable.entriesByDistance.size(); i++) {
                ChainConveyorRoutingTable.RoutingTableEntry entry = routingTable.entriesByDistance.get(i);
                if (PackageItem.matchAddress(destFilter, entry.port())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                int entryCount = routingTable.entriesByDistance.size();
                StringBuilder samplePorts = new StringBuilder();
                // At most 12 ports are listed, which keeps the warning short for large tables.
                int sampleLimit = Math.min(12, entryCount);
                for (int i = 0; i < sampleLimit; i++) {
                    ChainConveyorRoutingTable.RoutingTableEntry entry = routingTable.entriesByDistance.get(i);
                    if (i > 0) samplePorts.append(", ");
                    samplePorts.append(entry.port());
                }
                LOGGER.warn("Destination not found in routing table for chain conveyor at {}. searchDest='{}' (nodeB={}), tableEntries={}, samplePorts=[{}]",
                        chainPosA, destFilter, nodeB, entryCount, samplePorts);
                return -1;
            }

            // Calculate chain travel time from the conveyor speed
            float chainSpeed = Math.abs(chainA.getSpeed());
            
            // Zero speed would divide by zero below and give an infinite time that casts to the
            // largest int. Returning -1 keeps such a pair out of the graph.
            if (chainSpeed == 0) {
                LOGGER.warn("Chain conveyor at {} is not moving or too slow", chainPosA);
                return -1;
            }

            // Convert to blocks per second
            float blocksPerSecond = (chainSpeed / 360f) * 20f; // 20 ticks per second
            
            // Estimate distance between nodes (straight-line distance in blocks)
            double dx = nodeB.getX() - nodeA.getX();
            double dy = nodeB.getY() - nodeA.getY();
            double dz = nodeB.getZ() - nodeA.getZ();
            double straightLineDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            
            // The cost uses the straight-line distance between the two nodes, not the length of
            // the chain.
            float estimatedPathDistance = (float)straightLineDistance;
            
            // Travel time = distance / speed, minimum 2 seconds
            // For example, speed 64 gives 64 / 360 × 20 ≈ 3.56 blocks per second. A 30-block gap
            // then gives ceil(8.44) = 9 seconds, and anything under 2 is raised to 2.
            return Math.max(2, (int)Math.ceil(estimatedPathDistance / blocksPerSecond));
        }
        
        LOGGER.warn("Chain conveyor routing table not found at {}", chainPosA);
        return -1;
    }

    /**
     * Computes the train graph by finding all nodes targeting train stations,
     * grouping them by track graph and registering edges.
     */
    public void computeTrainGraph(BlockGetter level) {
        LOGGER.debug("Computing train graph for colony {} in dimension {}", colonyId, dimension.location());

        // Remove all existing train edges before recomputing
        boolean removedEdges = false;
        for (Map.Entry<BlockPos, List<TransitEdge>> entry : edges.entrySet()) {
            List<TransitEdge> edgeList = entry.getValue();
            // Cleared before the railway manager check, so without a manager the network keeps no
            // train edges.
            removedEdges |= edgeList.removeIf(edge -> edge.transitType == TransitType.TRAIN);
            if (edgeList.isEmpty()) {
                edges.remove(entry.getKey());
                spatialIndex.remove(MDUtils.vec3i(entry.getKey()));
            }
        }
        if (removedEdges) {
            // Saved now, as the early returns below register (and so save) nothing.
            onNetworkChanged();
        }

        GlobalRailwayManager railwayManager = Create.RAILWAYS;
        if (railwayManager == null) {
            LOGGER.warn("GlobalRailwayManager is not available");
            return;
        }

        // Find all nodes targeting train stations
        Map<BlockPos, GlobalStation> nodeToStation = new HashMap<>();
        for (Map.Entry<BlockPos, TransitNodeInfo> e : nodes.entrySet()) {
            TransitNodeInfo info = e.getValue();
            if (info != null && info.target != null && info.target.getType() == TransitType.TRAIN) {
                BlockPos stationPos = info.getTargetPosition();
                if (stationPos != null) {
                    if (level.getBlockEntity(stationPos) instanceof StationBlockEntity stationBE) {
                        GlobalStation gs = stationBE.getStation();
                        if (gs != null) {
                            nodeToStation.put(e.getKey(), gs);
                        }
                    }
                }
            }
        }

        // Train edges were already cleared above, so returning here leaves none.
        if (nodeToStation.size() < 2) {
            LOGGER.debug("Fewer than 2 train station nodes found for colony {}", colonyId);
            return;
        }

        LOGGER.debug("Found {} transit nodes targeting train stations", nodeToStation.size());

        // Group nodes by their track graph
        Map<TrackGraph, List<BlockPos>> graphToNodes = new HashMap<>();
        for (Map.Entry<BlockPos, GlobalStation> entry : nodeToStation.entrySet()) {
            GlobalStation station = entry.getValue();
            // Each station is assigned to the first track graph listing it. A node whose station
            // is in no graph gets no train edges.
            for (TrackGraph graph : railwayManager.trackNetworks.values()) {
                if (graph.getPoints(EdgePointType.STATION).contains(station)) {
                    graphToNodes.computeIfAbsent(graph, g -> new ArrayList<>()).add(entry.getKey());
                    break;
                }
            }
        }

        // For each graph group, create edges between nodes
        int edgesCreated = 0;
        for (List<BlockPos> graphNodes : graphToNodes.values()) {
            // For each unique pair of nodes in the same graph, create a bidirectional edge
            for (int i = 0; i < graphNodes.size(); i++) {
                for (int j = i + 1; j < graphNodes.size(); j++) {
                    BlockPos nodeA = graphNodes.get(i);
                    BlockPos nodeB = graphNodes.get(j);
                    
                    // Estimate travel time based on distance (0.1 seconds per block)
                    double distance = Math.sqrt(nodeA.distSqr(nodeB));
                    // Straight-line distance at 0.1 seconds per block. For example, 150 blocks
                    // gives 15 seconds and 12 blocks gives ceil(1.2) = 2.
                    int travelCost = Math.max(2, (int)Math.ceil(distance / 10.0));
                    
                    // Register bidirectional edge (same path both directions)
                    registerBidirectionalEdge(nodeA, nodeB, TransitType.TRAIN, travelCost);
                    // The position-based overload names these edges after the destination's
                    // coordinates.
                    edgesCreated += 2; // Count both directions
                }
            }
        }

        LOGGER.debug("Computed train graph for colony {}: {} nodes, {} edges", colonyId, nodeToStation.size(), edgesCreated);
    }

    /**
     * Computes the rail graph for minecraft rail blocks.
     * Finds connected components and collects bidirectional edges between nodes
     * targeting rail blocks in the same component.
     * 
     * @param level The level
     * @return RailGraphResult with node-to-component mapping and edges to register, or null if no rail nodes
     */
    public RailGraphResult computeRailGraph(BlockGetter level) {
        // Returns null when no node targets a rail. applyRailGraphResult accepts null and then
        // only clears the rail edges and component ids.
        LOGGER.debug("Computing rail graph for colony {} in dimension {} with {} nodes", colonyId, dimension.location(), nodes.size());

        Map<BlockPos, Integer> nodeComponentIds = new HashMap<>();
        List<RailGraphResult.EdgeToRegister> edgesToRegister = new ArrayList<>();

        // Map each TransitNode to its target rail (if any)
        Map<BlockPos, BlockPos> nodeToRail = new HashMap<>();
        for (Map.Entry<BlockPos, TransitNodeInfo> e : nodes.entrySet()) {
            TransitNodeInfo info = e.getValue();
            if (info != null && info.getTarget() != null && info.getTarget().getType() == TransitType.RAIL) {
                BlockPos railPos = info.getTargetPosition();
                // The target must currently be a rail block; other nodes are logged and left out
                // of every component.
                if (railPos != null && isRail(level, railPos)) {
                    nodeToRail.put(e.getKey(), railPos);
                } else {
                    LOGGER.warn("Node {} has no rail, (target: {}) skipping", e.getKey(), info.getTargetPosition());
                }
            }
        }

        if (nodeToRail.isEmpty()) {
            return null;
        }

        LOGGER.debug("Found {} rail-targeting nodes", nodeToRail.size());

        // Compute connected components
        Map<BlockPos, Integer> railVisitedComponent = new HashMap<>();
        Map<Integer, List<BlockPos>> componentIdToNodes = new HashMap<>();
        int nextComponentId = 1;
        Set<BlockPos> unassignedNodes = new HashSet<>(nodeToRail.keySet());

        while (!unassignedNodes.isEmpty()) {
            BlockPos seedNode = unassignedNodes.iterator().next();
            BlockPos seedRail = nodeToRail.get(seedNode);
            unassignedNodes.remove(seedNode);

            // The flood fill below only collects nodes on rails it reaches as neighbours, never
            // those on the seed rail itself. Nodes sharing a seed rail with an earlier component
            // therefore join that component here.
            if (railVisitedComponent.containsKey(seedRail)) {
                int existingComponentId = railVisitedComponent.get(seedRail);
                componentIdToNodes.get(existingComponentId).add(seedNode);
                nodeComponentIds.put(seedNode, existingComponentId);
                continue;
            }

            // Ids start at 1, so -1 stays free to mean unassigned and isAssignedToComponent can
            // test for greater than 0.
            int componentId = nextComponentId++;
            List<BlockPos> componentNodes = new ArrayList<>();
            componentNodes.add(seedNode);
            nodeComponentIds.put(seedNode, componentId);

            Deque<BlockPos> queue = new ArrayDeque<>();
            queue.add(seedRail);
            railVisitedComponent.put(seedRail, componentId);

            while (!queue.isEmpty()) {
                BlockPos cur = queue.poll();
                for (BlockPos nbr : getRailNeighbors(level, cur)) {
                    if (!railVisitedComponent.containsKey(nbr)) {
                        railVisitedComponent.put(nbr, componentId);
                        queue.add(nbr);

                        // collect any nodes on this rail
                        for (Map.Entry<BlockPos, BlockPos> entry : nodeToRail.entrySet()) {
                            BlockPos nodePos = entry.getKey();
                            if (entry.getValue().equals(nbr) && unassignedNodes.remove(nodePos)) {
                                componentNodes.add(nodePos);
                                nodeComponentIds.put(nodePos, componentId);
                            }
                        }
                    }
                }
            }

            componentIdToNodes.put(componentId, componentNodes);
        }

        LOGGER.debug("Identified {} connected components", componentIdToNodes.size());

        // Calculate paths and prepare edges for registration
        for (Map.Entry<Integer, List<BlockPos>> entry : componentIdToNodes.entrySet()) {
            List<BlockPos> componentNodes = entry.getValue();
            // A lone node still keeps its component id but gets no edges.
            if (componentNodes.size() < 2) continue;

            // A set, so nodes sharing one rail give one target.
            Set<BlockPos> targetRails = new HashSet<>();
            for (BlockPos nodePos : componentNodes) {
                BlockPos railPos = nodeToRail.get(nodePos);
                if (railPos != null) {
                    targetRails.add(railPos);
                }
            }

            for (int i = 0; i < componentNodes.size(); i++) {
                BlockPos nodeA = componentNodes.get(i);
                BlockPos railA = nodeToRail.get(nodeA);
                if (railA == null) {
                    LOGGER.warn("Node {} has no rail mapping, skipping", nodeA);
                    continue;
                }

                // One search per node, run until every target rail in its component is reached or
                // the rails run out.
                Map<BlockPos, RailPathResult> pathResults = bfsRailDistancesToTargets(level, railA, targetRails);

                // Create edges to other nodes
                for (int j = i + 1; j < componentNodes.size(); j++) {
                    BlockPos nodeB = componentNodes.get(j);
                    BlockPos railB = nodeToRail.get(nodeB);
                    if (railB == null) {
                        LOGGER.warn("Node {} has no rail mapping, skipping", nodeB);
                        continue;
                    }

                    RailPathResult result = pathResults.get(railB);
                    // A distance of 0 means both nodes use the same rail, so no edge is made
                    // between them. A missing result means the search never reached railB.
                    if (result != null && result.distance > 0) {
                        int timeSeconds = (int) Math.round(result.distance * SECONDS_PER_RAIL_BLOCK);
                        edgesToRegister.add(new RailGraphResult.EdgeToRegister(nodeA, nodeB, timeSeconds, result.path));
                    }
                }
            }
        }

        LOGGER.debug("Computed rail graph: {} components, {} edges to register", componentIdToNodes.size(), edgesToRegister.size());
        return new RailGraphResult(nodeComponentIds, edgesToRegister);
    }

    /**
     * Applies the computed rail graph result to the network.
     * 
     * @param level The level
     * @param result The computation result
     */
    public void applyRailGraphResult(BlockGetter level, RailGraphResult result) {
        // Remove existing rail edges
        Iterator<Map.Entry<BlockPos, List<TransitEdge>>> edgeIterator = edges.entrySet().iterator();
        // Rail edges are removed for every node. Lists that become empty are dropped, with their
        // nodes' index entries, so registerEdge below treats those nodes as having no outgoing
        // edges.
        while (edgeIterator.hasNext()) {
            Map.Entry<BlockPos, List<TransitEdge>> entry = edgeIterator.next();
            List<TransitEdge> transitEdges = entry.getValue();
            transitEdges.removeIf(edge -> edge.transitType == TransitType.RAIL);
            if (transitEdges.isEmpty()) {
                edgeIterator.remove();
                spatialIndex.remove(MDUtils.vec3i(entry.getKey()));
            }
        }

        // Reset all node transit net IDs
        for (TransitNodeInfo info : nodes.values()) {
            // Every node is reset first, so nodes left out of the new result read as unassigned
            // (-1).
            info.transitNetId = -1;
        }

        if (result == null) {
            return;
        }

        // Update node-to-component mapping and BlockEntities
        for (Map.Entry<BlockPos, Integer> entry : result.nodeComponentIds.entrySet()) {
            BlockPos nodePos = entry.getKey();
            int componentId = entry.getValue();
            TransitNodeInfo info = nodes.get(nodePos);
            if (info != null) {
                info.transitNetId = componentId;
            }
            
            // Also update BlockEntity if possible
            if (level.getBlockEntity(nodePos) instanceof TransitNodeBlockEntity tnbe) {
                tnbe.transitNetId = componentId;
                tnbe.setChanged();
            }
        }

        // Register edges
        int totalEdges = 0;
        for (RailGraphResult.EdgeToRegister edge : result.edgesToRegister) {
            BlockEntity beA = level.getBlockEntity(edge.nodeA);
            BlockEntity beB = level.getBlockEntity(edge.nodeB);
            // Both block entities must be present. The named overload then labels each edge with
            // its destination's node name.
            if (beA instanceof TransitNodeBlockEntity tnA && beB instanceof TransitNodeBlockEntity tnB) {
                registerBidirectionalEdge(tnA, tnB, TransitType.RAIL, edge.timeSeconds, edge.path);
                totalEdges += 2;
            } else {
                LOGGER.warn("Nodes are not TransitNodes ({} and {}). Skipping edge registration.", edge.nodeA, edge.nodeB);
            }
        }

        LOGGER.debug("Applied rail graph: {} edges registered", totalEdges);
    }

    /**
     * Verifies that a block position contains a rail block.
     */
    private static boolean isRail(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof BaseRailBlock;
    }

    /**
     * Returns rail neighbors in the same component for a rail (connectivity-driven).
     * A candidate is adjacent if:
     *  - it is reachable from the current rail via the current rail's shape OR
     *  - the candidate's shape connects back to the current rail.
     */
    private static List<BlockPos> getRailNeighbors(BlockGetter level, BlockPos pos) {
        List<BlockPos> neighbors = new ArrayList<>();
        // A non-rail position has no neighbours, which also stops the searches at broken track.
        if (!isRail(level, pos)) return neighbors;

        // rails reachable via current rail shape
        neighbors.addAll(shapeNeighbors(level, pos));

        // candidates: same-level, up (ascending targets), down (ascending sources)
        BlockPos[] candidates = new BlockPos[]{
                pos.north(), pos.south(), pos.east(), pos.west(),
                pos.north().above(), pos.south().above(), pos.east().above(), pos.west().above(),
                pos.north().below(), pos.south().below(), pos.east().below(), pos.west().below()
        };

        // The back-check makes linking two-way. For example, a rail one block lower whose
        // ascending shape ends at pos is added even when pos's own shape does not point to it.
        for (BlockPos candidate : candidates) {
            if (isRail(level, candidate)) {
                List<BlockPos> back = shapeNeighbors(level, candidate);
                if (back.contains(pos)) {
                    if (!neighbors.contains(candidate)) neighbors.add(candidate);
                }
            }
        }

        return neighbors;
    }

    /**
     * Returns neighbors reachable via a rail's internal shape only.
     */
    private static List<BlockPos> shapeNeighbors(BlockGetter level, BlockPos pos) {
        List<BlockPos> result = new ArrayList<>(2);
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BaseRailBlock rail)) {
            return result;
        }

        // A null minecart is passed, so the shape is the block's own shape and not one chosen for
        // a particular cart.
        RailShape shape = rail.getRailDirection(state, level, pos, null);
        switch (shape) {
            case NORTH_SOUTH:
                result.add(pos.north());
                result.add(pos.south());
                break;
            case EAST_WEST:
                result.add(pos.east());
                result.add(pos.west());
                break;
            case ASCENDING_EAST:
                result.add(pos.east().above());
                result.add(pos.west());
                break;
            case ASCENDING_WEST:
                result.add(pos.west().above());
                result.add(pos.east());
                break;
            case ASCENDING_NORTH:
                result.add(pos.north().above());
                result.add(pos.south());
                break;
            case ASCENDING_SOUTH:
                result.add(pos.south().above());
                result.add(pos.north());
                break;
            case SOUTH_EAST:
                result.add(pos.south());
                result.add(pos.east());
                break;
            case SOUTH_WEST:
                result.add(pos.south());
                result.add(pos.west());
                break;
            case NORTH_WEST:
                result.add(pos.north());
                result.add(pos.west());
                break;
            case NORTH_EAST:
                result.add(pos.north());
                result.add(pos.east());
                break;
            default:
                break;
        }

        return result;
    }

    // ==================== Rail Pathfinding ====================

    /**
     * Result of a BFS pathfinding operation, containing both distance and path.
     */
    public static class RailPathResult {
        public final int distance;
        public final List<BlockPos> path;

        public RailPathResult(int distance, List<BlockPos> path) {
            this.distance = distance;
            this.path = path;
        }

        @Override
        public String toString() {
            return "RailPathResult{distance=" + distance + ", path=" + path + "}";
        }
    }

    /**
     * Performs a BFS starting from `startRail` and stops when all positions in `targets`
     * have been reached (or the component is exhausted). Returns a map of target -> distance
     * and path for each target that was reachable.
     * @param level The level
     * @param startRail The starting rail position
     * @param targets The target rail positions
     * @return Map of target position -> RailPathResult (distance and path)
     */
    private static Map<BlockPos, RailPathResult> bfsRailDistancesToTargets(BlockGetter level, BlockPos startRail, Set<BlockPos> targets) {
        Map<BlockPos, RailPathResult> results = new HashMap<>();
        if (!isRail(level, startRail)) return results;

        Map<BlockPos, Integer> distance = new HashMap<>();
        Map<BlockPos, BlockPos> parent = new HashMap<>(); // For path reconstruction
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(startRail);
        distance.put(startRail, 0);
        // The start's null parent is what ends reconstructPath.
        parent.put(startRail, null);

        Set<BlockPos> remainingTargets = new HashSet<>(targets);
        // If start is itself a target, handle trivial case
        if (targets.contains(startRail)) {
            remainingTargets.remove(startRail);
            results.put(startRail, new RailPathResult(0, List.of(startRail)));
        }

        // Stops as soon as every target is found; rails still queued are never expanded.
        while (!queue.isEmpty() && !remainingTargets.isEmpty()) {
            BlockPos cur = queue.poll();
            int curD = distance.get(cur);
            for (BlockPos nbr : getRailNeighbors(level, cur)) {
                if (!distance.containsKey(nbr)) {
                    distance.put(nbr, curD + 1);
                    parent.put(nbr, cur);
                    queue.add(nbr);
                    // In breadth-first order the first time a rail is found is also its
                    // fewest-step distance, so later finds cannot improve it.
                    if (remainingTargets.remove(nbr)) {
                        List<BlockPos> path = reconstructPath(startRail, nbr, parent);
                        results.put(nbr, new RailPathResult(curD + 1, path));
                    }
                }
            }
        }

        return results;
    }

    /**
     * Reconstructs the path from start to target using the parent map.
     */
    private static List<BlockPos> reconstructPath(BlockPos start, BlockPos target, Map<BlockPos, BlockPos> parent) {
        // Walks the parents back from the target, then reverses. The path holds both ends, so its
        // size is the distance plus 1.
        List<BlockPos> path = new ArrayList<>();
        BlockPos current = target;
        while (current != null) {
            path.add(current);
            current = parent.get(current);
        }
        Collections.reverse(path);
        return path;
    }

    // ==================== Spatial Index Management ====================

    /**
     * Rebuilds the spatial index from the current nodes that have outgoing edges.
     */
    protected void rebuildSpatialIndex() {
        // Only nodes with at least one outgoing edge are indexed, matching the rule registerEdge
        // keeps.
        spatialIndex.clear();
        for (BlockPos pos : nodes.keySet()) {
            List<TransitEdge> outgoingEdges = edges.get(pos);
            if (outgoingEdges != null && !outgoingEdges.isEmpty()) {
                spatialIndex.insert(KDTree.BuildNode.of(pos, MDUtils.vec3i(pos)));
            }
        }
    }

    /**
     * Registers an edge between two nodes in the network.
     * The source node is added to the spatial index when it gets its first outgoing edge.
     */
    public void registerEdge(TransitNodeBlockEntity from, TransitNodeBlockEntity to, TransitType transitType, int travelCost) {
        registerEdge(from, to, transitType, travelCost, null);
    }

    /**
     * Registers an edge between two nodes with an optional pre-computed path.
     * The edge is named after the destination node.
     */
    public void registerEdge(TransitNodeBlockEntity from, TransitNodeBlockEntity to, TransitType transitType, int travelCost, @Nullable List<BlockPos> path) {
        registerEdge(from.getBlockPos(), to.getBlockPos(), transitType, travelCost, path, to.getNodeName());
    }

    /**
     * Registers an edge between two nodes. Can be used for rails or non-rails.
     * The edge is named after the destination position.
     */
    @Deprecated
    public void registerEdge(BlockPos from, BlockPos to, TransitType transitType, int travelCost) {
        registerEdge(from, to, transitType, travelCost, null, to.toShortString());
    }

    /**
     * Registers an edge between two nodes with an optional pre-computed path.
     * The edge is named after the destination position.
     */
    @Deprecated
    public void registerEdge(BlockPos from, BlockPos to, TransitType transitType, int travelCost, @Nullable List<BlockPos> path) {
        registerEdge(from, to, transitType, travelCost, path, to.toShortString());
    }

    private void registerEdge(BlockPos from, BlockPos to, TransitType transitType, int travelCost, @Nullable List<BlockPos> path, String name) {
        // Ensure nodes exist
        if (!nodes.containsKey(from) || !nodes.containsKey(to)) {
            return;
        }

        // Checked before the add below, because afterwards the list is never empty.
        boolean hadNoEdges = (!edges.containsKey(from) || edges.get(from).isEmpty());

        // Add the edge from -> to
        edges.computeIfAbsent(from, p -> Collections.synchronizedList(new ArrayList<>()))
            .add(new TransitEdge(name, from, to, transitType, travelCost, path));
        
        // If this node just got its first outgoing edge, insert it into the index
        if (hadNoEdges) {
            // Inserted once, when the node goes from no outgoing edges to one.
            spatialIndex.insert(KDTree.BuildNode.of(from, MDUtils.vec3i(from)));
        }

        onNetworkChanged();
    }

    /**
     * Convenience to register two directed edges between two nodes with the same cost/type.
     */
    public void registerBidirectionalEdge(TransitNodeBlockEntity a, TransitNodeBlockEntity b, TransitType transitType, int travelTimeSeconds) {
        registerBidirectionalEdge(a, b, transitType, travelTimeSeconds, null);
    }

    /**
     * Convenience to register two directed edges between two nodes with the same cost/type and optional path.
     * The reverse path is automatically computed by reversing the provided path.
     */
    public void registerBidirectionalEdge(TransitNodeBlockEntity a, TransitNodeBlockEntity b, TransitType transitType, int travelTimeSeconds, @Nullable List<BlockPos> path) {
        // The forward edge gets the caller's list as given.
        registerEdge(a, b, transitType, travelTimeSeconds, path);
        // Reverse the path for the return edge
        List<BlockPos> reversePath = (path != null && !path.isEmpty()) ? new ArrayList<>(path) : null;
        // The path is copied before reversing, so the caller's list and the forward edge's path
        // keep their order. An empty path gives the reverse edge a null path.
        if (reversePath != null) {
            Collections.reverse(reversePath);
        }
        registerEdge(b, a, transitType, travelTimeSeconds, reversePath);
    }

    /**
     * Convenience to register two directed edges between two nodes with the same cost/type.
     * @deprecated Use the TransitNodeBlockEntity version when possible.
     */
    @Deprecated
    public void registerBidirectionalEdge(BlockPos a, BlockPos b, TransitType transitType, int travelTimeSeconds) {
        registerBidirectionalEdge(a, b, transitType, travelTimeSeconds, null);
    }

    /**
     * Convenience to register two directed edges between two nodes with the same cost/type and optional path.
     * The reverse path is automatically computed by reversing the provided path.
     * @deprecated Use the TransitNodeBlockEntity version when possible.
     */
    @Deprecated
    public void registerBidirectionalEdge(BlockPos a, BlockPos b, TransitType transitType, int travelTimeSeconds, @Nullable List<BlockPos> path) {
        registerEdge(a, b, transitType, travelTimeSeconds, path);
        // Reverse the path for the return edge
        List<BlockPos> reversePath = (path != null && !path.isEmpty()) ? new ArrayList<>(path) : null;
        if (reversePath != null) {
            Collections.reverse(reversePath);
        }
        registerEdge(b, a, transitType, travelTimeSeconds, reversePath);
    }

    public void removeEdge(TransitEdge edge) {
        removeEdge(edge.from, edge.to);
    }

    public void removeEdge(BlockPos from, BlockPos to) {
        List<TransitEdge> list = edges.get(from);
        if (list != null) {
            // Removes every edge from this source to that destination, whatever its transit type.
            list.removeIf(e -> e.to.equals(to));
            if (list.isEmpty()) {
                edges.remove(from);
                // A node left with no outgoing edges leaves the index, so findNearestNode skips
                // it.
                spatialIndex.remove(MDUtils.vec3i(from));
            }
            // Saves even when nothing matched.
            onNetworkChanged();
        }
    }

    /**
     * Updates the travel cost for an edge.
     * Only updates if the travel cost actually changed.
     * 
     * @param from Source node
     * @param to Destination node
     * @param travelCost Travel cost, at least 1
     * @param force Whether edges other than contraption edges may be updated
     * @return true if the travel cost was updated, false if not found or unchanged
     */
    public boolean updateEdgeTravelTime(BlockPos from, BlockPos to, int travelCost, boolean force) {
        List<TransitEdge> edgeList = edges.get(from);
        if (edgeList == null || edgeList.isEmpty()) {
            return false;
        }

        // Zero or negative costs become 1.
        travelCost = Math.max(1, travelCost);
        boolean updated = false;

        // Index-based iteration over a synchronized list needs manual locking on the list.
        synchronized (edgeList) {
            for (int i = 0; i < edgeList.size(); i++) {
                TransitEdge edge = edgeList.get(i);
                // Without force, only contraption-target edges change. Only the first matching
                // edge is updated, and an unchanged cost returns false.
                if (edge.to.equals(to) && (edge.transitType == TransitType.CONTRAPTION_TARGET || force)
                        && edge.travelCost != travelCost) {
                    // Edges are immutable records, so the edge is replaced rather than changed.
                    edgeList.set(i, new TransitEdge(edge.name, edge.from, edge.to, edge.transitType, travelCost, edge.path));
                    updated = true;
                    break;
                }
            }
        }

        if (updated) {
            LOGGER.debug("Updated edge travel time for {} -> {} to {}", from, to, travelCost);
            onNetworkChanged();
        }

        return updated;
    }

    public void updateNodeEdgeNames(BlockPos nodePos, String newName) {
        boolean changed = false;
        for (Map.Entry<BlockPos, List<TransitEdge>> entry : edges.entrySet()) {
            List<TransitEdge> edgeList = entry.getValue();
            if (edgeList == null) continue;
            List<TransitEdge> updatedEdges = new ArrayList<>();
            boolean listChanged = false;
            for (TransitEdge edge : edgeList) {
                if (edge.to.equals(nodePos)) {
                    updatedEdges.add(new TransitEdge(newName, edge.from, edge.to, edge.transitType, edge.travelCost, edge.path));
                    listChanged = true;
                } else {
                    updatedEdges.add(edge);
                }
            }
            if (listChanged) {
                // The map gets a new list, so anyone still holding the old list does not see the
                // rename.
                edges.put(entry.getKey(), Collections.synchronizedList(updatedEdges));
                changed = true;
            }
        }
        if (changed) {
            onNetworkChanged();
            LOGGER.debug("Updated edge names pointing to {} with new name: {}", nodePos, newName);
        }
    }

    public void removeAllEdgesFor(BlockPos node) {
        if (edges.remove(node) != null) {
            // Remove from spatial index since it has no more outgoing edges
            spatialIndex.remove(MDUtils.vec3i(node));
        }
        // Removes incoming edges, and drops a source left with none from the map and the index,
        // but does not save; unregisterNode saves afterwards.
        for (Map.Entry<BlockPos, List<TransitEdge>> entry : edges.entrySet()) {
            List<TransitEdge> list = entry.getValue();
            list.removeIf(e -> e.to.equals(node));
            if (list.isEmpty()) {
                edges.remove(entry.getKey());
                spatialIndex.remove(MDUtils.vec3i(entry.getKey()));
            }
        }
    }

    /**
     * Returns an unmodifiable list of outgoing edges from the given node.
     */
    public List<TransitEdge> getOutgoingEdges(BlockPos from) {
        List<TransitEdge> list = edges.get(from);
        if (list == null) return Collections.emptyList();
        // A snapshot copy; later edge changes do not affect the returned list.
        return List.copyOf(list);
    }

    public CompoundTag write() {
        CompoundTag compound = new CompoundTag();
        compound.putInt("ColonyId", colonyId);
        compound.putString("Dimension", dimension.location().toString());

        // Save all nodes
        ListTag nodesList = new ListTag();
        for (Map.Entry<BlockPos, TransitNodeInfo> entry : nodes.entrySet()) {
            CompoundTag nodeTag = new CompoundTag();
            nodeTag.put("Pos", NbtUtils.writeBlockPos(entry.getKey()));
            TransitNodeInfo info = entry.getValue();
            if (info == null) continue;
            nodeTag.putString("Name", info.getName());
            if (info.target != null) {
                nodeTag.put("Target", info.target.write());
            }
            if (info.side != null) {
                nodeTag.putString("Side", info.side.getSerializedName());
            }
            if (info.boardingMode != null) {
                nodeTag.putString("BoardingMode", info.boardingMode.name());
            }
            nodesList.add(nodeTag);
        }
        compound.put("Nodes", nodesList);

        // Save all edges
        ListTag edgesList = new ListTag();
        for (Map.Entry<BlockPos, List<TransitEdge>> entry : edges.entrySet()) {
            List<TransitEdge> edgeList = entry.getValue();
            if (edgeList == null) continue;
            
            List<TransitEdge> edgesCopy;
            // The copy is taken under the list's lock so concurrent additions cannot break the
            // iteration.
            synchronized (edgeList) {
                edgesCopy = new ArrayList<>(edgeList);
            }
            for (TransitEdge e : edgesCopy) {
                // Do not save rail edges
                if (e.transitType == TransitType.RAIL) {
                    continue;
                }

                CompoundTag edgeTag = new CompoundTag();
                edgeTag.putString("Name", e.name);
                edgeTag.put("From", NbtUtils.writeBlockPos(entry.getKey()));
                edgeTag.put("To", NbtUtils.writeBlockPos(e.to));
                edgeTag.putString("TransitType", e.transitType.getSerializedName());
                edgeTag.putInt("Time", e.travelCost);
                edgesList.add(edgeTag);
            }
        }
        compound.put("Edges", edgesList);

        return compound;
    }

    public void read(CompoundTag compound) {
        // Replaces all in-memory state. Component ids are not stored, so every loaded node starts
        // unassigned (-1).
        nodes.clear();
        edges.clear();

        // Validate dimension
        if (compound.contains("Dimension")) {
            String storedDim = compound.getString("Dimension");
            if (!dimension.location().toString().equals(storedDim)) {
                LOGGER.warn("TransitNetwork dimension mismatch during read for colony {}: stored={}, runtime={}", 
                           colonyId, storedDim, dimension.location().toString());
            }
        }

        if (compound.contains("Nodes", Tag.TAG_LIST)) {
            ListTag nodesList = compound.getList("Nodes", Tag.TAG_COMPOUND);
            for (int i = 0; i < nodesList.size(); i++) {
                CompoundTag nodeTag = nodesList.getCompound(i);
                // A missing or unreadable position throws here and aborts the whole read;
                // ensureLoaded catches and logs it.
                BlockPos pos = NbtUtils.readBlockPos(nodeTag, "Pos").get();
                // Missing fields fall back to defaults: the position's coordinates for the name,
                // BOTH for the side and WALK for boarding.
                String name = nodeTag.contains("Name") ? nodeTag.getString("Name") : pos.toShortString();
                TransitNodeTarget target = null;
                if (nodeTag.contains("Target")) {
                    target = TransitNodeTarget.read(nodeTag.getCompound("Target"));
                }
                TransitSide side = TransitSide.BOTH;
                if (nodeTag.contains("Side")) {
                    side = TransitSide.fromSerializedName(nodeTag.getString("Side"));
                }
                ContraptionBoardingMode boardingMode = ContraptionBoardingMode.WALK;
                if (nodeTag.contains("BoardingMode")) {
                    boardingMode = ContraptionBoardingMode.fromString(nodeTag.getString("BoardingMode"));
                }
                nodes.put(pos, new TransitNodeInfo(pos, name, target, side, boardingMode));
            }
        }

        if (compound.contains("Edges", Tag.TAG_LIST)) {
            ListTag edgesList = compound.getList("Edges", Tag.TAG_COMPOUND);
            for (int i = 0; i < edgesList.size(); i++) {
                CompoundTag edgeTag = edgesList.getCompound(i);
                String name = edgeTag.contains("Name") ? edgeTag.getString("Name") : "Unknown";
                BlockPos from = NbtUtils.readBlockPos(edgeTag, "From").get();
                BlockPos to = NbtUtils.readBlockPos(edgeTag, "To").get();
                TransitType transitType = TransitType.fromSerializedName(edgeTag.getString("TransitType"));
                int time = edgeTag.getInt("Time");
                
                // Only add edges if both nodes exist
                if (nodes.containsKey(from) && nodes.containsKey(to)) {
                    // Edges whose endpoints were not loaded as nodes are dropped.
                    edges.computeIfAbsent(from, p -> Collections.synchronizedList(new ArrayList<>()))
                        .add(new TransitEdge(name, from, to, transitType, time));
                }
            }
        }
        // The index is not saved, so it is rebuilt from the loaded edges.
        rebuildSpatialIndex();
    }

    // ==================== Supporting Classes ====================

    /**
     * Light-weight container for node information stored in the network.
     */
    public static class TransitNodeInfo {
        private final BlockPos position;
        private String name;
        private TransitNodeTarget target;
        private ContraptionBoardingMode boardingMode;
        private TransitSide side;
        /**
         * -1 means the node is in no rail component; assigned ids start at 1.
         */
        private int transitNetId = -1;


        public TransitNodeInfo(BlockPos position, String name, TransitNodeTarget target, TransitSide side, ContraptionBoardingMode boardingMode) {
            this(position, name, target, side, boardingMode, -1);
        }

        public TransitNodeInfo(BlockPos position, String name, TransitNodeTarget target, TransitSide side, ContraptionBoardingMode boardingMode, int transitNetId) {
            this.position = position;
            this.name = name;
            this.target = target;
            this.boardingMode = boardingMode;
            this.side = side;
            this.transitNetId = transitNetId;
        }

        public TransitType getType() {
            // Requires a target; call hasTarget first.
            return target.getType();
        }

        public TransitSide getSide() {
            return side;
        }

        public BlockPos getPosition() {
            return position;
        }

        public ContraptionBoardingMode getBoardingMode() {
            return boardingMode;
        }

        public String getName() {
            return name;
        }

        public TransitNodeTarget getTarget() {
            return target;
        }

        @Nullable
        public BlockPos getTargetPosition() {
            if (target != null) {
                // The target is stored relative to the node, so the offset gives its position in
                // the world.
                return position.offset(target.relativePos);
            }
            return null;
        }

        public boolean hasTarget() {
            return target != null;
        }

        public int getTransitNetId() {
            return transitNetId;
        }

        public boolean isAssignedToComponent() {
            return transitNetId > 0;
        }

        @Override
        public String toString() {
            return "TransitNodeInfo{" +
                    "position=" + position +
                    ", target=" + target +
                    ", side=" + side +
                    ", transitNetId=" + transitNetId +
                    '}';
        }
    }

    /**
     * Represents a directed edge in the transit network.
     * Includes an optional path for navigation between nodes.
     */
    public record TransitEdge(String name, BlockPos from, BlockPos to, TransitType transitType, int travelCost, @Nullable List<BlockPos> path) {
        public TransitEdge(String name, BlockPos from, BlockPos to, TransitType transitType, int travelCost) {
            this(name, from, to, transitType, travelCost, null);
        }

        /**
         * The source position and the path are not written. The reader must pass the source itself
         * and gets an edge with no path, and the field order must match fromBuffer.
         */
        public void toBuffer(RegistryFriendlyByteBuf buf) {
            buf.writeUtf(name);
            buf.writeBlockPos(to);
            buf.writeUtf(transitType.getSerializedName());
            buf.writeInt(travelCost);
        }

        public static TransitEdge fromBuffer(RegistryFriendlyByteBuf buf, BlockPos from) {
            String name = buf.readUtf();
            BlockPos to = buf.readBlockPos();
            TransitType type = TransitType.fromSerializedName(buf.readUtf());
            int time = buf.readInt();
            return new TransitEdge(name, from, to, type, time);
        }
    }
}
