/*
 * Upgrade item for block operations. Its tooltip names block operations for the robotic arms and
 * the Arm Config tab, and it allows one copy per backpack. It adds no behaviour of its own beyond
 * the text and that rule.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class BlockOperationsUpgradeItem extends BackpackUpgradeItem {
    public BlockOperationsUpgradeItem(Item.Properties properties) {
        super(properties);
    }
    
    @Override
    public List<Component> getUpgradeDescription() {
        return List.of(
            Component.m_237113_("Enables robotic arm block operations"),
            Component.m_237113_("Unlocks Arm Config tab and building mode")
        );
    }
    
    @Override
    public boolean allowsMultiple() {
        return false;
    }
}
