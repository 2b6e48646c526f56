// Stand-in for Forge's IEventBus: a mod's event bus, listeners by event type.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // The event type is read from the listener lambda or method reference at the call site.
    <T extends Event> void addListener(Consumer<T> listener);
}
