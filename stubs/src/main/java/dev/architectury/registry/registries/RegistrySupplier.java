// Stand-in for Architectury's RegistrySupplier: a deferred registry entry, resolvable once its DeferredRegister has registered.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

public interface RegistrySupplier<T> extends Supplier<T> {
}
