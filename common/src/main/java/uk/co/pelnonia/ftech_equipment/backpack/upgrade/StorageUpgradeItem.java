/*
 * Upgrade item that adds item capacity, tagged with a tier. Both values are fixed when the item is
 * built. It allows several copies, so the base tooltip adds the "Can install multiple" note.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class StorageUpgradeItem extends BackpackUpgradeItem {
    private final int capacityBonus;
    private final int tier;
    
    /**
     * Takes tier before capacityBonus, the reverse of the field order. For example, (props, 2, 27)
     * gives the lines "+27 item capacity" and "Tier 2 Storage Upgrade".
     */
    public StorageUpgradeItem(Item.Properties properties, int tier, int capacityBonus) {
        super(properties);
        this.tier = tier;
        this.capacityBonus = capacityBonus;
    }
    
    public int getCapacityBonus() {
        return capacityBonus;
    }
    
    public int getTier() {
        return tier;
    }
    
    @Override
    public boolean allowsMultiple() {
        return true;
    }
    
    @Override
    public List<Component> getUpgradeDescription() {
        return List.of(
            Component.m_237113_("+" + capacityBonus + " item capacity"),
            Component.m_237113_("Tier " + tier + " Storage Upgrade")
        );
    }
}
