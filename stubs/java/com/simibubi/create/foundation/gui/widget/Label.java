// Stand-in for Create's Label: a line of text in a screen.
package com.simibubi.create.foundation.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class Label extends AbstractWidget {
    public Component text;
    protected boolean hasShadow;

    public Label(int x, int y, Component text) {
        super(x, y, 16, 16, text);
        this.text = text;
    }

    public Label withShadow() {
        hasShadow = true;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(Minecraft.getInstance().font, text, getX(), getY(), 0xFFFFFF, hasShadow);
    }
}
