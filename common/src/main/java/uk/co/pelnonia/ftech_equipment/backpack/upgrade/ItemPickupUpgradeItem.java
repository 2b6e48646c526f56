/*
 * Upgrade item for automatic item pickup by the arms. It shows two description lines and allows
 * one copy, so the base tooltip shows no note about installing more than one.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class ItemPickupUpgradeItem extends BackpackUpgradeItem {
    public ItemPickupUpgradeItem(Item.Properties properties) {
        super(properties);
    }
    
    @Override
    public boolean allowsMultiple() {
        return false;
    }
    
    @Override
    public List<Component> getUpgradeDescription() {
        return List.of(
            Component.m_237113_("Arms automatically pick up nearby items"),
            Component.m_237113_("Items are stored in the backpack")
        );
    }
}
