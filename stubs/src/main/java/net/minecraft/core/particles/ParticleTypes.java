// Stand-in for Minecraft's ParticleTypes: the vanilla particles in use, under their vanilla ids.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType DRAGON_BREATH = register("dragon_breath", new SimpleParticleType());
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", new SimpleParticleType());

    private static SimpleParticleType register(String id, SimpleParticleType type) { return Registry.register(BuiltInRegistries.PARTICLE_TYPE, new ResourceLocation(id), type); }
}
