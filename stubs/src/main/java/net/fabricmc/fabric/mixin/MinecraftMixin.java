// Stand-in for Fabric API's client lifecycle mixin into Minecraft: END_CLIENT_TICK at the end of each client tick.
package net.fabricmc.fabric.mixin;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void fabric$endTick(CallbackInfo ci) { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick((Minecraft) (Object) this); }
}
