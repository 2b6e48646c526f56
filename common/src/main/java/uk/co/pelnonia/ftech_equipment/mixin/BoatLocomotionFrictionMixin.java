/*
 * Replaces one 0.9f constant inside Boat.floatBoat with
 * LocomotionController.BOAT_LOCOMOTION_FRICTION, but only when the boat's m_6688_ entity is a
 * player whose backpack has the locomotion upgrade installed and locomotion switched on.
 */
package uk.co.pelnonia.ftech_equipment.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;

@Mixin(Boat.class)
public class BoatLocomotionFrictionMixin {
	/**
	 * ordinal = 2 counts from zero, so only the third 0.9f literal in floatBoat is replaced and
	 * the other 0.9f uses keep their value.
	 */
	@ModifyConstant(method = "floatBoat", constant = @Constant(floatValue = 0.9f, ordinal = 2))
	private float ftech_modifyAirFriction(float original) {
		Boat self = (Boat) (Object) this;
		if (self.m_6688_() instanceof Player player) {
			ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
			if (backpack != null
					&& BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())
					&& BackpackItem.isLocomotionEnabled(backpack)) {
				return LocomotionController.BOAT_LOCOMOTION_FRICTION;
			}
		}
		// Any other rider, a missing backpack, a missing upgrade or disabled locomotion leaves the
		// constant untouched.
		return original;
	}
}
