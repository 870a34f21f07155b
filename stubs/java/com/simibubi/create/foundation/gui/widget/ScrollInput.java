// Stand-in for Create's ScrollInput: an integer in [min, max) changed by scrolling; onChanged passes it to the callback.
package com.simibubi.create.foundation.gui.widget;

import java.util.function.Consumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class ScrollInput extends AbstractWidget {
    protected int state;
    protected int min;
    protected int max = 1;
    protected int shiftStep = 5;
    protected Component title = Component.literal("");
    protected Consumer<Integer> onScroll;

    public ScrollInput(int x, int y, int width, int height) {
        super(x, y, width, height, Component.literal(""));
    }

    public ScrollInput titled(Component title) {
        this.title = title;
        return this;
    }

    public ScrollInput withShiftStep(int step) {
        this.shiftStep = step;
        return this;
    }

    /** Allowed values are min to max - 1. */
    public ScrollInput withRange(int min, int max) {
        this.min = min;
        this.max = max;
        return setState(state);
    }

    public ScrollInput calling(Consumer<Integer> callback) {
        this.onScroll = callback;
        return this;
    }

    /** Sets the value (kept in range) without calling the callback. */
    public ScrollInput setState(int state) {
        this.state = Math.max(min, Math.min(max - 1, state));
        return this;
    }

    public void onChanged() {
        if (onScroll != null) {
            onScroll.accept(state);
        }
    }

    /** One step per scroll notch; a change calls onChanged. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!active || !visible || scrollY == 0) {
            return false;
        }
        int prior = state;
        // Always one step here; Create's moves shiftStep per notch while Shift is held, so
        // shiftStep is kept but never used in this stub.
        setState(state + (scrollY > 0 ? 1 : -1));
        if (state != prior) {
            onChanged();
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
