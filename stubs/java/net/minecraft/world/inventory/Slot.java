// Stand-in for Minecraft's Slot: one menu slot showing a container slot at screen position x, y.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public final int x;
    public final int y;
    /** This slot's index in its menu, set by addSlot. */
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public void set(ItemStack stack) {
        // Minecraft also marks the slot changed after setting; this does not.
        container.setItem(slot, stack);
    }
}
