package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * Upgrade that enables arms to grab and manipulate entities (mobs, primed TNT).
 * Each arm can hold up to 1 entity.
 */
public class EntityManipulationUpgradeItem extends BackpackUpgradeItem {
    
    /**
     * Only the description lines and the single-install flag are defined here.
     */
    public EntityManipulationUpgradeItem(Item.Properties properties) {
        super(properties);
    }
    
    @Override
    public List<Component> getUpgradeDescription() {
        return List.of(
            Component.m_237113_("Grab looked-at mobs or primed TNT"),
            Component.m_237113_("Hold up to one entity per arm"),
            Component.m_237113_("Tap release key to drop, hold to throw"),
            Component.m_237113_("Hold Shift + scroll to move held entities")
        );
    }
    
    /**
     * Same as the base default: one copy only, matching the one-entity-per-arm limit in the
     * description.
     */
    @Override
    public boolean allowsMultiple() {
        return false;
    }
}
