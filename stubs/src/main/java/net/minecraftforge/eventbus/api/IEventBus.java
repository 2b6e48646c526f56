// Stand-in for Forge's IEventBus: listeners by event type; post calls those whose type the event is.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // Registers the @SubscribeEvent methods of an object (instance methods) or of a Class (static methods).
    void register(Object target);

    // The event type is read from the listener lambda or method reference at the call site.
    <T extends Event> void addListener(Consumer<T> listener);

    // Returns true when the event was canceled.
    boolean post(Event event);
}
