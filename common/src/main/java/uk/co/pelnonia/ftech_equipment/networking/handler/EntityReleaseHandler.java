/*
 * Ends every grab the backpack's arms are holding when the player releases, throwing or dropping
 * each entity depending on how long the release was charged. For each arm in EntityThrowAction's
 * PHASE_HOLD, the handler looks up the target by its stored id and sets that entity's motion. The
 * arm is then set retracting with an empty action state.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.EntityThrowAction;

public class EntityReleaseHandler {
    /**
     * Below 6 ticks of charge the entity is dropped instead of thrown. At 40 ticks or more, the
     * throw uses full strength.
     */
    private static final int THROW_MIN_CHARGE_TICKS = 6;
    private static final int THROW_MAX_CHARGE_TICKS = 40;
    private static final double MIN_THROW_SPEED = 0.8;
    private static final double MAX_THROW_SPEED = 2.8;

    public static void handle(ServerPlayer player, int chargeTicks) {
        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        if (itemStack == null || itemStack.m_41619_()) {
            return;
        }
        if (!BackpackItem.hasUpgrade(itemStack, FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get())) {
            return;
        }

        boolean shouldThrow = chargeTicks >= THROW_MIN_CHARGE_TICKS;
        // The charge is divided by 40 and bounded to 0..1. For example, 20 ticks gives 0.5, so
        // speed is 0.8 + 2.0 * 0.5 = 1.8 and the upward part is 0.12 + 0.55 * 0.5 = 0.395.
        double chargeRatio = Mth.m_14008_((double) chargeTicks / (double) THROW_MAX_CHARGE_TICKS, 0.0, 1.0);

        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent armData = BackpackItem.getArmData(arm, itemStack);
            if (!EntityThrowAction.ID.equals(armData.actionType())) {
                continue;
            }

            int phase = armData.actionState().m_128451_(EntityThrowAction.KEY_PHASE);
            if (phase != EntityThrowAction.PHASE_HOLD) {
                continue;
            }

            Entity target = player.m_9236_().m_6815_(armData.actionState().m_128451_(EntityThrowAction.KEY_TARGET_ENTITY_ID));
            // A target that is not found, or that fails m_6084_, is not moved. Its arm is still
            // retracted below.
            if (target != null && target.m_6084_()) {
                if (shouldThrow) {
                    Vec3 look = player.m_20154_().m_82541_();
                    double speed = MIN_THROW_SPEED + ((MAX_THROW_SPEED - MIN_THROW_SPEED) * chargeRatio);
                    double up = 0.12 + (0.55 * chargeRatio);
                    // Only the look vector's x and z are scaled by speed. The vertical part is the
                    // fixed charge-based value, so the player's pitch does not aim the throw up or
                    // down.
                    target.m_20334_(look.f_82479_ * speed, up, look.f_82481_ * speed);
                    target.f_19812_ = true;
                    target.f_19864_ = true;
                } else {
                    // A short press sets the target's motion to Vec3.f_82478_ instead of launching
                    // it.
                    target.m_20256_(Vec3.f_82478_);
                    target.f_19812_ = true;
                }
            }

            // The old action state, with its target id and phase, is replaced by an empty
            // CompoundTag while the arm starts retracting.
            BackpackItem.setArmData(
                arm,
                itemStack,
                armData.startRetracting().withActionState(new CompoundTag())
            );
        }
    }
}
