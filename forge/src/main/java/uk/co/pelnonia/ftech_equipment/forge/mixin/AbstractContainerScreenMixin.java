/*
 * Shakes and red-tints a slot in a backpack inventory screen, and adds a red tooltip line to it,
 * when that slot's index plus 10 or plus 100 equals the menu's upgrade-already-installed animation
 * state. The render handler runs right after the slot's pose is pushed, and the cleanup handler
 * runs just before it is popped, so the transform and tint stay inside one slot's drawing.
 */
package uk.co.pelnonia.ftech_equipment.forge.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;

@Mixin(AbstractContainerScreen.class)
public class AbstractContainerScreenMixin {
    /**
     * Shadowed from the target class so the tooltip handler can read the hovered slot's f_40219_.
     */
    @Shadow @Nullable protected Slot f_97734_;

    @Inject(method = "renderSlot", at = @At(value = "INVOKE", shift = At.Shift.AFTER, target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V"))
    private void upgradeAlreadyInstalledAnimationEnable(GuiGraphics guiGraphics, Slot slot, CallbackInfo ci) {
        // A state of 13 matches slot 3 through the minus-10 test, and a state of 105 matches slot
        // 5 through the minus-100 test.
        if (
            (AbstractContainerScreen) (Object) this instanceof BackpackInventoryScreen screen
            && (
                screen.m_6262_().getUpgradeAlreadyInstalledAnimationState() - 10 == slot.f_40219_ ||
                screen.m_6262_().getUpgradeAlreadyInstalledAnimationState() - 100 == slot.f_40219_
            )
        ) {
            // For example, a tick count of 20 with m_91297_ returning 0.5 gives (20 - 0.5) / 20 =
            // 0.975.
            float multiplier = (screen.getUpgradeAlreadyInstalledAnimationTickCount() - Minecraft.m_91087_().m_91297_()) / 20f;
            float x = screen.getRandom().nextFloat(-1, 1);
            float y = screen.getRandom().nextFloat(-1, 1);
            // Green and blue both drop by the multiplier, so the slot turns red, and fully red at
            // a multiplier of 1.
            RenderSystem.setShaderColor(1.0F, 1.0F - multiplier, 1.0F - multiplier, 1.0F);
            // Each frame draws a new random offset between -multiplier and +multiplier on X and Y,
            // which makes the slot shake.
            guiGraphics.m_280168_().m_252880_(x * multiplier, y * multiplier, 232);
        }
    }

    @Inject(method = "renderSlot", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V"))
    private void upgradeAlreadyInstalledAnimationDisable(GuiGraphics guiGraphics, Slot slot, CallbackInfo ci) {
        // Runs for every slot, so a tint set for a matching slot does not carry over to the slots
        // drawn after it.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    @Inject(method = "getTooltipFromContainerItem", at = @At(value = "RETURN"), cancellable = true)
    private void upgradeAlreadyInstalledTooltip(ItemStack itemStack, CallbackInfoReturnable<List<Component>> cir) {
        if (
            (AbstractContainerScreen) (Object) this instanceof BackpackInventoryScreen screen
            && (
                screen.m_6262_().getUpgradeAlreadyInstalledAnimationState() - 10 == f_97734_.f_40219_ ||
                screen.m_6262_().getUpgradeAlreadyInstalledAnimationState() - 100 == f_97734_.f_40219_
            )
        ) {
            // Appends to the list the target method already built, then returns that same list.
            List<Component> list = cir.getReturnValue();
            list.add(Component.m_237113_("This upgrade is already installed").m_130938_(s -> s.m_178520_(0xFF0000)));
            cir.setReturnValue(list);
        }
    }
}
