package uk.co.pelnonia.ftech_equipment.platform;

import dev.architectury.injectables.annotations.ExpectPlatform;
import dev.architectury.injectables.annotations.ExpectPlatform$Transformed;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.platform.forge.EquipmentSlotHelperImpl;

public class EquipmentSlotHelper {

    /**
     * Returns the ItemStack equipped in whatever "backpack" slot this mod uses,
     * or null if nothing is equipped.
     */
    @ExpectPlatform
    @Nullable
    @ExpectPlatform$Transformed
    public static ItemStack getEquippedBackpack(LivingEntity player, Item backpackItem) {
        // Delegates to the Forge helper, which matches any stack whose item is a BackpackItem.
        return EquipmentSlotHelperImpl.getEquippedBackpack(player, backpackItem);
    }

    /**
     * Relies on getEquippedBackpack returning null, not an empty stack, when no matching slot is
     * found.
     */
    public static boolean hasBackpackEquipped(LivingEntity player, Item backpackItem) {
        return getEquippedBackpack(player, backpackItem) != null;
    }

    /**
     * Register slot-validation rules for the backpack slot.
     */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void registerBackpackSlotValidation(Item backpackItem) {
        EquipmentSlotHelperImpl.registerBackpackSlotValidation(backpackItem);
    }

    /** Put a backpack stack into the backpack slot. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void equipBackpack(LivingEntity player, ItemStack backpack) {
        EquipmentSlotHelperImpl.equipBackpack(player, backpack);
    }
}
