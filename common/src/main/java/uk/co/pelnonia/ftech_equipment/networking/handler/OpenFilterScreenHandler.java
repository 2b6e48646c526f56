/*
 * Handles a request to show the item pickup filter: when the player's backpack is found and has
 * the item-pickup upgrade, a new ItemPickupFilterMenuFactory is passed to m_5893_ on the player;
 * otherwise nothing happens.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.ItemPickupFilterMenuFactory;

public class OpenFilterScreenHandler
{
    public static void handle(ServerPlayer player)
    {
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
        if (backpack == null) return;
        if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get())) return;
        player.m_5893_(new ItemPickupFilterMenuFactory());
    }
}
