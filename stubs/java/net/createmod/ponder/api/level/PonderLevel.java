// Stand-in for Ponder's PonderLevel: the world a scene plays in. With no schematic files, it is an empty plate of
// the size the scene configures; a block change lands only where the world holds a block to change.
package net.createmod.ponder.api.level;

import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class PonderLevel extends Level {
    private int plateSize;

    public PonderLevel() {
        super(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("ponder", "scene")), true);
    }

    public void configurePlate(int size) {
        plateSize = size;
    }

    /** The plate's width and depth in blocks. */
    public int getPlateSize() {
        return plateSize;
    }

    public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> change) {
        BlockState state = getBlockState(pos);
        if (!state.isAir()) {
            setBlock(pos, change.apply(state), Block.UPDATE_ALL);
        }
    }
}
