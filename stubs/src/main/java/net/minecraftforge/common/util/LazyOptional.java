// Stand-in for Forge's LazyOptional: a capability value that may be absent, resolved when used.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /**
     * Calls the supplier on every map; Forge's LazyOptional resolves once and caches the value.
     */
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return supplier == null ? Optional.empty() : Optional.ofNullable(mapper.apply(supplier.get()));
    }
}
