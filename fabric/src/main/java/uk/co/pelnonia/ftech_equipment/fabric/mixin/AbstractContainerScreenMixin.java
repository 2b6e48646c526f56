/*
 * Adds a warning effect to backpack screen slots that the menu's already-installed animation state
 * points at. While renderSlot draws such a slot, the slot is tinted red and jittered, and its
 * tooltip gains a red line. A slot matches when the state minus 10 or minus 100 equals the slot's
 * index, so states 13 and 103 both flag slot 3. The enable hook runs right after renderSlot pushes
 * the pose, and the disable hook runs right before it pops. The pop therefore undoes the
 * translation, and the disable hook resets the colour.
 */
package uk.co.pelnonia.ftech_equipment.fabric.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BackpackInventoryScreen;

@Mixin(class_465.class)
public class AbstractContainerScreenMixin {

    /**
     * Hovered slot shadowed from the target screen. The tooltip hook compares its index with the
     * animation state to decide whether the item under the cursor is the flagged one.
     */
    @Shadow
    @Nullable
    protected class_1735 field_2787;

    @Inject(
            method = "renderSlot",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V", shift = At.Shift.AFTER)
    )
    private void upgradeAlreadyInstalledAnimationEnable(class_332 guiGraphics, class_1735 slot, CallbackInfo ci) {
        if(
                (class_465)(Object) this instanceof BackpackInventoryScreen screen &&
                (
                    screen.method_17577().getUpgradeAlreadyInstalledAnimationState() - 10 == slot.field_7874 ||
                    screen.method_17577().getUpgradeAlreadyInstalledAnimationState() - 100 == slot.field_7874
                )
        ) {
            // Strength is the screen's animation tick count minus the client's per-frame value,
            // divided by 20. For example, a count of 10 with 0 subtracted gives 0.5. Green and
            // blue then drop to 0.5, and the slot shifts by up to half a unit each way.
            float multiplier = (screen.getUpgradeAlreadyInstalledAnimationTickCount() - class_310.method_1551().method_1534()) / 20.0f;
            float x = screen.getRandom().nextFloat(-1.0f, 1.0f);
            float y = screen.getRandom().nextFloat(-1.0f, 1.0f);
            RenderSystem.setShaderColor(1.0f, 1.0f - multiplier, 1.0f - multiplier, 1.0f);
            guiGraphics.method_51448().method_46416(x * multiplier, y * multiplier, 232.0f);
        }
    }

    @Inject(
            method = "renderSlot",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V")
    )
    private void upgradeAlreadyInstalledAnimationDisable(class_332 guiGraphics, class_1735 slot, CallbackInfo ci) {
        // Runs for every slot, flagged or not, so a tint set for one slot never carries over to
        // later slots or other drawing.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }


    @Inject(method = "getTooltipFromContainerItem", at = @At(value = "RETURN"), cancellable = true)
    private void upgradeAlreadyInstalledTooltip(class_1799 itemStack, CallbackInfoReturnable<List<class_2561>> callbackInfoReturnable){
        if(
                (class_465)(Object) this instanceof BackpackInventoryScreen screen &&
                (
                    screen.method_17577().getUpgradeAlreadyInstalledAnimationState() - 10 == this.field_2787.field_7874 ||
                    screen.method_17577().getUpgradeAlreadyInstalledAnimationState() - 100 == this.field_2787.field_7874
                )
        ) {
            List<class_2561> list = callbackInfoReturnable.getReturnValue();
            list.add(class_2561.method_43470("This upgrade is already installed").method_27694(style -> style.method_36139(0xFF0000)));
            // Appends to the list the original method already built and hands that same list back
            // as the result.
            callbackInfoReturnable.setReturnValue(list);
        }
    }
}
