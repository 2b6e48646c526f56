// Stand-in for Minecraft's Style: colour and formatting of a text component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final @Nullable Integer color;
    private final Set<ChatFormatting> formats;

    private Style(@Nullable Integer color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** The RGB colour, or null when none is set. */
    public @Nullable Integer getColor() { return color; }

    public boolean has(ChatFormatting format) { return formats.contains(format); }

    public Style withColor(int rgb) { return new Style(rgb, formats); }

    public Style withColor(ChatFormatting format) { return new Style(format.getColor(), formats); }

    /**
     * ChatFormatting.RESET is only added to the format set in this stub, unlike Minecraft, where
     * applying it gives Style.EMPTY.
     */
    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return withColor(format);
        Set<ChatFormatting> set = EnumSet.noneOf(ChatFormatting.class);
        set.addAll(formats);
        set.add(format);
        return new Style(color, set);
    }

    @Override
    public boolean equals(Object o) { return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.formats.equals(formats); }

    @Override
    public int hashCode() { return java.util.Objects.hash(color, formats); }
}
