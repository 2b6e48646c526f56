/*
 * Applies a requested keep-off-ground flag to the player's backpack, but only when a backpack is
 * found and it carries the locomotion upgrade. Otherwise the request is dropped with no effect.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class LocomotionKeepOffGroundToggleHandler
{
    public static void handle(ServerPlayer player, boolean enabled)
    {
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
        if (backpack == null) return;
        if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) return;
        BackpackItem.setLocomotionKeepOffGround(backpack, enabled);
    }
}
