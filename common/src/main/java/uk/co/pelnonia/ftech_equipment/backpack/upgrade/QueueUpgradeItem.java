/*
 * Upgrade item for instruction queuing while the arms work. It shows two description lines and
 * allows one copy, so the base tooltip adds no "Can install multiple" note.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class QueueUpgradeItem extends BackpackUpgradeItem {
    public QueueUpgradeItem(Item.Properties properties) {
        super(properties);
    }
    
    @Override
    public List<Component> getUpgradeDescription() {
        return List.of(
            Component.m_237113_("Enables continuous instruction queuing"),
            Component.m_237113_("Queue new tasks while arms work")
        );
    }
    
    @Override
    public boolean allowsMultiple() {
        return false;
    }
}
