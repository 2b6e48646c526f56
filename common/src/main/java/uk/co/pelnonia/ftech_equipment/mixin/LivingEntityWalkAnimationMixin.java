/*
 * After each walk-animation update, damps the walk animation of a living entity whose backpack has
 * at least one grabbing arm. It scales the value read through m_267731_ to one fifth and writes it
 * back through m_267771_.
 */
package uk.co.pelnonia.ftech_equipment.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;

@Mixin(LivingEntity.class)
public class LivingEntityWalkAnimationMixin {
	@Inject(method = "updateWalkAnimation", at = @At("TAIL"))
	private void ftech_suppressWalkAnimation(float speed, CallbackInfo ci) {
		LivingEntity self = (LivingEntity) (Object) this;
		ItemStack backpack = FTechEquipment.getBackpackOnPlayer(self);
		if (backpack != null && LocomotionController.countGrabbingArms(backpack) >= 1) {
			// Example: 0.5 becomes 0.1. Because this runs at TAIL, it acts on whatever
			// updateWalkAnimation has just set.
			self.f_267362_.m_267771_(self.f_267362_.m_267731_() * 0.2F);
		}
	}
}
