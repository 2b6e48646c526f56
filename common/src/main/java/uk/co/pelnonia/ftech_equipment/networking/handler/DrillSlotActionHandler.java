/*
 * Resolves a click on one of the backpack's per-arm drill slots while a BackpackInventoryMenu is
 * open. Drill stacks move between that arm's slot, the menu's cursor stack and the player's
 * inventory. The arm is picked by ordinal. The click then becomes one of four cases: shift-move to
 * the inventory, pick up, place, or swap. Only stacks accepted by FTechEquipment.isRoboticDrill
 * may be put into a slot.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackDrillSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;

public class DrillSlotActionHandler {
    public static void handle(ServerPlayer player, int armOrdinal, boolean rightClick, boolean shiftHeld) {
        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        // Nothing happens unless a backpack is found and player.f_36096_ is a
        // BackpackInventoryMenu. The cursor stack is read from and written back to that menu.
        if (itemStack != null && player.f_36096_ instanceof BackpackInventoryMenu screenHandler) {
            // The ordinal comes from the client, so it is range-checked before indexing
            // BackpackArm.values(). With N arms, only 0 to N-1 are accepted.
            if (armOrdinal < 0 || armOrdinal >= BackpackArm.values().length) {
                return;
            }
            BackpackArm arm = BackpackArm.values()[armOrdinal];
            BackpackDrillSlotsComponent drillSlots = BackpackItem.getDrillSlots(itemStack);
            ItemStack drillInSlot = drillSlots.getDrillForArm(arm);
            ItemStack cursorStack = screenHandler.m_142621_();

            if (shiftHeld) {
                if (drillInSlot == null || drillInSlot.m_41619_()) {
                    return;
                }
                // The slot is set to ItemStack.f_41583_ only when m_36054_ on the player's
                // m_150109_() accepts the copy. Otherwise the drill stays in the slot.
                if (player.m_150109_().m_36054_(drillInSlot.m_41777_())) {
                    BackpackItem.setDrillForArm(itemStack, arm, ItemStack.f_41583_);
                }
                return;
            }

            // The cases below are tested in this order: neither slot nor cursor has a stack
            // (no-op), then only the slot (pick up), then only the cursor (place), then both
            // (swap).
            if ((drillInSlot == null || drillInSlot.m_41619_()) && (cursorStack == null || cursorStack.m_41619_())) {
                return;
            }

            // The drill is handed to the cursor as a copy, and then the slot is emptied.
            if (drillInSlot != null && !drillInSlot.m_41619_() && (cursorStack == null || cursorStack.m_41619_())) {
                screenHandler.m_142503_(drillInSlot.m_41777_());
                BackpackItem.setDrillForArm(itemStack, arm, ItemStack.f_41583_);
                return;
            }

            // A cursor stack that is not a robotic drill is rejected, and both the slot and the
            // cursor are left untouched.
            if ((drillInSlot == null || drillInSlot.m_41619_()) && cursorStack != null && !cursorStack.m_41619_()) {
                if (!FTechEquipment.isRoboticDrill(cursorStack)) {
                    return;
                }
                BackpackItem.setDrillForArm(itemStack, arm, cursorStack.m_41777_());
                screenHandler.m_142503_(ItemStack.f_41583_);
                return;
            }

            if (drillInSlot != null && !drillInSlot.m_41619_() && cursorStack != null && !cursorStack.m_41619_()) {
                if (!FTechEquipment.isRoboticDrill(cursorStack)) {
                    return;
                }
                // The old drill is copied before the slot is overwritten, so it can still go to
                // the cursor afterwards. The whole cursor stack goes into the slot, whatever its
                // count.
                ItemStack oldDrill = drillInSlot.m_41777_();
                BackpackItem.setDrillForArm(itemStack, arm, cursorStack.m_41777_());
                screenHandler.m_142503_(oldDrill);
            }
        }
    }
}
