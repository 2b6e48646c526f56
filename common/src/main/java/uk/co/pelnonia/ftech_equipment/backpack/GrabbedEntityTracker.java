package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.action.EntityThrowAction;

/**
 * Tracks which entities are currently held by backpack arms and moves them
 * smoothly toward their hold position with zero velocity.
 */
public class GrabbedEntityTracker {

    /**
     * Fraction of the remaining gap closed on each call. A target 10 away is reached by 4 on the
     * first call and 2.4 more on the next.
     */
    private static final double HOLD_LERP_FACTOR = 0.4;

    /**
     * Reference to the player holding the grabbed entity during the HOLD phase.
     */
    public record GrabContext(Player holder, int holdSlot, double holdDistanceOffset) {

        /**
         * Compute the desired center position for this held entity, accounting for
         * its current collision box size and safe positioning.
         */
        @Nullable
        public Vec3 computePredictedHoldCenter(Entity entity, float partialTick) {
            // Blends the holder's previous and current coordinates by partialTick, where 0 is the
            // previous tick and 1 the current. Eye height is added to Y only.
            Vec3 eyePos = new Vec3(
                holder.f_19854_ + (holder.m_20185_() - holder.f_19854_) * partialTick,
                holder.f_19855_ + (holder.m_20186_() - holder.f_19855_) * partialTick + holder.m_20192_(),
                holder.f_19856_ + (holder.m_20189_() - holder.f_19856_) * partialTick
            );
            Vec3 lookAngle = holder.m_20252_(partialTick);
            // Use interpolated yaw to match the arm animation
            float viewYaw = holder.m_5675_(partialTick);

            Vec3 desiredCenter = EntityThrowAction.computeHoldPos(
                eyePos, lookAngle, viewYaw, holdSlot, holdDistanceOffset
            );
            // Separation runs before the safe-spot search, so the search starts from a point
            // already pushed away from the holder.
            desiredCenter = EntityThrowAction.enforceHolderSeparation(entity, holder, desiredCenter);

            // Raised by half of m_20206_ so it is compared as a center, like desiredCenter.
            Vec3 currentCenter = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);

            return EntityThrowAction.findSafeHoldCenter(entity, desiredCenter, currentCenter);
        }

        /**
         * Smoothly lerp the entity toward the predicted hold position.
         */
        public void smoothEntityTowardHoldPos(LivingEntity entity) {
            // A partialTick of 1.0 means the holder's current-tick position, with no blending.
            Vec3 targetCenter = computePredictedHoldCenter(entity, 1.0f);
            // Null means no hold center was found, so the entity stays where it is this tick.
            if (targetCenter == null) return;

            Vec3 currentCenter = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
            Vec3 smoothedCenter = currentCenter.m_165921_(targetCenter, HOLD_LERP_FACTOR);

            // Turns the smoothed center back into a base Y, the inverse of the half-m_20206_
            // offset above.
            double entityY = smoothedCenter.f_82480_ - entity.m_20206_() * 0.5;
            entity.m_6034_(smoothedCenter.f_82479_, entityY, smoothedCenter.f_82481_);
            // Velocity is set to the zero vector each call, so held entities keep no momentum
            // between ticks.
            entity.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Returns a GrabContext for the given entity if it is currently held by any backpack arm
     * in the HOLD phase, or null otherwise.
     */
    @Nullable
    public static GrabContext getGrabContext(Entity entity) {
        // Scans every player in the entity's level and all eight arms each. Cost grows with player
        // count.
        int entityId = entity.m_19879_();
        for (Player player : entity.m_9236_().m_6907_()) {
            ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
            if (backpack == null) continue;

            for (BackpackArm arm : BackpackArm.values()) {
                BackpackArmComponent armData = BackpackItem.getArmData(arm, backpack);
                if (!armData.isActionType("entity_throw")) continue;
                CompoundTag state = armData.actionState();
                if (state.m_128451_(EntityThrowAction.KEY_TARGET_ENTITY_ID) == entityId
                    && state.m_128451_(EntityThrowAction.KEY_PHASE) == EntityThrowAction.PHASE_HOLD) {
                    return new GrabContext(
                        player,
                        state.m_128451_(EntityThrowAction.KEY_HOLD_SLOT),
                        EntityThrowAction.getHoldDistanceOffset(state)
                    );
                }
            }
        }
        return null;
    }

    /**
     * Check if the given entity is currently grabbed by any player's backpack arm
     * in the HOLD phase.
     */
    public static boolean isGrabbed(Entity entity) {
        return getGrabContext(entity) != null;
    }

    /**
     * Get the smoothly interpolated render center position for an entity that is being held
     * by a backpack arm in the HOLD phase. Returns null if the entity is not currently held.
     */
    @Nullable
    public static Vec3 getHeldEntityRenderCenter(LivingEntity player, BackpackArm arm, BackpackArmComponent armData, float tickDelta) {
        if (!armData.isActionType("entity_throw")) return null;
        CompoundTag state = armData.actionState();
        if (state.m_128451_(EntityThrowAction.KEY_PHASE) != EntityThrowAction.PHASE_HOLD) return null;

        int entityId = state.m_128451_(EntityThrowAction.KEY_TARGET_ENTITY_ID);
        Entity target = player.m_9236_().m_6815_(entityId);
        if (target == null) return null;

        // Blended by tickDelta like the holder's eye position, then raised by half of m_20206_ so
        // it lines up with the centers computed in GrabContext.
        double renderX = target.f_19854_ + (target.m_20185_() - target.f_19854_) * tickDelta;
        double renderY = target.f_19855_ + (target.m_20186_() - target.f_19855_) * tickDelta;
        double renderZ = target.f_19856_ + (target.m_20189_() - target.f_19856_) * tickDelta;
        return new Vec3(renderX, renderY + target.m_20206_() * 0.5, renderZ);
    }
}
