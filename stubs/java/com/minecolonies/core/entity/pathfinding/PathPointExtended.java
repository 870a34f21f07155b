// Stand-in for MineColonies' PathPointExtended: a path point made from a block position, remembering whether it is on rails.
package com.minecolonies.core.entity.pathfinding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Node;

public class PathPointExtended extends Node {
    public boolean onRails = false;

    public PathPointExtended(BlockPos pos) {
        super(pos.getX(), pos.getY(), pos.getZ());
    }
}
