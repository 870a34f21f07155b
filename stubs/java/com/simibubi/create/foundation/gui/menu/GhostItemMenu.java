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

    /** A click on a ghost slot puts a one-count copy of the carried stack there (empty clears it); nothing moves. */
    @Override
    public void clicked(int slotId, int button, Player player) {
        if (slotId < PLAYER_SLOTS) {
            super.clicked(slotId, button, player);
            return;
        }
        // Every click on a ghost slot is treated the same in this stub; Create's ignores throw
        // clicks and handles middle clicks apart.
        ItemStack ghost = getCarried().copy();
        if (!ghost.isEmpty()) {
            ghost.setCount(1);
        }
        ghostInventory.setStackInSlot(slotId - PLAYER_SLOTS, ghost);
    }

    /** Closing the menu hands the ghost items to saveData. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        saveData(contentHolder);
    }
}
