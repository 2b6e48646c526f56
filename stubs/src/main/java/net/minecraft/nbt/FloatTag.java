// Stand-in for Minecraft's float NBT tag.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /**
     * Always makes a new tag, unlike Minecraft, which hands back one shared zero tag for 0.0F.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public byte getId() { return 5; }

    @Override
    public Number getAsNumber() { return value; }
}
