// Architectury stand-in's mixin into the client MouseHandler: fires ClientRawInputEvent.MOUSE_SCROLLED for in-game scrolls and drops the scroll when a listener interrupts.
package dev.architectury.mixin;

import dev.architectury.event.events.client.ClientRawInputEvent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {
    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void architectury$mouseScrolled(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (minecraft.screen != null || minecraft.player == null) return;
        if (ClientRawInputEvent.MOUSE_SCROLLED.invoker().mouseScrolled(minecraft, yOffset).interruptsFurtherEvaluation()) ci.cancel();
    }
}
