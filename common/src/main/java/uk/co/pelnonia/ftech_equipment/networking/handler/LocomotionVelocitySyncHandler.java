/*
 * Takes a velocity reported for a player and, once every check passes, stores it in the locomotion
 * controller under m_20148_() and hands the same three components to m_20334_ on the player.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;

public class LocomotionVelocitySyncHandler
{
    public static void handle(ServerPlayer player, double x, double y, double z)
    {
        // NaN and infinite components end the request before any backpack lookup, so they never
        // reach the controller.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) return;
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
        if (backpack == null) return;
        if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) return;
        if (!BackpackItem.isLocomotionEnabled(backpack)) return;
        LocomotionController.setSyncedVelocity(player.m_20148_(), new Vec3(x, y, z));
        player.m_20334_(x, y, z);
    }
}
