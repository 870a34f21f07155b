// Stand-in for Minecraft's Container: numbered item slots (the player inventory here) that menu slots read and write.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
