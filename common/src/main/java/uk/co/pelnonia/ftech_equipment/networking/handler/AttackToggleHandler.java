/*
 * Switches the backpack's attack behaviour on or off for the sending player. It does nothing
 * unless a backpack is found on the player and that backpack has the combat upgrade.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class AttackToggleHandler {
    public static void handle(ServerPlayer player, boolean enabled) {
        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        if (itemStack == null) {
            return;
        }
        if (!BackpackItem.hasUpgrade(itemStack, FTechEquipment.COMBAT_UPGRADE_ITEM.get())) {
            return;
        }

        BackpackItem.setAttackEnabled(itemStack, enabled);
    }
}
