// Stand-in for Minecraft's TieredItem: an item made of a tool material, whose uses set its durability.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.defaultDurability(tier.getUses()));
        this.tier = tier;
    }

    public Tier getTier() { return tier; }

    @Override public int getEnchantmentValue() { return tier.getEnchantmentValue(); }
}
