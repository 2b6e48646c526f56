// Stand-in for Minecraft's StringRepresentable: a value with a name used in block-state properties.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
