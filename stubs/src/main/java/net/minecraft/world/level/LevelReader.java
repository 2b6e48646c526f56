// Stand-in for Minecraft's LevelReader: read access to a level (blocks, light, side).
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
    boolean isClientSide();
}
