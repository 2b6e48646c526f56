// Stand-in for Minecraft's Bootstrap: initialises the vanilla content classes so their entries are registered
// in BuiltInRegistries before mods register theirs.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;

public class Bootstrap {
    private static volatile boolean isBootstrapped;

    public static void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        // Only loads these classes; Minecraft's bootstrap also freezes the built-in registries and
        // sets up dispenser behaviour, among other steps.
        for (Class<?> c : new Class<?>[] {SoundEvents.class, Fluids.class, Blocks.class, Items.class, Enchantments.class,
                ParticleTypes.class, EntityType.class, BlockEntityType.class, MenuType.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
