// Stand-in for Architectury's EventBuses (Forge): the mods' event buses, which Architectury needs before a mod's DeferredRegister registers.
package dev.architectury.platform.forge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraftforge.eventbus.api.IEventBus;

public final class EventBuses {
    private static final Map<String, IEventBus> BUSES = new ConcurrentHashMap<>();

    private EventBuses() {
    }

    public static void registerModEventBus(String modId, IEventBus bus) {
        if (BUSES.putIfAbsent(modId, bus) != null) throw new IllegalStateException("Duplicate event bus for mod " + modId);
    }

    public static boolean hasModEventBus(String modId) {
        return BUSES.containsKey(modId);
    }
}
