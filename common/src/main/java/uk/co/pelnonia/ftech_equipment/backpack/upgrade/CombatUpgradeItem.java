/*
 * Upgrade item for arm combat. Its tooltip lists three lines: combat mode, weapons on arms and
 * attacks on nearby hostile mobs. It allows one copy, so the base tooltip shows no "Can install
 * multiple" note.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class CombatUpgradeItem extends BackpackUpgradeItem {
    public CombatUpgradeItem(Item.Properties properties) {
        super(properties);
    }
    
    @Override
    public List<Component> getUpgradeDescription() {
        return List.of(
            Component.m_237113_("Enables arm combat mode"),
            Component.m_237113_("Arms can be equipped with weapons"),
            Component.m_237113_("Attacks nearby hostile mobs")
        );
    }
    
    @Override
    public boolean allowsMultiple() {
        return false;
    }
}
