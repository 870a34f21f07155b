// Stand-in for Create's SelectionScrollInput: a ScrollInput over a list of options; the value is the option index.
package com.simibubi.create.foundation.gui.widget;

import java.util.List;
import net.minecraft.network.chat.Component;

public class SelectionScrollInput extends ScrollInput {
    protected List<Component> options = List.of();

    public SelectionScrollInput(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public SelectionScrollInput forOptions(List<? extends Component> options) {
        this.options = List.copyOf(options);
        withRange(0, this.options.size());
        return this;
    }

    /** Shows the selected option, then calls the callback. */
    @Override
    public void onChanged() {
        if (state < options.size()) {
            setMessage(options.get(state));
        }
        super.onChanged();
    }
}
