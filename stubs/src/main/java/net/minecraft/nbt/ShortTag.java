// Stand-in for Minecraft's short NBT tag.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * Always makes a new tag, unlike Minecraft, which reuses cached tags for values from -128 to
     * 1024.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override
    public byte getId() { return 2; }

    @Override
    public Number getAsNumber() { return value; }
}
