/*
 * Opens the backpack inventory for any player with a backpack, with no upgrade check, by passing a
 * new BackpackInventoryMenuFactory to m_5893_. Before that it calls getReadonlyInventory with true
 * and ignores the list it returns.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenuFactory;

public class OpenInventoryHandler
{
    public static void handle(ServerPlayer player)
    {
        ItemStack backpackOnPlayer = FTechEquipment.getBackpackOnPlayer(player);
        if (backpackOnPlayer == null) return;
        BackpackItem.getReadonlyInventory(backpackOnPlayer, true);
        player.m_5893_(new BackpackInventoryMenuFactory());
    }
}
