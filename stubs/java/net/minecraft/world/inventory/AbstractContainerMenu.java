// Stand-in for Minecraft's AbstractContainerMenu: an open menu's slots (written from this mod's calls).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    /** The stack on the mouse cursor. */
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public ItemStack getCarried() {
        return carried;
    }

    /** A left or right click on the slot: the carried stack and the slot's stack swap places. */
    public void clicked(int slotId, int button, Player player) {
        // Minecraft merges like stacks and a right click moves half or one item; here every click
        // swaps.
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        slot.set(carried);
        carried = inSlot;
    }

    /** Called when the player closes the menu; the plain menu holds no carried item to give back. */
    public void removed(Player player) {
    }
}
