package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;

/**
 * Holds only the player's inventory, at the places the attack target filter screen draws it. The
 * filter itself is sent as a message, not kept in the menu.
 */
public class AttackTargetFilterMenu extends AbstractContainerMenu {

    public AttackTargetFilterMenu(int containerId, Inventory playerInventory) {
        super(FTechEquipment.ATTACK_TARGET_FILTER_MENU.get(), containerId);
        for (Slot slot : ItemPickupFilterMenu.playerSlots(playerInventory, 173)) m_38897_(slot);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return FTechEquipment.getBackpackOnPlayer(player) != null;
    }
}
