// Stand-in for Create's GhostItemMenu: a menu for a content holder with the player's slots (added first, 36) and
// "ghost" slots that hold one-count copies of items as filters, kept in ghostInventory.
package com.simibubi.create.foundation.gui.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

public abstract class GhostItemMenu<T> extends AbstractContainerMenu {
    private static final int PLAYER_SLOTS = 36;

    public final Inventory playerInventory;
    public T contentHolder;
    public ItemStackHandler ghostInventory;

    /** Client side: the content holder is read from the data the server sent. */
    protected GhostItemMenu(MenuType<?> type, int id, Inventory inv, RegistryFriendlyByteBuf extraData) {
        super(type, id);
        this.playerInventory = inv;
        this.contentHolder = createOnClient(extraData);
        setUp();
    }

    protected GhostItemMenu(MenuType<?> type, int id, Inventory inv, T contentHolder) {
        super(type, id);
        this.playerInventory = inv;
        this.contentHolder = contentHolder;
        setUp();
    }

    private void setUp() {
        ghostInventory = createGhostInventory();
        addSlots();
    }

    protected abstract T createOnClient(RegistryFriendlyByteBuf extraData);

    protected abstract ItemStackHandler createGhostInventory();

    /** Whether the same item may sit in several ghost slots. */
    protected abstract boolean allowRepeats();

    protected abstract void addSlots();

    protected abstract void saveData(T contentHolder);

    /** The 27 inventory slots from (x, y), 18 px apart, and the hotbar 58 px below their top. */
    protected void addPlayerSlots(int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, x + col * 18, y + 58));
        }
    }

    /**
     * Shift-click on a player slot puts a one-count copy in the first free ghost slot (unless repeats are not
     * allowed and a ghost slot already has that item); on a ghost slot it clears it. No real item moves.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index >= PLAYER_SLOTS) {
            ghostInventory.setStackInSlot(index - PLAYER_SLOTS, ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }
        ItemStack stack = slots.get(index).getItem();
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int free = -1;
        for (int i = ghostInventory.getSlots() - 1; i >= 0; i--) {
            ItemStack ghost = ghostInventory.getStackInSlot(i);
            if (ghost.isEmpty()) {
                free = i;
            } else if (!allowRepeats() && ItemStack.isSameItemSameComponents(ghost, stack)) {
                return ItemStack.EMPTY;
            }
        }
        if (free >= 0) {
            ItemStack copy = stack.copy();
            copy.setCount(1);
            ghostInventory.setStackInSlot(free, copy);
        }
        return ItemStack.EMPTY;
    }

    /** A click on a ghost slot puts a one-count copy of the carried stack there (empty clears it); nothing moves. */
    @Override
    public void clicked(int slotId, int button, Player player) {
        if (slotId < PLAYER_SLOTS) {
            super.clicked(slotId, button, player);
            return;
        }
        ItemStack ghost = getCarried().copy();
        if (!ghost.isEmpty()) {
            ghost.setCount(1);
        }
        ghostInventory.setStackInSlot(slotId - PLAYER_SLOTS, ghost);
    }

    /** Valid while the content holder, if it is a block entity, is not removed. */
    @Override
    public boolean stillValid(Player player) {
        return !(contentHolder instanceof BlockEntity be) || !be.isRemoved();
    }

    /** Closing the menu hands the ghost items to saveData. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        saveData(contentHolder);
    }
}
