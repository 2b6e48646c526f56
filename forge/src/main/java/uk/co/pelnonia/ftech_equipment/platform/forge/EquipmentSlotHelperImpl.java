/*
 * Implements the Curios-backed backpack slot. Lookup searches the entity's Curios inventory for
 * any BackpackItem stack. Equipping first uses that lookup to refuse a second backpack, then
 * writes the stack into the first "back" slot.
 */
package uk.co.pelnonia.ftech_equipment.platform.forge;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/**
 * Forge implementation: backs the "backpack" slot with Curios.
 */
public class EquipmentSlotHelperImpl {

    @Nullable
    public static ItemStack getEquippedBackpack(LivingEntity player, Item backpackItem) {
        // The predicate matches any BackpackItem, so the backpackItem argument plays no part in
        // the search. An entity without a Curios inventory yields an empty list.
        List<SlotResult> results = CuriosApi.getCuriosInventory(player)
                .map((ICuriosItemHandler handler) -> handler.findCurios(
                        stack -> stack.m_41720_() instanceof BackpackItem))
                .orElse(List.of());
        if (results.isEmpty()) return null;
        // When several backpacks are worn, the first result is returned.
        return results.get(0).stack();
    }

    public static void registerBackpackSlotValidation(Item backpackItem) {
    }

    /** Wears the stack in the Curios back slot when no backpack is worn yet; the used stack is emptied. */
    public static void equipBackpack(LivingEntity player, ItemStack backpack) {
        if (getEquippedBackpack(player, backpack.m_41720_()) != null) return;
        // With no Curios inventory, the map yields false, nothing is written and the caller's
        // stack keeps its count.
        if (CuriosApi.getCuriosInventory(player).map(handler -> {
            // Index 0 of the "back" slot type is overwritten without checking what it holds.
            handler.setEquippedCurio("back", 0, backpack.m_41777_());
            return true;
        }).orElse(false)) {
            backpack.m_41764_(0);
        }
    }
}
