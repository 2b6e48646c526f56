/*
 * Changes how far held entities are kept from the player as the player scrolls. Each arm running
 * EntityThrowAction in PHASE_HOLD has its hold distance offset moved by scrollSteps times
 * EntityThrowAction.HOLD_DISTANCE_STEP, then limited by EntityThrowAction.clampHoldDistanceOffset.
 * Arms in other phases or running other actions are skipped.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.EntityThrowAction;

public class EntityHoldDistanceHandler {
    public static void handle(ServerPlayer player, int scrollSteps) {
        // Zero steps cannot change any offset, so the handler returns before it looks up the
        // backpack.
        if (scrollSteps == 0) {
            return;
        }

        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        if (itemStack == null || itemStack.m_41619_()) {
            return;
        }
        if (!BackpackItem.hasUpgrade(itemStack, FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get())) {
            return;
        }

        // Positive steps grow the offset and negative steps shrink it. For example, scrollSteps of
        // -3 with a step of s moves each held entity's offset by -3s before clamping.
        double delta = scrollSteps * EntityThrowAction.HOLD_DISTANCE_STEP;
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent armData = BackpackItem.getArmData(arm, itemStack);
            if (!EntityThrowAction.ID.equals(armData.actionType())) {
                continue;
            }

            CompoundTag state = armData.actionState();
            if (state.m_128451_(EntityThrowAction.KEY_PHASE) != EntityThrowAction.PHASE_HOLD) {
                continue;
            }

            // The new value is written into the tag from state.m_6426_(), not into state itself.
            // That tag is then applied through withActionState and setArmData.
            CompoundTag newState = state.m_6426_();
            double currentOffset = EntityThrowAction.getHoldDistanceOffset(state);
            newState.m_128347_(
                EntityThrowAction.KEY_HOLD_DISTANCE_OFFSET,
                EntityThrowAction.clampHoldDistanceOffset(currentOffset + delta)
            );
            BackpackItem.setArmData(arm, itemStack, armData.withActionState(newState));
        }
    }
}
