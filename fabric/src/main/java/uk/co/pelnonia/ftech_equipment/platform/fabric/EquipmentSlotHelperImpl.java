/*
 * Fabric implementation of backpack equipment handling, built on the Trinkets API. It finds an
 * equipped backpack among an entity's trinkets, registers a slot predicate that accepts the
 * backpack item, and equips a stack for players.
 */
package uk.co.pelnonia.ftech_equipment.platform.fabric;

import dev.emi.trinkets.api.SlotReference;
import dev.emi.trinkets.api.TrinketComponent;
import dev.emi.trinkets.api.TrinketItem;
import dev.emi.trinkets.api.TrinketsApi;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3545;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@SuppressWarnings("unused") // Some arguments are unused in the Fabric variant
public class EquipmentSlotHelperImpl {
    /**
     * Scans every equipped trinket in order and returns the first stack whose item is any
     * BackpackItem; the passed item is never compared. Returns null when the entity has no trinket
     * component or has no backpack equipped.
     */
    public static @Nullable class_1799 getEquippedBackpack(class_1309 livingEntity, class_1792 backpackItem) {
        Optional<TrinketComponent> trinketComponentOpt = TrinketsApi.getTrinketComponent(livingEntity);
        if(trinketComponentOpt.isEmpty()){
            return null;
        }

        TrinketComponent trinketComponent = trinketComponentOpt.get();

        List<class_3545<SlotReference, class_1799>> allEquipped = trinketComponent.getAllEquipped();

        for(var pair : allEquipped){
            class_1799 stack = pair.method_15441();
            if(stack.method_7909() instanceof BackpackItem){
                return stack;
            }
        }

        return null;
    }

    public static void registerBackpackSlotValidation(class_1792 backpackItem) {
        // Answers TRUE only for stacks of exactly the given item and DEFAULT for everything else,
        // leaving other stacks to the slot's remaining rules.
        TrinketsApi.registerTrinketPredicate(new class_2960("f_tech_equipment", "trinket_validator_identifier"), (stack, ref, entity) -> {
            if(stack.method_7909() == backpackItem){
                return TriState.TRUE;
            }
            return TriState.DEFAULT;
        });
    }

    public static void equipBackpack(class_1309 livingEntity, class_1799 stack) {
        // Only players can be equipped here, and other living entities are ignored silently. The
        // sound plays only when Trinkets reports that the stack was actually equipped.
        if(livingEntity instanceof class_1657 player) {
            boolean equipped = TrinketItem.equipItem(player, stack);
            if (equipped) {
                player.method_5783(class_3417.field_14862, 1.0F, 1.0F);
            }
        }
    }
}
