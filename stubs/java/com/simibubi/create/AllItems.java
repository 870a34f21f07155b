// Stand-in for Create's AllItems: Create's items this mod uses, registered under "create".
package com.simibubi.create;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AllItems {
    /**
     * A plain item here, while Create's wrench has its own item class with its own use behaviour.
     */
    public static final ItemEntry<Item> WRENCH = new ItemEntry<>("wrench", new Item(new Item.Properties()));

    private AllItems() {
    }

    /** A registered item. */
    public static class ItemEntry<T extends Item> {
        private final T item;

        ItemEntry(String path, T item) {
            this.item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(Create.ID, path), item);
        }

        public T get() {
            return item;
        }

        public ItemStack asStack() {
            return new ItemStack(item);
        }
    }
}
