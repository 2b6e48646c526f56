// Stand-in for Minecraft's AttributeMap: an entity's stats, those its type's supplier lists.
package net.minecraft.world.entity.ai.attributes;

import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's map, this one keeps no set of changed attributes waiting to be synced to
 * clients.
 */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    public @Nullable AttributeInstance getInstance(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, supplier::createInstance);
    }

    public boolean hasAttribute(Attribute attribute) { return supplier.hasAttribute(attribute); }

    public double getValue(Attribute attribute) { return instance(attribute).getValue(); }

    private AttributeInstance instance(Attribute attribute) {
        AttributeInstance i = getInstance(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return i;
    }

    public void addTransientAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((a, m) -> {
            AttributeInstance i = getInstance(a);
            if (i != null) {
                i.removeModifier(m.getId());
                i.addTransientModifier(m);
            }
        });
    }

    public void removeAttributeModifiers(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((a, m) -> {
            AttributeInstance i = getInstance(a);
            if (i != null) i.removeModifier(m.getId());
        });
    }
}
