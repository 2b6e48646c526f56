/*
 * Provides a backpack menu with no slots, registered through
 * FTechEquipment.LOCOMOTION_CONFIG_MENU. m_7648_ always returns an empty stack, so nothing is ever
 * moved. m_6875_ returns true only while FTechEquipment.getBackpackOnPlayer finds a backpack on
 * the player.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;

public class LocomotionConfigMenu extends AbstractContainerMenu {

    public LocomotionConfigMenu(int containerId, Inventory playerInventory) {
        super(FTechEquipment.LOCOMOTION_CONFIG_MENU.get(), containerId);
        // No slots
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // No shift-click behavior
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Stay open as long as player is wearing backpack
        return FTechEquipment.getBackpackOnPlayer(player) != null;
    }
}
