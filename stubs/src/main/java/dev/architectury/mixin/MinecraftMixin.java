// Architectury stand-in's mixin into the Minecraft client: fires ClientTickEvent.CLIENT_POST at the end of each client tick.
package dev.architectury.mixin;

import dev.architectury.event.events.client.ClientTickEvent;
import net.minecraft.client.Minecraft;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
abstract class MinecraftMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void architectury$clientPost(CallbackInfo ci) {
        ClientTickEvent.CLIENT_POST.invoker().tick((Minecraft) (Object) this);
    }
}
