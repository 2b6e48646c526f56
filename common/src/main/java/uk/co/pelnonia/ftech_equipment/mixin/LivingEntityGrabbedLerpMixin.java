/*
 * Takes over the movement of entities that GrabbedEntityTracker tracks as grabbed. lerpTo is
 * cancelled at its start for a grabbed entity, so incoming target positions are dropped. At the
 * start of aiStep, the grab context moves the entity toward its hold position instead. Both hooks
 * act only when the level's f_46443_ flag is true, and both set the shadowed f_20903_ counter to
 * 0.
 */
package uk.co.pelnonia.ftech_equipment.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.ftech_equipment.backpack.GrabbedEntityTracker;

@Mixin(LivingEntity.class)
public abstract class LivingEntityGrabbedLerpMixin {
	@Shadow
	protected int f_20903_;

	@Inject(method = "lerpTo", at = @At("HEAD"), cancellable = true)
	private void ftech_skipLerpForGrabbedEntities(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport, CallbackInfo ci) {
		LivingEntity self = (LivingEntity) (Object) this;
		if (!self.m_9236_().f_46443_) {
			return;
		}

		if (GrabbedEntityTracker.isGrabbed(self)) {
			f_20903_ = 0;
			// Cancelling at HEAD skips the whole vanilla body, including the teleport case.
			ci.cancel();
		}
	}

	@Inject(method = "aiStep", at = @At("HEAD"))
	private void ftech_predictGrabbedPosition(CallbackInfo ci) {
		LivingEntity self = (LivingEntity) (Object) this;
		if (!self.m_9236_().f_46443_) {
			return;
		}

		GrabbedEntityTracker.GrabContext grab = GrabbedEntityTracker.getGrabContext(self);
		// A null context means the entity is not grabbed, so aiStep runs unchanged.
		if (grab == null) {
			return;
		}

		grab.smoothEntityTowardHoldPos(self);

		f_20903_ = 0;
	}
}
