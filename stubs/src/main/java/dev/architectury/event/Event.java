// Stand-in for Architectury's Event: the listeners of one event kind, called in order through invoker().
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);
}
