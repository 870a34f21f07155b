// Stand-in for Create's NoShadowFontWrapper: a font that draws like the wrapped one but without shadows.
package com.simibubi.create.content.trains.station;

import net.minecraft.client.gui.Font;

/**
 * Only width is passed to the wrapped font in this stub; Create's also draws through it with
 * shadows turned off.
 */
public class NoShadowFontWrapper extends Font {
    private final Font wrapped;

    public NoShadowFontWrapper(Font wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int width(String text) {
        return wrapped.width(text);
    }
}
