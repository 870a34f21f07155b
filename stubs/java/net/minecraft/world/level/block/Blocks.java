// Stand-in for Minecraft's Blocks: the vanilla blocks this mod's world needs (air fills every unset position).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    /** Vanilla's plain rail: any of the ten shapes. */
    public static final BaseRailBlock RAIL = register("rail", new BaseRailBlock(BlockBehaviour.Properties.of().noCollission()));

    private Blocks() {
    }

    private static <T extends Block> T register(String path, T block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), block);
        return block;
    }
}
