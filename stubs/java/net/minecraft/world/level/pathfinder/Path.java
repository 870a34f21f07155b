// Stand-in for Minecraft's Path: a list of nodes walked in order, with the index of the next node.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    public int getNextNodeIndex() {
        return nextNodeIndex;
    }

    public Node getNextNode() {
        return nodes.get(nextNodeIndex);
    }

    public void advance() {
        nextNodeIndex++;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public Node getEndNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    /** Where the entity should stand for the next node: the bottom centre of its block. */
    public Vec3 getNextEntityPos(Entity entity) {
        Node node = getNextNode();
        // The offset is always half a block here, whereas Minecraft's Path scales it with the
        // entity's width, so wide entities stand elsewhere.
        return new Vec3(node.x + 0.5, node.y, node.z + 0.5);
    }
}
