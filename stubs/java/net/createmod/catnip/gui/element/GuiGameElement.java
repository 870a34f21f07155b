// Stand-in for Catnip's GuiGameElement: draws an item in a GUI; here it only keeps the item and scale.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class GuiGameElement {
    private GuiGameElement() {
    }

    public static GuiRenderBuilder of(ItemStack stack) {
        return new GuiRenderBuilder(stack);
    }

    public static class GuiRenderBuilder {
        public final ItemStack stack;
        public double scale = 1;

        GuiRenderBuilder(ItemStack stack) {
            this.stack = stack;
        }

        public GuiRenderBuilder scale(double scale) {
            this.scale = scale;
            return this;
        }

        /** Drawing is not modelled. */
        public void render(GuiGraphics graphics, int x, int y) {
        }
    }
}
