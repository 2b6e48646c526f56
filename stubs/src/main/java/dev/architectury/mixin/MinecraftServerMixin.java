// Architectury stand-in's mixin into MinecraftServer: TickEvent.SERVER_POST after each tick, LifecycleEvent.SERVER_STOPPING when stopping.
package dev.architectury.mixin;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import net.minecraft.server.MinecraftServer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
abstract class MinecraftServerMixin {
    @Inject(method = "tickServer", at = @At("TAIL"))
    private void architectury$serverPost(CallbackInfo ci) {
        TickEvent.SERVER_POST.invoker().tick((MinecraftServer) (Object) this);
    }

    @Inject(method = "stopServer", at = @At("HEAD"))
    private void architectury$stopping(CallbackInfo ci) {
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged((MinecraftServer) (Object) this);
    }
}
