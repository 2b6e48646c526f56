/*
 * Replaces the background of any tooltip that holds a backpack tooltip component with a
 * custom-coloured one. Just before renderTooltipInternal calls drawManaged, captureLocals copies
 * the tooltip's component list, size and top-left corner into fields. modifyColors then reads
 * those fields to choose the runnable passed to that same call, so the two hooks share state per
 * drawn tooltip.
 */
package uk.co.pelnonia.ftech_equipment.fabric.mixin;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.joml.Vector2ic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

import uk.co.pelnonia.ftech_equipment.backpack.inventory.ClientBackpackTooltip;
import uk.co.pelnonia.ftech_equipment.fabric.client.render.FTechEquipmentTooltipRenderUtil;

@Mixin(class_332.class)
public class GuiGraphicsMixin {
    private List<class_5684> componentList;

    private int tooltipWidth;
    private int tooltipHeight;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsMixin(){
        // Starts with an empty list so that modifyColors finds no backpack component before any
        // tooltip has been captured.
        componentList = List.of();
        tooltipWidth = 0;
        tooltipHeight = 0;
        tooltipX = 0;
        tooltipY = 0;
    }

    /**
     * CAPTURE_FAILHARD makes the injection fail outright if the method's locals stop matching this
     * parameter list, instead of running with wrong values.
     */
    @Inject(method = "renderTooltipInternal", locals = LocalCapture.CAPTURE_FAILHARD, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawManaged(Ljava/lang/Runnable;)V"))
    private void captureLocals(class_327 font, List<class_5684> tooltipComponentList, int x, int y, class_8000 clientTooltipPositioner, CallbackInfo ci, int width, int height, int finalWidth, int finalHeight, Vector2ic position, int left, int top) {
        componentList = tooltipComponentList;
        tooltipWidth = width;
        tooltipHeight = height;
        tooltipX = left;
        tooltipY = top;
    }

    @ModifyArg(method = "renderTooltipInternal", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawManaged(Ljava/lang/Runnable;)V"))
    private Runnable modifyColors(Runnable runnable){
        // The replacement never calls the original runnable, so backpack tooltips get only the
        // custom background. Every other tooltip keeps the original runnable unchanged.
        return componentList.stream().anyMatch(clientTooltipComponent -> clientTooltipComponent instanceof ClientBackpackTooltip) ?
            () -> FTechEquipmentTooltipRenderUtil.renderTooltipBackground((class_332)(Object) this, tooltipX, tooltipY, tooltipWidth, tooltipHeight, 400, 0xf051577e, 0xf051577e, 0xf06f7ac2, 0xf0414874) :
            runnable;
    }
}
