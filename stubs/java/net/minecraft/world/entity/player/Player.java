// Stand-in for Minecraft's Player: a living entity with an inventory and abilities; chat and action-bar
// messages are recorded in lists (written from this mod's calls).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private static final double BLOCK_INTERACTION_RANGE = 4.5;
    private static final double EYE_HEIGHT = 1.62;

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** The open menu, or null when none is open. */
    public AbstractContainerMenu containerMenu;
    /** Messages sent to the player's chat, oldest first. */
    public final List<Component> systemMessages = new ArrayList<>();
    /** Messages shown by displayClientMessage (action bar or chat), oldest first. */
    public final List<Component> displayedMessages = new ArrayList<>();

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        displayedMessages.add(message);
    }

    /** True when the block is within reach (4.5 blocks plus the extra distance) of the player's eyes. */
    public boolean canInteractWithBlock(BlockPos pos, double extraDistance) {
        Vec3 eye = position().add(0, EYE_HEIGHT, 0);
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0);
        double range = BLOCK_INTERACTION_RANGE + extraDistance;
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    /**
     * Uses the main-hand item on the block face hit (the game does this on both sides): the block's own use first,
     * skipped while sneaking with an item in hand; if the block passes, a block item places its block.
     */
    public InteractionResult useItemOn(BlockHitResult hit) {
        ItemStack stack = getMainHandItem();
        if (!isShiftKeyDown() || stack.isEmpty()) {
            InteractionResult result = level().getBlockState(hit.getBlockPos()).useWithoutItem(level(), this, hit);
            if (result != InteractionResult.PASS) {
                return result;
            }
        }
        return stack.getItem() instanceof BlockItem item ? item.place(new BlockPlaceContext(level(), this, hit)) : InteractionResult.PASS;
    }

    public void closeContainer() {
        containerMenu = null;
    }
}
