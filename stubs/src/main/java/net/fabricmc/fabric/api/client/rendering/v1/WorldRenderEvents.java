// Stand-in for Fabric API's WorldRenderEvents: AFTER_ENTITIES and LAST, fired from LevelRenderer.renderLevel (LevelRendererMixin).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Only AFTER_ENTITIES and LAST exist here; Fabric API also defines other world render stages, such
 * as START and END.
 */
public final class WorldRenderEvents {
    private WorldRenderEvents() {}

    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class, hs -> context -> {
        for (AfterEntities h : hs) h.afterEntities(context);
    });

    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class, hs -> context -> {
        for (Last h : hs) h.onLast(context);
    });

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
