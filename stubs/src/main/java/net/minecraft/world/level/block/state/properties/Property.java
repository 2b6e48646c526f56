// Stand-in for Minecraft's block-state Property: a named value with a fixed set of possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Without equals or hashCode, properties here compare by identity; vanilla compares name, value
 * class and values.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) {
        this.name = name;
        this.clazz = clazz;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    public Collection<T> getPossibleValues() { return values; }
    public abstract String getName(T value);

    public Optional<T> getValue(String name) { return values.stream().filter(v -> getName(v).equals(name)).findFirst(); }

    @Override
    public String toString() { return name; }
}
