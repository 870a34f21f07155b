// Stand-in for Minecraft's Item: an item kind (written from this mod's calls).
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Each block's block item, filled as block items are made. */
    static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    /**
     * Properties are ignored here; Minecraft's Item reads its stack size and more from them.
     */
    public Item(Properties properties) {
    }

    /** The block item of the block, or air when it has none. */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public static class Properties {
    }
}
