/*
 * Keeps the creative inventory's scroll position when selectTab is called again for the tab that
 * is already selected, but only while the local player's backpack has at least one grabbing arm.
 * The HEAD hook decides whether to restore and saves the current offset in two per-screen fields.
 * The TAIL hook runs after selectTab's own body, writes the saved offset back and passes it to the
 * item picker menu. The two hooks must run as a pair on the same call.
 */
package uk.co.pelnonia.ftech_equipment.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin {
	@Shadow
	private static CreativeModeTab f_98507_;
	@Shadow
	private float f_98508_;
	@Unique
	private boolean ftech_restoreScroll;
	@Unique
	private float ftech_previousScrollOffs;

	@Inject(method = "selectTab", at = @At("HEAD"))
	private void ftech_captureScrollForLocomotion(CreativeModeTab creativeModeTab, CallbackInfo ci) {
		// Reset on every call, so a flag left over from an earlier selectTab cannot trigger a
		// restore.
		ftech_restoreScroll = false;
		if (!ftech_shouldPreserveCreativeScroll()) {
			return;
		}

		// Only reselecting the current tab is preserved; switching to a different tab leaves
		// scrolling to selectTab.
		if (f_98507_ == creativeModeTab) {
			ftech_restoreScroll = true;
			ftech_previousScrollOffs = f_98508_;
		}
	}

	@Inject(method = "selectTab", at = @At("TAIL"))
	private void ftech_restoreScrollForLocomotion(CreativeModeTab creativeModeTab, CallbackInfo ci) {
		if (!ftech_restoreScroll) {
			return;
		}

		CreativeModeInventoryScreen self = (CreativeModeInventoryScreen) (Object) this;
		// Clamped to 0..1 before use, so a saved 1.2 becomes 1.0 and a saved -0.1 becomes 0.0.
		f_98508_ = Math.max(0.0f, Math.min(1.0f, ftech_previousScrollOffs));
		((CreativeModeInventoryScreen.ItemPickerMenu) self.m_6262_()).m_98642_(f_98508_);
	}

	@Unique
	private static boolean ftech_shouldPreserveCreativeScroll() {
		Minecraft minecraft = Minecraft.m_91087_();
		// With no local player there is nothing to preserve, which also keeps the backpack lookup
		// from receiving null.
		if (minecraft.f_91074_ == null) {
			return false;
		}

		ItemStack backpack = FTechEquipment.getBackpackOnPlayer(minecraft.f_91074_);
		return backpack != null && LocomotionController.countGrabbingArms(backpack) > 0;
	}
}
