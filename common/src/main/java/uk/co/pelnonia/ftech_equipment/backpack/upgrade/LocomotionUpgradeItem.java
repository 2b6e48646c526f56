/*
 * Upgrade item for locomotion, with description lines about arms gripping surfaces and about Frost
 * Walker.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LocomotionUpgradeItem extends BackpackUpgradeItem {
    public LocomotionUpgradeItem(Item.Properties properties) {
        super(properties);
    }
    
    @Override
    public boolean allowsMultiple() {
        return false;
    }
    
    @Override
    public List<Component> getUpgradeDescription() {
        return List.of(
            Component.m_237113_("Arms grab block surfaces for propulsion"),
            Component.m_237113_("Enables high-speed movement in any direction"),
            Component.m_237113_("Enchant with Frost Walker to stride on water")
        );
    }
    
    /**
     * Returns true for every stack, so this upgrade can be enchanted, matching its Frost Walker
     * tooltip line.
     */
    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }
    
    /**
     * Fixed enchantability value of 18 for this upgrade, while the base item class is left to
     * decide how that value is used.
     */
    @Override
    public int m_6473_() {
        return 18;
    }
}
