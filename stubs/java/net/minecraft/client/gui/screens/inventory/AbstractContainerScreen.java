// Stand-in for Minecraft's AbstractContainerScreen: a screen showing a container menu in a centred window of
// imageWidth x imageHeight at (leftPos, topPos). A click on a slot is the menu's click, on the client and the server.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelY = imageHeight - 94;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** A click on a widget as on any screen; else on a 16x16 slot: the menu's click, here and (as a packet) on the server. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (x >= 0 && x < 16 && y >= 0 && y < 16) {
                int containerId = menu.containerId;
                // Minecraft sends the click through the game mode with a click type (pickup, quick
                // move, throw and others). This stub always does a plain menu click on both sides.
                // It ignores shift, and a click outside the window does nothing here instead of
                // throwing the carried stack.
                menu.clicked(slot.index, button, minecraft.player);
                PacketDistributor.toServer(player -> {
                    if (player.containerMenu != null && player.containerMenu.containerId == containerId) {
                        player.containerMenu.clicked(slot.index, button, player);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /** Escape: the player closes the menu (and so this screen). */
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
    }

    /** Closing the screen closes its menu for the client's player. */
    @Override
    public void removed() {
        if (minecraft.player != null) {
            menu.removed(minecraft.player);
        }
    }
}
