// Stand-in for Minecraft's Fluids: empty, water and lava (source and flowing), under their vanilla ids.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Unlike Minecraft's fluids, these have no state properties such as falling or level and no tick
 * logic, so they never spread.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", false, () -> Blocks.AIR);
    public static final Fluid FLOWING_WATER = register("flowing_water", false, () -> Blocks.WATER);
    public static final Fluid WATER = register("water", true, () -> Blocks.WATER);
    public static final Fluid FLOWING_LAVA = register("flowing_lava", false, () -> Blocks.LAVA);
    public static final Fluid LAVA = register("lava", true, () -> Blocks.LAVA);

    private static Fluid register(String id, boolean source, Supplier<Block> block) {
        return Registry.register(BuiltInRegistries.FLUID, new ResourceLocation(id), new Fluid(source, block));
    }
}
