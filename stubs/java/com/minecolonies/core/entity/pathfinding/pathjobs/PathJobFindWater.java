// Stand-in for MineColonies' PathJobFindWater: a path to a spot beside water, searching outward from a home position.
package com.minecolonies.core.entity.pathfinding.pathjobs;

import com.minecolonies.core.entity.pathfinding.MNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathJobFindWater extends AbstractPathJob {
    private final BlockPos home;

    public PathJobFindWater(Level world, BlockPos start, BlockPos home, int range, Mob entity) {
        super(world, start, range, entity);
        this.home = home.immutable();
    }

    @Override
    protected double computeHeuristic(int x, int y, int z) {
        return distance(home, x, y, z);
    }

    /** Beside or above a block with the id path "water". */
    @Override
    protected boolean isAtDestination(MNode node) {
        return isNextTo(node, state -> {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            return id != null && id.getPath().equals("water");
        });
    }
}
