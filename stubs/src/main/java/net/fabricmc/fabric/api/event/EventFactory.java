// Stand-in for Fabric API's EventFactory: array-backed events whose invoker is rebuilt on each registration.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {}

    /**
     * There are no listener phases here, unlike Fabric API, where listeners can be registered and
     * ordered by phase.
     */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>() {
            @SuppressWarnings("unchecked") private T[] handlers = (T[]) Array.newInstance(type, 0);
            { invoker = invokerFactory.apply(handlers); }

            @Override public synchronized void register(T listener) {
                handlers = Arrays.copyOf(handlers, handlers.length + 1);
                handlers[handlers.length - 1] = listener;
                invoker = invokerFactory.apply(handlers);
            }
        };
    }
}
