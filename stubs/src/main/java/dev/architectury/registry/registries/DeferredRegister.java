// Stand-in for Architectury's DeferredRegister: collects a mod's entries for one registry; register() puts them into BuiltInRegistries.
package dev.architectury.registry.registries;

import dev.architectury.platform.Platform;
import dev.architectury.platform.forge.EventBuses;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<? extends Registry<T>> key) {
        this.modId = modId;
        this.key = key;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<? extends Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        Entry<R> e = new Entry<>(new ResourceLocation(modId, id), supplier);
        entries.add(e);
        if (registered) e.register(registry());
        return e;
    }

    public void register() {
        if (registered) throw new IllegalStateException("Registry " + key.location() + " of " + modId + " is already registered");
        if (Platform.isForge() && !EventBuses.hasModEventBus(modId))
            throw new IllegalStateException("Register the mod event bus of " + modId + " with EventBuses.registerModEventBus before registering");
        registered = true;
        Registry<T> registry = registry();
        for (Entry<? extends T> e : entries) e.register(registry);
    }

    @SuppressWarnings("unchecked")
    private Registry<T> registry() {
        Registry<T> r = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
        if (r == null) throw new IllegalStateException("No registry " + key.location());
        return r;
    }

    /**
     * Entries offer only get(), unlike Architectury's RegistrySupplier, which also exposes the
     * entry's id, a presence check and listeners.
     */
    private static final class Entry<R> implements RegistrySupplier<R> {
        private final ResourceLocation id;
        private final Supplier<? extends R> supplier;
        private R value;

        Entry(ResourceLocation id, Supplier<? extends R> supplier) {
            this.id = id;
            this.supplier = supplier;
        }

        @SuppressWarnings("unchecked")
        <T> void register(Registry<T> registry) {
            value = supplier.get();
            Registry.register(registry, id, (T) value);
        }

        @Override
        public R get() {
            if (value == null) throw new NullPointerException("Registry object not present: " + id);
            return value;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
