// Stand-in for Create's IconButton: an 18x18 button showing an icon; a click runs its callback.
package com.simibubi.create.foundation.gui.widget;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class IconButton extends AbstractWidget {
    protected ScreenElement icon;
    protected Component toolTip;
    private Runnable callback;

    public IconButton(int x, int y, ScreenElement icon) {
        super(x, y, 18, 18, Component.literal(""));
        this.icon = icon;
    }

    public IconButton withCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public void setIcon(ScreenElement icon) {
        this.icon = icon;
    }

    public void setToolTip(Component text) {
        this.toolTip = text;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws only the icon here; Create's first draws the button frame, which changes when
        // hovered, pressed or inactive.
        icon.render(graphics, getX() + 1, getY() + 1);
    }
}
