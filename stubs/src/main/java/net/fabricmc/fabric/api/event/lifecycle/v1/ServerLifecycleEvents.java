// Stand-in for Fabric API's ServerLifecycleEvents: SERVER_STOPPING fires at the start of MinecraftServer.stopServer (MinecraftServerMixin).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Only SERVER_STOPPING exists here; Fabric API also has starting, started and stopped events.
 */
public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {}

    public static final Event<ServerStopping> SERVER_STOPPING = EventFactory.createArrayBacked(ServerStopping.class, hs -> server -> {
        for (ServerStopping h : hs) h.onServerStopping(server);
    });

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
