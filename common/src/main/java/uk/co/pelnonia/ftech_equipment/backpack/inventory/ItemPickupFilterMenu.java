package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;

/**
 * Holds only the player's inventory, at the places the filter screen draws it, so items can be
 * picked up onto the cursor and shown to the filter's ghost slots. The filter itself is sent as a
 * message, not kept in the menu.
 */
public class ItemPickupFilterMenu extends AbstractContainerMenu {

    public ItemPickupFilterMenu(int containerId, Inventory playerInventory) {
        super(FTechEquipment.ITEM_PICKUP_FILTER_MENU.get(), containerId);
        for (Slot slot : playerSlots(playerInventory, 166)) m_38897_(slot);
    }

    /** 27 main slots from y, the hotbar 58 below, columns from x 79. */
    static Slot[] playerSlots(Inventory inventory, int y) {
        Slot[] slots = new Slot[36];
        for (int i = 0; i < 36; i++) {
            slots[i] = new Slot(inventory, i, 79 + (i % 9) * 18, y + (i < 9 ? 58 : (i / 9 - 1) * 18));
        }
        return slots;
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
