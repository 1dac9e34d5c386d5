package net.minecraft.network.chat;

/**
 * Stand-in for Minecraft's chat text: literal or translatable text with appended parts.
 */
public interface Component {
    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /**
     * The text as a player reads it: translation keys resolved, arguments filled in.
     */
    String getString();

    MutableComponent copy();
}
