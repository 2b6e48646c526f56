// Stand-in for Trinkets' TrinketRendererRegistry: the renderer of each trinket item.
package dev.emi.trinkets.api.client;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.item.Item;

public final class TrinketRendererRegistry {
    private static final Map<Item, TrinketRenderer> RENDERERS = new HashMap<>();

    private TrinketRendererRegistry() {}

    public static void registerRenderer(Item item, TrinketRenderer renderer) { RENDERERS.put(item, renderer); }

    public static Optional<TrinketRenderer> getRenderer(Item item) { return Optional.ofNullable(RENDERERS.get(item)); }
}
