// Stand-in for Minecraft's Items: the vanilla items this mod names, registered under minecraft ids.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    /**
     * A plain Item here, not Minecraft's BlockItem for the rail block, so Blocks.RAIL.asItem()
     * gives air.
     */
    public static final Item RAIL = register("rail", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), item);
        return item;
    }
}
