// Stand-in for Architectury's TickEvent: SERVER_POST runs after each server tick (fired by dev.architectury.mixin.MinecraftServerMixin).
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public interface TickEvent<T> {
    Event<Server> SERVER_POST = EventFactory.createLoop();

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {
    }
}
