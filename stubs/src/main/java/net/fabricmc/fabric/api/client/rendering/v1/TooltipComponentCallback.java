// Stand-in for Fabric API's TooltipComponentCallback: turns tooltip data into a drawable component (ClientTooltipComponentMixin).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface TooltipComponentCallback {
    Event<TooltipComponentCallback> EVENT = EventFactory.createArrayBacked(TooltipComponentCallback.class, hs -> data -> {
        for (TooltipComponentCallback h : hs) {
            ClientTooltipComponent c = h.getComponent(data);
            if (c != null) return c;
        }
        return null;
    });

    @Nullable ClientTooltipComponent getComponent(TooltipComponent data);
}
