// Stand-in for Minecraft's Enchantment: an enchantment type with its maximum level and the equipment slots it acts from.
package net.minecraft.world.item.enchantment;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final int maxLevel;
    private final EquipmentSlot[] slots;

    public Enchantment(int maxLevel, EquipmentSlot... slots) {
        this.maxLevel = maxLevel;
        this.slots = slots;
    }

    public String getDescriptionId() { return BuiltInRegistries.ENCHANTMENT.getKey(this).toLanguageKey("enchantment"); }

    /**
     * Names are always grey here, where the game shows curse enchantments in red.
     */
    public Component getFullname(int level) {
        MutableComponent name = Component.translatable(getDescriptionId()).withStyle(ChatFormatting.GRAY);
        return level == 1 && maxLevel == 1 ? name : name.append(" ").append(Component.translatable("enchantment.level." + level));
    }

    public Map<EquipmentSlot, ItemStack> getSlotItems(LivingEntity entity) {
        Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
        for (EquipmentSlot slot : slots) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!stack.isEmpty()) items.put(slot, stack);
        }
        return items;
    }
}
