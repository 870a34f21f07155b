// Stand-in for NeoForge's SlotItemHandler: a menu slot showing one slot of an ItemStackHandler.
package net.neoforged.neoforge.items;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.Slot;

public class SlotItemHandler extends Slot {
    /**
     * Unlike NeoForge's slot, placement checks and stack limits come from Slot's defaults, not the
     * handler.
     */
    public SlotItemHandler(ItemStackHandler handler, int index, int x, int y) {
        super(new HandlerContainer(handler), index, x, y);
    }

    /** Lets the slot read and write the handler like a container. */
    private record HandlerContainer(ItemStackHandler handler) implements Container {
        @Override
        public ItemStack getItem(int slot) {
            return handler.getStackInSlot(slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            handler.setStackInSlot(slot, stack);
        }
    }
}
