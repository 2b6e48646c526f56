// Stand-in for Minecraft's Enchantments: the vanilla enchantments in use, under their vanilla ids.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Only these six enchantments are registered in this stub, whereas Minecraft's Enchantments
 * registers every vanilla enchantment.
 */
public final class Enchantments {
    public static final Enchantment FROST_WALKER = register("frost_walker", new Enchantment(2, EquipmentSlot.FEET));
    public static final Enchantment AQUA_AFFINITY = register("aqua_affinity", new Enchantment(1, EquipmentSlot.HEAD));
    public static final Enchantment BLOCK_EFFICIENCY = register("efficiency", new Enchantment(5, EquipmentSlot.MAINHAND));
    public static final Enchantment SILK_TOUCH = register("silk_touch", new Enchantment(1, EquipmentSlot.MAINHAND));
    public static final Enchantment UNBREAKING = register("unbreaking", new Enchantment(3, EquipmentSlot.values()));
    public static final Enchantment BLOCK_FORTUNE = register("fortune", new Enchantment(3, EquipmentSlot.MAINHAND));

    private static Enchantment register(String id, Enchantment e) { return Registry.register(BuiltInRegistries.ENCHANTMENT, new ResourceLocation(id), e); }
}
