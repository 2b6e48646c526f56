/*
 * Upgrade item that adds a fixed bonus to block-operation range. It allows multiple copies, and
 * its tooltip says the copies stack.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class RangeUpgradeItem extends BackpackUpgradeItem {
    /**
     * Set once in the constructor. It is read by getRangeBonus and shown in the tooltip, so a
     * bonus of 3 reads "+3 max range for block operations".
     */
    private final int rangeBonus;
    
    public RangeUpgradeItem(Item.Properties properties, int rangeBonus) {
        super(properties);
        this.rangeBonus = rangeBonus;
    }
    
    public int getRangeBonus() {
        return rangeBonus;
    }
    
    @Override
    public boolean allowsMultiple() {
        return true;
    }
    
    @Override
    public List<Component> getUpgradeDescription() {
        return List.of(
            Component.m_237113_("+" + rangeBonus + " max range for block operations"),
            Component.m_237113_("Stacks with other range upgrades")
        );
    }
}
