// Stand-in for Minecraft's AttributeInstance: one entity's stat, a base value with modifiers applied.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { baseValue = value; }

    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.getId(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    public void removeModifier(UUID id) { modifiers.remove(id); }

    /** Base plus additions, times (1 + the base multipliers), times each (1 + total multiplier), within the limits. */
    public double getValue() {
        // Recomputed on every call, whereas Minecraft caches the value and recomputes it only
        // after a base or modifier change marks it dirty.
        double base = baseValue, mulBase = 0, total;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADDITION) base += m.getAmount();
            else if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) mulBase += m.getAmount();
        }
        total = base * (1 + mulBase);
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) total *= 1 + m.getAmount();
        return attribute.sanitizeValue(total);
    }
}
