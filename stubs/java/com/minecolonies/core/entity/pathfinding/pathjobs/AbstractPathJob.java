// Stand-in for MineColonies' AbstractPathJob: a plain A* search over walkable blocks (step up or down one block),
// shaped as this mod's mixins need (field names and types, createNode, visitNode, exploreInDirection/modifyCost, finalizePath).
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import com.minecolonies.core.entity.pathfinding.PathPointExtended;
import com.minecolonies.core.entity.pathfinding.PathingOptions;
import com.minecolonies.core.entity.pathfinding.SurfaceType;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public abstract class AbstractPathJob implements Callable<Path> {
    private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    protected Mob entity;
    protected LevelReader world;
    protected double heuristicMod = 1.0;
    private Queue<MNode> nodesToVisit = new PriorityQueue<>();
    private Int2ObjectOpenHashMap<MNode> nodes = new Int2ObjectOpenHashMap<>();
    /** Highest cost a single step may have; dearer steps are not taken. */
    private double maxCost = 10;
    /** A node expanded more often than this is no longer re-opened for a cheaper route. */
    private int visitedLevel = 1;

    protected BlockPos start;
    /** Bounds the search: at most range * range * 4 nodes are expanded. */
    protected int range;
    protected PathingOptions pathingOptions = new PathingOptions();
    private boolean reachesDestination = false;

    protected AbstractPathJob(Level world, BlockPos start, int range, Mob entity) {
        this.world = world;
        this.start = start.immutable();
        this.range = range;
        this.entity = entity;
    }

    /** Heuristic estimate from the position to this job's goal (scaled by heuristicMod by the caller). */
    protected abstract double computeHeuristic(int x, int y, int z);

    /** Whether the node completes this job. */
    protected abstract boolean isAtDestination(MNode node);

    /** Runs the search: the path to the first node at the destination, else to the node closest to it. */
    @Override
    public Path call() {
        MNode startNode = createNode(null, start.getX(), start.getY(), start.getZ(),
                computeHeuristic(start.getX(), start.getY(), start.getZ()) * heuristicMod, 0);
        nodesToVisit.offer(startNode);
        MNode best = startNode;
        int budget = Math.max(256, range * range * 4);
        while (!nodesToVisit.isEmpty() && budget-- > 0) {
            MNode node = nodesToVisit.poll();
            if (isAtDestination(node)) {
                reachesDestination = true;
                return finalizePath(node);
            }
            visitNode(node);
            node.increaseVisited();
            if (node.getHeuristic() < best.getHeuristic()) {
                best = node;
            }
        }
        return finalizePath(best);
    }

    /** Creates a node, registers it by position and returns it (the caller queues it). */
    private MNode createNode(MNode currentNode, int x, int y, int z, double priority, double nodeVisitOffset) {
        MNode node = new MNode(currentNode, x, y, z, nodeVisitOffset, priority);
        nodes.put(MNode.computeNodeKey(x, y, z), node);
        return node;
    }

    /** Expands a node towards its four horizontal neighbours. */
    protected void visitNode(MNode node) {
        for (int[] dir : DIRECTIONS) {
            exploreInDirection(node, dir[0], dir[1]);
        }
    }

    /** Moves one block sideways, at the same height, one up or one down, wherever the entity can stand. */
    protected void exploreInDirection(MNode node, int dX, int dZ) {
        int newX = node.x + dX;
        int newZ = node.z + dZ;
        int newY;
        if (canStandAt(newX, node.y, newZ)) {
            newY = node.y;
        } else if (canStandAt(newX, node.y + 1, newZ) && isPassable(node.x, node.y + 2, node.z)) {
            newY = node.y + 1;
        } else if (isPassable(newX, node.y + 1, newZ) && canStandAt(newX, node.y - 1, newZ)) {
            newY = node.y - 1;
        } else {
            return;
        }
        BlockState nextState = world.getBlockState(new BlockPos(newX, newY, newZ));
        BlockState above = world.getBlockState(new BlockPos(newX, newY + 1, newZ));
        double stepCost = modifyCost(1.0, node, newY > node.y, newY < node.y, newX, newY, newZ, nextState, above);
        if (stepCost > maxCost) {
            return;
        }
        double cost = node.getCost() + stepCost;
        double heuristic = computeHeuristic(newX, newY, newZ) * heuristicMod;
        MNode next = nodes.get(MNode.computeNodeKey(newX, newY, newZ));
        if (next == null) {
            nodesToVisit.offer(createNode(node, newX, newY, newZ, heuristic, cost));
        } else if (cost < next.getCost() && next.getVisitedCount() <= visitedLevel && next != node.parent) {
            nodesToVisit.remove(next);
            next.parent = node;
            next.setCost(cost);
            next.setHeuristic(heuristic);
            nodesToVisit.offer(next);
        }
    }

    /** Cost of the step into the new position: the base cost plus the climb or drop cost. */
    protected double modifyCost(double cost, MNode currentNode, boolean verticalU, boolean verticalD, int newX, int newY, int newZ,
            BlockState nextState, BlockState above) {
        if (verticalU) {
            cost += pathingOptions.jumpCost;
        }
        if (verticalD) {
            cost += pathingOptions.dropCost;
        }
        return cost;
    }

    protected SurfaceType surfaceAt(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        return SurfaceType.getSurfaceType(world, world.getBlockState(pos), pos, pathingOptions);
    }

    protected boolean isPassable(int x, int y, int z) {
        return surfaceAt(x, y, z) == SurfaceType.DROPABLE;
    }

    /** Feet and head blocks passable, the block below walkable. */
    protected boolean canStandAt(int x, int y, int z) {
        return surfaceAt(x, y - 1, z) == SurfaceType.WALKABLE && isPassable(x, y, z) && isPassable(x, y + 1, z);
    }

    /** Straight-line distance from the position to p. */
    protected static double distance(BlockPos p, int x, int y, int z) {
        return Math.sqrt(p.distSqr(new BlockPos(x, y, z)));
    }

    /** Whether a block beside the node (at feet level or below them) or under it matches. */
    protected boolean isNextTo(MNode node, Predicate<BlockState> test) {
        if (test.test(world.getBlockState(new BlockPos(node.x, node.y - 1, node.z)))) {
            return true;
        }
        for (int[] dir : DIRECTIONS) {
            for (int dy = -1; dy <= 0; dy++) {
                if (test.test(world.getBlockState(new BlockPos(node.x + dir[0], node.y + dy, node.z + dir[1])))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Turns the node chain ending at destNode into a path of PathPointExtended, start first. */
    protected Path finalizePath(MNode destNode) {
        BlockPos target = new BlockPos(destNode.x, destNode.y, destNode.z);
        if (destNode.parent == null) {
            List<Node> single = new ArrayList<>();
            single.add(new PathPointExtended(target));
            return new Path(single, target, reachesDestination);
        }
        MNode node = destNode;
        List<Node> points = new ArrayList<>();
        while (node != null) {
            PathPointExtended point = new PathPointExtended(new BlockPos(node.x, node.y, node.z));
            point.onRails = node.isOnRails();
            points.add(0, point);
            node = node.parent;
        }
        return new Path(points, target, reachesDestination);
    }
}
