// Stand-in for MineColonies' PathingOptions: movement costs and abilities of a path search.
package com.minecolonies.core.entity.pathfinding;

public class PathingOptions {
    /** Extra cost of stepping up one block. */
    public double jumpCost = 1.0;
    /** Extra cost of stepping down one block. */
    public double dropCost = 0.5;
}
