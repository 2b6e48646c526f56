/*
 * Raises the value returned by Player.getDestroySpeed while the player's backpack has at least one
 * grabbing arm. It runs at RETURN and reads the computed speed. That speed is multiplied by 5 when
 * m_20096_ is false, and by another 5 when the player is in f_13131_ fluid and
 * EnchantmentHelper.m_44934_ is false.
 */
package uk.co.pelnonia.ftech_equipment.mixin;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;

@Mixin(Player.class)
public class PlayerDestroySpeedLocomotionMixin {
	@Inject(method = "getDestroySpeed", at = @At("RETURN"), cancellable = true)
	private void ftech_restoreMiningSpeedDuringLocomotion(BlockState state, CallbackInfoReturnable<Float> cir) {
		Player self = (Player) (Object) this;
		ItemStack backpack = FTechEquipment.getBackpackOnPlayer(self);
		if (backpack == null || backpack.m_41619_()) {
			return;
		}

		int numberOfGrabbingArms = LocomotionController.countGrabbingArms(backpack);
		if (numberOfGrabbingArms < 1) {
			return;
		}

		float original = cir.getReturnValue();
		// Zero or negative results are returned unchanged.
		if (original <= 0.0F) {
			return;
		}

		// Undo the vanilla slowdowns for mining while airborne or underwater
		float multiplier = 1.0F;
		if (!self.m_20096_()) {
			multiplier *= 5.0F;
		}
		if (self.m_204029_(FluidTags.f_13131_) && !EnchantmentHelper.m_44934_(self)) {
			multiplier *= 5.0F;
		}

		// Example: 0.4 with both conditions gives 0.4 * 25 = 10.0. With neither condition the
		// multiplier stays 1 and the return value is not touched.
		if (multiplier > 1.0F) {
			cir.setReturnValue(original * multiplier);
		}
	}
}
