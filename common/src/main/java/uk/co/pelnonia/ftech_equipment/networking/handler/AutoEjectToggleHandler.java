/*
 * Sets the auto-eject flag on the player's backpack. Unlike the attack handlers, it needs no
 * upgrade, so only a missing backpack makes it a no-op.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class AutoEjectToggleHandler {
    public static void handle(ServerPlayer player, boolean enabled) {
        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        if (itemStack == null) {
            return;
        }

        BackpackItem.setAutoEjectEnabled(itemStack, enabled);
    }
}
