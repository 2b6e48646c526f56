// Stand-in for Fabric API's tooltip mixin into ClientTooltipComponent.create: TooltipComponentCallback turns mod data into components.
package net.fabricmc.fabric.mixin;

import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientTooltipComponent.class)
public interface ClientTooltipComponentMixin {
    @Inject(method = "create(Lnet/minecraft/world/inventory/tooltip/TooltipComponent;)Lnet/minecraft/client/gui/screens/inventory/tooltip/ClientTooltipComponent;",
            at = @At("HEAD"), cancellable = true)
    private static void fabric$convert(TooltipComponent data, CallbackInfoReturnable<ClientTooltipComponent> cir) {
        ClientTooltipComponent c = TooltipComponentCallback.EVENT.invoker().getComponent(data);
        if (c != null) cir.setReturnValue(c);
    }
}
