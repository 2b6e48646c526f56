// Stand-in for Minecraft's Component: chat/GUI text, literal or translated through the language file.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

public interface Component {
    /** The text as shown, with translations resolved and siblings appended. */
    String getString();

    Style getStyle();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static Component nullToEmpty(@Nullable String text) { return literal(text == null ? "" : text); }

    static Component empty() { return literal(""); }
}
