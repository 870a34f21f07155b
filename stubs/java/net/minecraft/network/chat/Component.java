// Stand-in for Minecraft's Component: chat text. No language file is loaded, so a translatable shows its key (and args).
package net.minecraft.network.chat;

public interface Component {
    /** The plain text of this component and everything appended to it. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent translatableEscape(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
