// Stand-in for MineColonies' MNode: a search node of the A* path search (position, parent, cost, heuristic, visit count).
package com.minecolonies.core.entity.pathfinding;

public class MNode implements Comparable<MNode> {
    private static int counter = 0;

    public MNode parent;
    public final int x;
    public final int y;
    public final int z;

    /** Creation order, the tie breaker between nodes of equal score. */
    private final int order;
    private double cost;
    private double heuristic;
    private int visitedCount = 0;
    private boolean onRails = false;

    public MNode(MNode parent, int x, int y, int z, double cost, double heuristic) {
        this.parent = parent;
        this.x = x;
        this.y = y;
        this.z = z;
        this.cost = cost;
        this.heuristic = heuristic;
        synchronized (MNode.class) {
            this.order = counter++;
        }
    }

    /** Key of a position: unique within any 2048 x 1024 x 2048 block window, which holds any search. */
    public static int computeNodeKey(int x, int y, int z) {
        return ((x & 0x7FF) << 21) | ((z & 0x7FF) << 10) | (y & 0x3FF);
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getHeuristic() {
        return heuristic;
    }

    public void setHeuristic(double heuristic) {
        this.heuristic = heuristic;
    }

    public double getScore() {
        return cost + heuristic;
    }

    /** Whether this node has been expanded at least once. */
    public boolean isVisited() {
        return visitedCount > 0;
    }

    public int getVisitedCount() {
        return visitedCount;
    }

    public void increaseVisited() {
        visitedCount++;
    }

    public boolean isOnRails() {
        return onRails;
    }

    public void setOnRails(boolean onRails) {
        this.onRails = onRails;
    }

    @Override
    public int compareTo(MNode other) {
        int byScore = Double.compare(getScore(), other.getScore());
        return byScore != 0 ? byScore : Integer.compare(order, other.order);
    }

    @Override
    public String toString() {
        return "MNode[" + x + "," + y + "," + z + " cost=" + cost + " h=" + heuristic + "]";
    }
}
