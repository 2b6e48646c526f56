// Stand-in for Architectury's LifecycleEvent: SERVER_STOPPING runs when the server begins to stop (fired by dev.architectury.mixin.MinecraftServerMixin).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public interface LifecycleEvent {
    Event<ServerState> SERVER_STOPPING = EventFactory.createLoop();

    interface InstanceState<T> {
        void stateChanged(T instance);
    }

    interface ServerState extends InstanceState<MinecraftServer> {
    }
}
