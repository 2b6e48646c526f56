/*
 * Applies a client-sent attack target filter to the backpack found on the player, but only when
 * that backpack carries the combat upgrade. The mode byte selects whitelist or blacklist. The
 * entry strings are cleaned up, then passed to BackpackItem.setAttackTargetFilter as a new
 * BackpackAttackTargetFilterComponent.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class AttackTargetFilterHandler {
    public static void handle(ServerPlayer player, byte mode, List<String> entries) {
        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        if (itemStack == null) {
            return;
        }
        if (!BackpackItem.hasUpgrade(itemStack, FTechEquipment.COMBAT_UPGRADE_ITEM.get())) {
            return;
        }

        // Only mode 1 gives a whitelist. Zero, any other positive value and every negative byte
        // fall back to blacklist, so an unexpected mode never makes the handler fail.
        BackpackAttackTargetFilterComponent.FilterMode filterMode = switch (mode) {
            case 1 -> BackpackAttackTargetFilterComponent.FilterMode.WHITELIST;
            default -> BackpackAttackTargetFilterComponent.FilterMode.BLACKLIST;
        };

        List<String> validEntries = new ArrayList<>();
        for (String entry : entries) {
            // Null and empty strings are dropped, and repeats keep only their first occurrence, so
            // order is preserved. For example, ["a", "", "a", null, "b"] becomes ["a", "b"]. The
            // contains check is linear, so the cost grows with the square of the list length.
            if (entry == null || entry.isEmpty() || validEntries.contains(entry)) {
                continue;
            }
            validEntries.add(entry);
        }

        BackpackItem.setAttackTargetFilter(itemStack, new BackpackAttackTargetFilterComponent(filterMode, validEntries));
    }
}
