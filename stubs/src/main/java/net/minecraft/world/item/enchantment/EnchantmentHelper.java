// Stand-in for Minecraft's EnchantmentHelper: reads and writes the "Enchantments" list of an item ([{id, lvl}]) and
// finds enchantment levels on an entity's equipment.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class EnchantmentHelper {
    public static CompoundTag storeEnchantment(@Nullable ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(id));
        tag.putShort("lvl", (short) level);
        return tag;
    }

    public static @Nullable ResourceLocation getEnchantmentId(Enchantment e) { return BuiltInRegistries.ENCHANTMENT.getKey(e); }
    public static @Nullable ResourceLocation getEnchantmentId(CompoundTag tag) { return ResourceLocation.tryParse(tag.getString("id")); }
    public static int getEnchantmentLevel(CompoundTag tag) { return Mth.clamp(tag.getInt("lvl"), 0, 255); }

    public static int getItemEnchantmentLevel(Enchantment e, ItemStack stack) {
        Integer level = getEnchantments(stack).get(e);
        return level == null ? 0 : level;
    }

    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        for (Tag t : stack.getEnchantmentTags()) {
            CompoundTag c = (CompoundTag) t;
            Enchantment e = BuiltInRegistries.ENCHANTMENT.get(getEnchantmentId(c));
            // A repeated id keeps its first level here, where the game's getEnchantments keeps the
            // last one (its getItemEnchantmentLevel does take the first).
            if (e != null) map.putIfAbsent(e, getEnchantmentLevel(c));
        }
        return map;
    }

    /** The highest level of the enchantment on the items in the slots it acts from. */
    public static int getEnchantmentLevel(Enchantment e, LivingEntity entity) {
        return e.getSlotItems(entity).values().stream().mapToInt(s -> getItemEnchantmentLevel(e, s)).max().orElse(0);
    }

    public static int getBlockEfficiency(LivingEntity entity) { return getEnchantmentLevel(Enchantments.BLOCK_EFFICIENCY, entity); }

    public static boolean hasAquaAffinity(LivingEntity entity) { return getEnchantmentLevel(Enchantments.AQUA_AFFINITY, entity) > 0; }
}
