// Stand-in for Minecraft's Attributes: the vanilla entity stats in use.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = create("max_health", 20.0, 1.0, 1024.0);
    public static final Attribute FOLLOW_RANGE = create("follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute KNOCKBACK_RESISTANCE = create("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute MOVEMENT_SPEED = create("movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute ATTACK_DAMAGE = create("attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute ATTACK_KNOCKBACK = create("attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute ATTACK_SPEED = create("attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute ARMOR = create("armor", 0.0, 0.0, 30.0);
    public static final Attribute ARMOR_TOUGHNESS = create("armor_toughness", 0.0, 0.0, 20.0);

    /**
     * Builds each stat without registering it in the attribute registry, which Minecraft does for
     * every one of these.
     */
    private static Attribute create(String name, double def, double min, double max) {
        return new RangedAttribute("attribute.name.generic." + name, def, min, max);
    }
}
