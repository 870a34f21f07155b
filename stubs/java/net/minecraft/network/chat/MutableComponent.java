// Stand-in for Minecraft's MutableComponent: a literal or translatable text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** Styles only change how text is drawn, so they are not kept. */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    /** Not kept either (see above). */
    public MutableComponent withStyle(UnaryOperator<Style> styleUpdater) {
        return this;
    }

    /** Literal text as is; a translatable as "key" or "key[arg1, arg2]". */
    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (key == null) {
            sb.append(text);
        } else {
            sb.append(key);
            if (args.length > 0) {
                sb.append('[');
                for (int i = 0; i < args.length; i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
                }
                sb.append(']');
            }
        }
        for (Component sibling : siblings) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
