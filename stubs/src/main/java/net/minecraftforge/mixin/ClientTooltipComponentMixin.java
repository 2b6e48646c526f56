// Forge stand-in's mixin into ClientTooltipComponent.create (Forge patches it so): mod tooltip data becomes the component its registered factory makes.
package net.minecraftforge.mixin;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraftforge.client.gui.ClientTooltipComponentManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientTooltipComponent.class)
public interface ClientTooltipComponentMixin {
    @Inject(method = "create(Lnet/minecraft/world/inventory/tooltip/TooltipComponent;)Lnet/minecraft/client/gui/screens/inventory/tooltip/ClientTooltipComponent;",
            at = @At("HEAD"), cancellable = true)
    private static void forge$create(TooltipComponent data, CallbackInfoReturnable<ClientTooltipComponent> cir) {
        // Asks the mod factories before vanilla's bundle tooltip case; Forge's patched create asks
        // them only after that case.
        ClientTooltipComponent c = ClientTooltipComponentManager.createClientTooltipComponent(data);
        if (c != null) cir.setReturnValue(c);
    }
}
