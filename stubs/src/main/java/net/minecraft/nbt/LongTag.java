// Stand-in for Minecraft's long NBT tag.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    /**
     * Always makes a new tag, unlike Minecraft, which reuses cached tags for values from -128 to
     * 1024.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte getId() { return 4; }

    @Override
    public Number getAsNumber() { return value; }
}
