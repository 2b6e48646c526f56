// Stand-in for Forge's ClientTooltipComponentManager: the mods' tooltip component factories by data class (consulted by ClientTooltipComponent.create, see net.minecraftforge.mixin.ClientTooltipComponentMixin).
package net.minecraftforge.client.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public final class ClientTooltipComponentManager {
    private static final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> FACTORIES = new ConcurrentHashMap<>();

    private ClientTooltipComponentManager() {
    }

    /**
     * Registration stays open at any time here; Forge's manager fixes its factory map once the
     * registration event has run.
     */
    @SuppressWarnings("unchecked")
    public static <T extends TooltipComponent> void register(Class<T> type, Function<? super T, ? extends ClientTooltipComponent> factory) {
        FACTORIES.put(type, data -> factory.apply((T) data));
    }

    public static ClientTooltipComponent createClientTooltipComponent(TooltipComponent data) {
        Function<TooltipComponent, ClientTooltipComponent> factory = FACTORIES.get(data.getClass());
        return factory == null ? null : factory.apply(data);
    }
}
