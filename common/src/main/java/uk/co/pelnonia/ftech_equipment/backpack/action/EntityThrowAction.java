/*
 * Arm action that grabs a non-player entity and keeps it floating in front of the wearer. tick
 * runs in two phases stored in the arm's actionState. While extending, the arm chases the target's
 * center; once progress reaches 0.99 it picks a free hold slot and a shared distance offset and
 * switches to direction 2. While holding, it recomputes the slot position from the wearer's eyes
 * and look each tick and moves the entity there. A failed check or a missing upgrade retracts the
 * arm with cleared state. The static helpers handle the slot layout, keeping the entity clear of
 * the holder, and the search for a clear spot.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;

public class EntityThrowAction implements ArmAction {
    public static final ResourceLocation ID = new ResourceLocation("f_tech_equipment", "entity_throw");

    public static final String KEY_TARGET_ENTITY_ID = "targetEntityId";
    public static final String KEY_PHASE = "phase";
    public static final String KEY_HOLD_SLOT = "holdSlot";
    public static final String KEY_HOLD_DISTANCE_OFFSET = "holdDistanceOffset";

    public static final int PHASE_EXTEND = 0;
    public static final int PHASE_HOLD = 1;

    /**
     * During extension, tick allows GRAB_RANGE + 1.5, that is 11.5 blocks from the wearer's
     * position to the target's center.
     */
    public static final double GRAB_RANGE = 10.0;
    public static final double HOLD_DISTANCE_STEP = 0.35;
    public static final double MIN_HOLD_DISTANCE_OFFSET = -1.75;
    public static final double MAX_HOLD_DISTANCE_OFFSET = 6.0;

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    public int getPriority() {
        // Sorts after every action whose priority is above -100 in
        // ArmActionRegistry.getByPriority.
        return -100;
    }

    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        // Never offers a task; tick only has work when the arm's actionState already names a
        // target and a phase.
        return null;
    }

    @Override
    @Nullable
    public BackpackArmComponent tick(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        // Without the upgrade the grab is dropped at once, whatever the phase.
        if (!ctx.hasUpgrade(FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get())) {
            return arm.startRetracting().withActionState(new CompoundTag());
        }

        CompoundTag state = arm.actionState();
        int phase = state.m_128451_(KEY_PHASE);

        if (phase == PHASE_EXTEND) {
            // Extension is only handled while direction is 1; returning null leaves the arm
            // component as it is.
            if (arm.direction() != 1) {
                return null;
            }
            Entity target = ctx.level().m_6815_(state.m_128451_(KEY_TARGET_ENTITY_ID));
            if (!canGrabEntity(target, ctx.entity())) {
                return arm.startRetracting().withActionState(new CompoundTag());
            }

            Vec3 targetPos = getTargetPos(target);
            // Line of sight and range are rechecked every tick, so a target that moves out of
            // range or behind cover cancels the grab.
            if (!ctx.hasLineOfSight(targetPos) || targetPos.m_82554_(ctx.entity().m_20182_()) > GRAB_RANGE + 1.5) {
                return arm.startRetracting().withActionState(new CompoundTag());
            }

            if (arm.progress() >= 0.99f) {
                // The state is copied before the hold fields are added. The slot and offset come
                // from the other arms' cached states. extendedPos becomes where the entity
                // actually ended up, which can differ from the ideal slot position.
                CompoundTag newState = state.m_6426_();
                newState.m_128405_(KEY_PHASE, PHASE_HOLD);
                newState.m_128405_(KEY_HOLD_SLOT, findNextHoldSlot(ctx));
                newState.m_128347_(KEY_HOLD_DISTANCE_OFFSET, getCurrentHoldDistanceOffset(ctx));
                Vec3 holdPos = getHoldPos(ctx, newState.m_128451_(KEY_HOLD_SLOT), newState);
                Vec3 actualHoldPos = holdEntityAt(target, holdPos, ctx.entity());
                return arm.withDirection(2).withExtendedPos(actualHoldPos).withActionState(newState);
            }

            return arm.withExtendedPos(targetPos);
        }

        if (phase == PHASE_HOLD) {
            if (arm.direction() != 2) {
                return null;
            }

            Entity target = ctx.level().m_6815_(state.m_128451_(KEY_TARGET_ENTITY_ID));
            if (!canGrabEntity(target, ctx.entity())) {
                return arm.startRetracting().withActionState(new CompoundTag());
            }

            // Rebuilt from the wearer's current eyes, look and yaw, so the held entity follows
            // where the wearer faces.
            Vec3 holdPos = getHoldPos(ctx, state.m_128451_(KEY_HOLD_SLOT), state);
            Vec3 actualHoldPos = holdEntityAt(target, holdPos, ctx.entity());
            return arm.withExtendedPos(actualHoldPos);
        }

        return null;
    }

    /**
     * Checks run in order, so PrimedTnt is accepted before the LivingEntity test even though it is
     * not a LivingEntity. EnderDragon and WitherBoss are refused, and so is any other entity that
     * is not living.
     */
    public static boolean canGrabEntity(@Nullable Entity entity, LivingEntity holder) {
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        if (entity.m_213877_()) {
            return false;
        }
        if (entity == holder || entity instanceof Player || entity instanceof ItemEntity) {
            return false;
        }
        if (entity.m_20159_()) {
            return false;
        }
        if (entity instanceof PrimedTnt) {
            return true;
        }
        if (entity instanceof EnderDragon || entity instanceof WitherBoss) {
            return false;
        }
        if (entity instanceof LivingEntity livingEntity) {
            return !livingEntity.m_20147_();
        }
        return false;
    }

    @Nullable
    public static Entity resolveGrabEntityTarget(@Nullable Entity entity, LivingEntity holder) {
        if (entity == null) {
            return null;
        }

        // The root vehicle is tried first, so for one entity riding another the bottom of the
        // stack is grabbed when allowed. Otherwise the entity itself is tried, and if that fails
        // the result is null.
        Entity rootVehicle = entity.m_20201_();
        if (rootVehicle != entity && canGrabEntity(rootVehicle, holder)) {
            return rootVehicle;
        }
        if (canGrabEntity(entity, holder)) {
            return entity;
        }

        return null;
    }

    public static Vec3 getTargetPos(Entity entity) {
        // Center of the entity: its position raised by half its height, for example +0.9 for a
        // height of 1.8.
        return entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
    }

    /**
     * Moves the entity's center to the first clear spot near holdPos, after pushing that spot out
     * of the holder's space. With no clear spot the entity stays put, but its motion is still
     * zeroed. Returns the center actually used.
     */
    public static Vec3 holdEntityAt(Entity entity, Vec3 holdPos, LivingEntity holder) {
        Vec3 desiredCenter = enforceHolderSeparation(entity, holder, holdPos);
        Vec3 currentCenter = entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0);
        Vec3 safeCenter = findSafeHoldCenter(entity, desiredCenter, currentCenter);

        if (safeCenter != null) {
            double entityY = safeCenter.f_82480_ - entity.m_20206_() * 0.5;
            entity.m_6034_(safeCenter.f_82479_, entityY, safeCenter.f_82481_);
            entity.f_19812_ = true;
            entity.f_19864_ = true;
        }

        entity.m_20256_(Vec3.f_82478_);
        entity.f_19789_ = 0;
        return safeCenter != null ? safeCenter : currentCenter;
    }

    public static Vec3 enforceHolderSeparation(Entity heldEntity, LivingEntity holder, Vec3 desiredCenter) {
        Vec3 holderCenter = holder.m_20182_().m_82520_(0, holder.m_20206_() * 0.5, 0);
        double holderRadius = Math.max(0.2, holder.m_20205_() * 0.5);
        double heldRadius = Math.max(0.2, heldEntity.m_20205_() * 0.5);
        // The minimum horizontal gap is the two half-widths, each at least 0.2, plus 1.05. For two
        // entities of width 0.6 that is 1.65, so a center 1.0 away is pushed 0.65 further out;
        // height is never changed.
        double minHorizontalDistance = holderRadius + heldRadius + 1.05;

        Vec3 offset = desiredCenter.m_82546_(holderCenter);
        Vec3 horizontalOffset = new Vec3(offset.f_82479_, 0, offset.f_82481_);
        double currentHorizontalDistance = horizontalOffset.m_82553_();
        Vec3 pushDir;
        // With the centers stacked vertically there is no outward direction, so the holder's
        // horizontal look is used, or +Z if that is zero too.
        if (currentHorizontalDistance < 1.0e-4) {
            pushDir = new Vec3(holder.m_20154_().f_82479_, 0, holder.m_20154_().f_82481_);
            if (pushDir.m_82556_() < 1.0e-4) {
                pushDir = new Vec3(0, 0, 1);
            }
            pushDir = pushDir.m_82541_();
        } else {
            pushDir = horizontalOffset.m_82541_();
        }

        if (currentHorizontalDistance < minHorizontalDistance) {
            desiredCenter = desiredCenter.m_82549_(pushDir.m_82490_(minHorizontalDistance - currentHorizontalDistance));
        }

        return desiredCenter;
    }

    private Vec3 getHoldPos(ArmActionContext ctx, int holdSlot, CompoundTag state) {
        return computeHoldPos(
            ctx.entity().m_146892_(),
            ctx.entity().m_20154_(),
            ctx.entity().m_146908_(),
            holdSlot,
            getHoldDistanceOffset(state)
        );
    }

    public static Vec3 computeHoldPos(Vec3 eyePos, Vec3 lookAngle, int holdSlot) {
        return computeHoldPos(eyePos, lookAngle, 0.0f, holdSlot, 0.0);
    }

    public static Vec3 computeHoldPos(Vec3 eyePos, Vec3 lookAngle, int holdSlot, double holdDistanceOffset) {
        return computeHoldPos(eyePos, lookAngle, 0.0f, holdSlot, holdDistanceOffset);
    }

    /**
     * Slot 0 sits 3.15 ahead and 0.55 up. Slots 1 and 2 sit 1.8 to either side, 3.0 ahead and 0.7
     * up. Slots 3 and 4 sit 3.1 to the sides, 3.12 ahead and 0.35 up. Forward distance plus the
     * offset runs along the full look vector, pitch included. Negative slots act as slot 0.
     */
    public static Vec3 computeHoldPos(Vec3 eyePos, Vec3 lookAngle, float fallbackYawDegrees, int holdSlot, double holdDistanceOffset) {
        Vec3 forward = lookAngle;
        if (forward.m_82556_() < 1.0e-4) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.m_82541_();

        Vec3 horizontalForward = new Vec3(forward.f_82479_, 0, forward.f_82481_);
        // Looking straight up or down leaves no horizontal direction, so one is built from the
        // yaw: 0 degrees gives +Z and 90 gives -X. The shorter overloads pass a yaw of 0.
        if (horizontalForward.m_82556_() < 1.0e-4) {
            double yawRadians = Math.toRadians(fallbackYawDegrees);
            horizontalForward = new Vec3(-Math.sin(yawRadians), 0, Math.cos(yawRadians));
        } else {
            horizontalForward = horizontalForward.m_82541_();
        }

        // This vector points to the holder's left. Odd slots go to its negative side (the
        // holder's right) and even slots to its positive side.
        Vec3 left = new Vec3(horizontalForward.f_82481_, 0, -horizontalForward.f_82479_);
        left = left.m_82541_();

        int slot = Math.max(0, holdSlot);
        double sideOffset;
        double baseForwardOffset;
        double verticalOffset;
        if (slot == 0) {
            sideOffset = 0.0;
            baseForwardOffset = 3.15;
            verticalOffset = 0.55;
        } else {
            int pair = (slot - 1) / 2;
            boolean toLeft = ((slot - 1) % 2) == 1;
            sideOffset = (toLeft ? 1.0 : -1.0) * (1.8 + pair * 1.3);
            baseForwardOffset = 3.0 + pair * 0.12;
            verticalOffset = pair % 2 == 0 ? 0.7 : 0.35;
        }

        return eyePos.m_82549_(forward.m_82490_(baseForwardOffset + holdDistanceOffset))
            .m_82549_(left.m_82490_(sideOffset))
            .m_82520_(0, verticalOffset, 0);
    }

    public static double getHoldDistanceOffset(CompoundTag state) {
        return clampHoldDistanceOffset(state.m_128459_(KEY_HOLD_DISTANCE_OFFSET));
    }

    public static double clampHoldDistanceOffset(double holdDistanceOffset) {
        return Math.max(MIN_HOLD_DISTANCE_OFFSET, Math.min(MAX_HOLD_DISTANCE_OFFSET, holdDistanceOffset));
    }

    /**
     * A new grab takes the offset of the first holding arm in armDataCache order, so all held
     * entities share one distance; with no arm holding, the offset is 0.
     */
    private double getCurrentHoldDistanceOffset(ArmActionContext ctx) {
        for (BackpackArmComponent otherArmData : ctx.armDataCache()) {
            if (!ID.equals(otherArmData.actionType())) {
                continue;
            }
            CompoundTag otherState = otherArmData.actionState();
            if (otherState.m_128451_(KEY_PHASE) == PHASE_HOLD) {
                return getHoldDistanceOffset(otherState);
            }
        }
        return 0.0;
    }

    /**
     * Returns the lowest slot not held by an arm of this action, for example 1 when slots 0 and 2
     * are taken. There are as many slots as arms. Out-of-range stored slots are ignored, and when
     * every slot is full, slot 0 is reused.
     */
    private int findNextHoldSlot(ArmActionContext ctx) {
        boolean[] used = new boolean[BackpackArm.values().length];
        for (BackpackArmComponent otherArmData : ctx.armDataCache()) {
            if (!ID.equals(otherArmData.actionType())) {
                continue;
            }
            CompoundTag otherState = otherArmData.actionState();
            if (otherState.m_128451_(KEY_PHASE) == PHASE_HOLD) {
                int slot = otherState.m_128451_(KEY_HOLD_SLOT);
                if (slot >= 0 && slot < used.length) {
                    used[slot] = true;
                }
            }
        }

        for (int i = 0; i < used.length; i++) {
            if (!used[i]) {
                return i;
            }
        }

        return 0;
    }

    @Nullable
    public static Vec3 findSafeHoldCenter(Entity entity, Vec3 desiredCenter, Vec3 fallbackCenter) {
        if (hasClearance(entity, desiredCenter)) {
            return desiredCenter;
        }

        Vec3 dirToFallback = fallbackCenter.m_82546_(desiredCenter);
        if (dirToFallback.m_82556_() > 1.0e-4) {
            Vec3 dir = dirToFallback.m_82541_();
            for (double step = 0.3; step <= 1.8; step += 0.3) {
                Vec3 probe = desiredCenter.m_82549_(dir.m_82490_(step));
                if (hasClearance(entity, probe)) {
                    return probe;
                }
            }
        }

        for (double up = 0.3; up <= 1.5; up += 0.3) {
            Vec3 probe = desiredCenter.m_82520_(0, up, 0);
            if (hasClearance(entity, probe)) {
                return probe;
            }
        }

        if (hasClearance(entity, fallbackCenter)) {
            return fallbackCenter;
        }

        return null;
    }

    public static boolean hasClearance(Entity entity, Vec3 centerPos) {
        // Moves the bounding box by the gap between the current center and centerPos, then returns
        // the level's m_45756_ result for that box.
        Vec3 move = centerPos.m_82546_(entity.m_20182_().m_82520_(0, entity.m_20206_() * 0.5, 0));
        return entity.m_9236_().m_45756_(entity, entity.m_20191_().m_82383_(move));
    }
}
