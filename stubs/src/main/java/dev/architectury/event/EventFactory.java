// Stand-in for Architectury's EventFactory: events whose invoker calls every listener (createLoop) or stops at the first interrupting result.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    @SafeVarargs
    public static <T> Event<T> createLoop(T... typeGetter) {
        return create(typeGetter, false);
    }

    @SafeVarargs
    public static <T> Event<T> createEventResult(T... typeGetter) {
        return create(typeGetter, true);
    }

    @SuppressWarnings("unchecked")
    private static <T> Event<T> create(T[] typeGetter, boolean result) {
        // A non-empty typeGetter array is accepted here, whereas Architectury throws for it, since
        // the array only serves to carry the listener type.
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        List<T> listeners = new CopyOnWriteArrayList<>();
        T invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "invoker of " + type.getName();
            for (T listener : listeners) {
                Object r;
                try {
                    r = method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (result && ((EventResult) r).interruptsFurtherEvaluation()) return r;
            }
            return result ? EventResult.pass() : null;
        });
        return new Event<>() {
            @Override
            public T invoker() {
                return invoker;
            }

            @Override
            public void register(T listener) {
                listeners.add(listener);
            }
        };
    }
}
