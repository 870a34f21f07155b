// Stand-in for NeoForge's ItemStackHandler: a fixed number of item slots, each holding one ItemStack.
package net.neoforged.neoforge.items;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler {
    protected final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        // No onContentsChanged call follows here, unlike NeoForge's handler.
        stacks[slot] = stack;
    }
}
