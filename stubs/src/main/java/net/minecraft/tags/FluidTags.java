// Stand-in for Minecraft's FluidTags: the vanilla water and lava fluid tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.create(Registries.FLUID, new ResourceLocation("water"));
    public static final TagKey<Fluid> LAVA = TagKey.create(Registries.FLUID, new ResourceLocation("lava"));
}
