// Stand-in for Minecraft's Tiers: the vanilla tool materials.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.world.item.crafting.Ingredient;

public enum Tiers implements Tier {
    /**
     * Wood repairs only with oak planks and stone only with cobblestone here, where the game
     * accepts its planks and stone tool material tags.
     */
    WOOD(0, 59, 2, 0, 15, () -> Items.OAK_PLANKS), STONE(1, 131, 4, 1, 5, () -> Items.COBBLESTONE),
    IRON(2, 250, 6, 2, 14, () -> Items.IRON_INGOT), DIAMOND(3, 1561, 8, 3, 10, () -> Items.DIAMOND),
    GOLD(0, 32, 12, 0, 22, () -> Items.GOLD_INGOT), NETHERITE(4, 2031, 9, 4, 15, () -> Items.NETHERITE_INGOT);

    private final int level, uses, enchantmentValue;
    private final float speed, damage;
    private final Supplier<Item> repair;

    Tiers(int level, int uses, float speed, float damage, int enchantmentValue, Supplier<Item> repair) {
        this.level = level; this.uses = uses; this.speed = speed; this.damage = damage;
        this.enchantmentValue = enchantmentValue; this.repair = repair;
    }

    @Override public int getUses() { return uses; }
    @Override public float getSpeed() { return speed; }
    @Override public float getAttackDamageBonus() { return damage; }
    @Override public int getLevel() { return level; }
    @Override public int getEnchantmentValue() { return enchantmentValue; }
    @Override public Ingredient getRepairIngredient() { return Ingredient.of(repair.get()); }
}
