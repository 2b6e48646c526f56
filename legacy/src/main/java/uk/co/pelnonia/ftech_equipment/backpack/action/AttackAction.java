package uk.co.pelnonia.ftech_equipment.backpack.action;

import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1510;
import net.minecraft.class_1588;
import net.minecraft.class_1593;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4760;
import net.minecraft.class_5134;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;

/**
 * Attack action - hovers near nearby attackable entities and swings at them.
 */
public class AttackAction extends SwingAction {

    public static final class_2960 ID = new class_2960(F_Tech_Equipment.MOD_ID, "attack");

    public static final String KEY_TARGET_ENTITY_ID = "targetEntityId";
    public static final String KEY_SWING_START_X = "swingStartX";
    public static final String KEY_SWING_START_Y = "swingStartY";
    public static final String KEY_SWING_START_Z = "swingStartZ";
    public static final String KEY_SWING_END_X = "swingEndX";
    public static final String KEY_SWING_END_Y = "swingEndY";
    public static final String KEY_SWING_END_Z = "swingEndZ";
    private static final double ATTACK_RANGE = 10.0;
    private static final double SWING_HEIGHT_ABOVE_HITBOX = 0.5;
    private static final float ATTACK_SWING_SPEED = 0.30f;

    /**
     * Maximum hover ticks before forcing an attack (50 seconds at 20 TPS).
     */
    private static final int MAX_HOVER_TICKS = 1000;

    /**
     * Minimum hover ticks before checking if the mob is ready to be attacked.
     */
    private static final int MIN_HOVER_TICKS = 2;

    /**
     * Maximum rise amount when hovering (in blocks).
     * The rise will grow up to this amount as hover time increases.
     */
    private static final double HOVER_RISE_MAX = 0.7;

    /**
     * Speed of rise growth (blocks per tick).
     * At 0.035 blocks/tick (0.7 blocks/second), the rise will reach max in 1 second.
     */
    private static final double HOVER_RISE_SPEED = 0.035;

    /**
     * Key for tracking hover ticks.
     */
    public static final String KEY_HOVER_TIMER = "hoverTimer";

    /**
     * Key for tracking the world time when hovering started.
     */
    public static final String KEY_HOVER_START_TIME = "hoverStartTime";

    /**
     * Horizontal distance to offset the swing start sideways, scaled by the swing angle.
     */
    private static final double SWING_HORIZONTAL_OFFSET = 1.5;

    /**
     * Extended phase constants for attack action.
     */
    public static final int PHASE_HOVER = 10;  // Hovering above target waiting to attack
    public static final int PHASE_RETURN_TO_HOVER = 11;  // Returning to hover position after a hit

    /**
     * Speed at which the arm returns to hover position after a hit.
     * At 0.05 per tick, the return takes about 20 ticks (1 second at 20 TPS).
     */
    private static final float RETURN_TO_HOVER_SPEED = 0.05f;

    /**
     * Key for storing the swing angle (0-180 degrees around the target).
     * A random value is picked when the arm first locks on to the target.
     */
    public static final String KEY_SWING_ANGLE = "swingAngle";
    /**
     * Key for storing whether the swing approach is upward (true) or downward (false).
     * Decided based on the mob center's vertical position vs the player's eye level.
     * If the mob center is more than 2.5 blocks above the player's eye level, swing upward; otherwise swing downward.
     */
    public static final String KEY_SWING_UPWARD = "swingUpward";
    /**
     * Minimum Y difference (mob center - player eyes) to trigger upward swing.
     */
    private static final double UPWARD_SWING_THRESHOLD = 2.5;
    /**
     * Minimum progress other arms on the same target must reach before another arm is sent.
     */
    private static final float MIN_PROGRESS_FOR_STAGGER = 0.5f;
    /**
     * Maximum number of arms that should target the same mob simultaneously.
     */
    private static final int MAX_ARMS_PER_TARGET = 2;

    @Override
    public class_2960 getId() {
        return ID;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    protected float getSwingSpeed() {
        return ATTACK_SWING_SPEED;
    }

    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        // Must have combat upgrade
        if (!ctx.hasUpgrade(F_Tech_Equipment.COMBAT_UPGRADE_ITEM)) {
            return null;
        }

        // Check if attack is enabled in settings
        if (!ctx.isAttackEnabled()) {
            return null;
        }

        // Check if backpack has a weapon
        class_1799 weapon = ctx.getWeapon();
        if (weapon == null || weapon.method_7960()) {
            return null;
        }
        if (!BackpackWeaponSlotsComponent.isValidWeapon(weapon)) {
            return null;
        }

        class_243 playerPos = ctx.entity().method_19538();
        class_238 searchBox = new class_238(
                playerPos.field_1352 - ATTACK_RANGE, playerPos.field_1351 - ATTACK_RANGE, playerPos.field_1350 - ATTACK_RANGE,
                playerPos.field_1352 + ATTACK_RANGE, playerPos.field_1351 + ATTACK_RANGE, playerPos.field_1350 + ATTACK_RANGE
        );

        List<class_1308> nearbyMobs = ctx.world().method_8390(
                class_1308.class,
                searchBox,
                mob -> mob.method_5805() && !mob.method_5655()
        );

        // The first mob passing every check is taken, so the order of the world query decides
        // among equal candidates.
        for (class_1308 mob : nearbyMobs) {
            // Check if it's an attackable entity
            if (!(mob instanceof class_1588) && !(mob instanceof class_1510) &&
                    !(mob instanceof class_1593) && !(mob instanceof class_4760)) {
                continue;
            }

            class_243 mobCenter = getEntityCenter(mob);
            double distance = mobCenter.method_1022(playerPos);

            // The search box is a cube reaching about 17.3 blocks at its corners. This check trims
            // it to 10 blocks from the wearer's feet to the mob's center.
            if (distance > ATTACK_RANGE) {
                continue;
            }

            if (!ctx.hasLineOfSight(mobCenter)) {
                continue;
            }

            // Check if we should skip this target
            if (shouldSkipTarget(ctx, mob, weapon)) {
                continue;
            }

            // Pre-calculate swing angle and direction
            float swingAngle = (float) (Math.random() * 180.0);
            double playerEyeY = ctx.entity().method_23320();
            double mobCenterY = getEntityCenter(mob).field_1351;
            // Upward only when the mob center is more than 2.5 blocks above the wearer's eyes.
            // With eyes at y=65, a center at 67.6 swings upward and one at 67.4 swings downward.
            boolean swingUpward = mobCenterY > playerEyeY + UPWARD_SWING_THRESHOLD;

            class_243 swingEnd = calculateSwingEndPosition(mob, mobCenter, ctx.entity().method_19538());

            // Calculate base position for Y calculations
            double entityHeight = getEntityHeight(mob);
            double hoverHeight = entityHeight + SWING_HEIGHT_ABOVE_HITBOX;
            // baseY is the bottom of the mob's hitbox for ordinary mobs, and the reference the
            // hover height is measured from.
            double baseY = mobCenter.field_1351 - (entityHeight / 2.0);

            // Pre-calculate initial swing start
            class_243 swingStart = calculateSwingStartPosition(swingEnd, ctx.entity().method_19538(), baseY, hoverHeight, swingAngle, 0.0, swingUpward);

            // Store all data in ActionState
            class_2487 state = new class_2487();
            state.method_10569(KEY_TARGET_ENTITY_ID, mob.method_5628());
            state.method_10569(KEY_PHASE, PHASE_EXTEND);
            state.method_10548(KEY_SWING_PROGRESS, 0f);
            state.method_10548(KEY_SWING_ANGLE, swingAngle);
            state.method_10556(KEY_SWING_UPWARD, swingUpward);
            // Pre-calculated start position for rendering
            state.method_10549(KEY_SWING_START_X, swingStart.field_1352);
            state.method_10549(KEY_SWING_START_Y, swingStart.field_1351);
            state.method_10549(KEY_SWING_START_Z, swingStart.field_1350);
            // Pre-calculated end position for rendering
            state.method_10549(KEY_SWING_END_X, swingEnd.field_1352);
            state.method_10549(KEY_SWING_END_Y, swingEnd.field_1351);
            state.method_10549(KEY_SWING_END_Z, swingEnd.field_1350);

            // The task carries a copy of the weapon; durability changes go through ctx.setWeapon
            // on each hit.
            return new ArmTask(
                    swingStart,
                    weapon.method_7972(),
                    state
            );
        }

        // No weapon, no upgrade, attack disabled, or no qualifying mob all end with no task.
        return null;
    }

    @Override
    @Nullable
    public BackpackArmComponent tick(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        // Work on a copy of the state; changes only take effect through withActionState on the
        // returned arm.
        class_2487 state = arm.actionState().method_10553();

        // PHASE_HOVER and PHASE_RETURN_TO_HOVER are this class's own values, clear of the swing
        // phases 0, 1 and 2. Any other value falls through to super.tick.
        int phase = state.method_10550(KEY_PHASE);

        // Handle hover phase before swing
        if (phase == PHASE_EXTEND) {
            // Arm has extended to calculated hover position
            if (arm.progress() >= 0.99f) {
                // Extension complete, transition to hover phase
                state.method_10569(KEY_PHASE, PHASE_HOVER);
                // Extension counts as finished at 0.99 rather than exactly 1.0, so float progress
                // still triggers the change to hover.
                state.method_10569(KEY_HOVER_TIMER, 0);
                // Record when hovering started
                state.method_10544(KEY_HOVER_START_TIME, ctx.world().method_8510());
                return arm.withActionState(state);
            }
            // Until then, onExtending recomputes the start point each tick so the arm tracks a
            // moving mob.
            return onExtending(ctx);
        } else if (phase == PHASE_HOVER) {
            // Increment hover timer
            int hoverTicks = state.method_10550(KEY_HOVER_TIMER) + 1;
            state.method_10569(KEY_HOVER_TIMER, hoverTicks);

            // Check if attack toggle was turned off - if so, retract immediately
            if (!ctx.isAttackEnabled()) {
                // Every retraction path replaces the state with an empty compound and puts the
                // current weapon back in the arm's hand.
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new class_2487());
            }

            // Get target entity
            int targetEntityId = state.method_10550(KEY_TARGET_ENTITY_ID);
            class_1297 target = ctx.world().method_8469(targetEntityId);

            // Check if target is still valid
            boolean shouldCancelHover = false;
            if (target == null || !target.method_5805()) {
                // Target is gone, retract
                shouldCancelHover = true;
            } else {
                // Check if target is still in range and line of sight
                class_243 targetPos = getEntityCenter(target);
                double distance = targetPos.method_1022(ctx.entity().method_19538());
                if (distance > ATTACK_RANGE) {
                    // Target too far, retract
                    shouldCancelHover = true;
                } else if (!ctx.hasLineOfSight(targetPos)) {
                    // No longer has line of sight, retract
                    shouldCancelHover = true;
                }
            }

            if (shouldCancelHover) {
                // Target is gone, retract
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new class_2487());
            }

            // Check conditions for lock-on (transition to swing phase):
            // 1. Minimum wait time, or maximum hover time reached
            // 2. Not another arm already swinging
            // 3. Mob not hurt too recently
            boolean shouldLockOn = false;

            // After minimum wait time, check if mob is ready to attack
            if (hoverTicks >= MAX_HOVER_TICKS) {
                // Past 1000 hover ticks the arm locks on even if the mob was just hurt or another
                // arm is mid-swing.
                shouldLockOn = true;
            } else if (hoverTicks >= MIN_HOVER_TICKS) {
                // hoverTicks is 1 on the first hover tick, so readiness is first checked on the
                // second.
                shouldLockOn = isMobReadyToAttack(target, ctx);
            }
            // If hoverTicks < MIN_HOVER_TICKS, continue hovering without dropping

            if (shouldLockOn) {
                // Lock on! Transition to swing phase
                state.method_10569(KEY_PHASE, PHASE_SWING);
                state.method_10548(KEY_SWING_PROGRESS, 0f);
                return arm.withActionState(state);
            }

            // Continue hovering - recalculate position with rise based on hover time
            class_243 mobCenter = getEntityCenter(target);
            class_243 swingEndPos = calculateSwingEndPosition(target, mobCenter, ctx.entity().method_19538());
            double entityHeight = getEntityHeight(target);
            double hoverHeight = entityHeight + SWING_HEIGHT_ABOVE_HITBOX;

            // Calculate rise based on hover time (grows over time)
            double rise = Math.min(hoverTicks * HOVER_RISE_SPEED, HOVER_RISE_MAX);
            float swingAngle = state.method_10583(KEY_SWING_ANGLE);
            boolean swingUpward = state.method_10577(KEY_SWING_UPWARD);
            double baseY = mobCenter.field_1351 - (entityHeight / 2.0);
            // The rise is hoverTicks × 0.035, capped at 0.7: 0.35 at tick 10 and 0.7 from tick 20
            // on. It lifts a downward start and lowers an upward one.
            class_243 hoverPos = calculateSwingStartPosition(swingEndPos, ctx.entity().method_19538(), baseY, hoverHeight, swingAngle, rise, swingUpward);

            // Update hover position in state
            state.method_10549(KEY_SWING_START_X, hoverPos.field_1352);
            state.method_10549(KEY_SWING_START_Y, hoverPos.field_1351);
            state.method_10549(KEY_SWING_START_Z, hoverPos.field_1350);
            state.method_10549(KEY_SWING_END_X, swingEndPos.field_1352);
            state.method_10549(KEY_SWING_END_Y, swingEndPos.field_1351);
            state.method_10549(KEY_SWING_END_Z, swingEndPos.field_1350);

            // The start and end are rewritten every hover tick, so a lock-on swings from the
            // latest hover point.
            return arm.withExtendedPos(hoverPos).withActionState(state);
        } else if (phase == PHASE_SWING) {
            // Swing phase - update position toward the end (target)
            float swingProgress = state.method_10583(KEY_SWING_PROGRESS) + getSwingSpeed();

            // Get target and recalculate end position to follow it
            int targetEntityId = state.method_10550(KEY_TARGET_ENTITY_ID);
            class_1297 target = ctx.world().method_8469(targetEntityId);

            class_243 swingEnd;
            // While the target lives, the end point follows it each tick. A dead or missing target
            // keeps the last stored end so the swing can still finish.
            if (target != null && target.method_5805()) {
                // Recalculate end position to follow the target
                class_243 mobCenter = getEntityCenter(target);
                swingEnd = calculateSwingEndPosition(target, mobCenter, ctx.entity().method_19538());
                // Update stored end position
                state.method_10549(KEY_SWING_END_X, swingEnd.field_1352);
                state.method_10549(KEY_SWING_END_Y, swingEnd.field_1351);
                state.method_10549(KEY_SWING_END_Z, swingEnd.field_1350);
            } else {
                // Target is dead, use stored position
                swingEnd = new class_243(
                        state.method_10574(KEY_SWING_END_X),
                        state.method_10574(KEY_SWING_END_Y),
                        state.method_10574(KEY_SWING_END_Z)
                );
            }

            // Damage is applied before the alive check below, so a killing blow leads to
            // retraction and a surviving target to a return to hover.
            if (swingProgress >= 1.0f) {
                // Hit! Deal damage and finish attack
                onSwingComplete(ctx);
                // If target entity is null/dead, it's defeated regardless of health value
                if (target != null && target.method_5805() && target instanceof class_1309) {
                    // Mob is still alive - return to hover position instead of retracting
                    state.method_10569(KEY_PHASE, PHASE_RETURN_TO_HOVER);
                    // swingProgress is reused as the return-to-hover progress and must restart at
                    // 0.
                    state.method_10548(KEY_SWING_PROGRESS, 0f);
                    // Pick a new random angle for the next swing
                    float newSwingAngle = (float) (Math.random() * 180.0);
                    // Only the angle is re-rolled here; swingUpward is recomputed on each tick of
                    // the return phase.
                    state.method_10548(KEY_SWING_ANGLE, newSwingAngle);
                    return arm.withExtendedPos(swingEnd).withActionState(state);
                }
                // Target is dead, retract
                state.method_10569(KEY_PHASE, PHASE_RETRACT);
                state.method_10548(KEY_SWING_PROGRESS, 1.0f);  // Start retraction from full extension
                // Phase 2 with progress 1.0 and direction 0 hands the retraction to super.tick
                // from full extension.
                return arm.withExtendedPos(swingEnd).withDirection(0).withActionState(state);
            }

            // Calculate lerped position from start to end
            class_243 swingStart = new class_243(
                    state.method_10574(KEY_SWING_START_X),
                    state.method_10574(KEY_SWING_START_Y),
                    state.method_10574(KEY_SWING_START_Z)
            );

            // Apply ease-in (quadratic) to start slow and speed up
            float easedProgress = swingProgress * swingProgress;
            // With a speed of 0.30 the progress runs 0.30, 0.60, 0.90, and the hit lands on the
            // fourth tick at 1.20. The eased fractions 0.09, 0.36 and 0.81 keep the arm slow near
            // the start.
            class_243 currentPos = swingStart.method_35590(swingEnd, easedProgress);

            state.method_10548(KEY_SWING_PROGRESS, swingProgress);
            return arm.withExtendedPos(currentPos).withActionState(state);
        } else if (phase == PHASE_RETURN_TO_HOVER) {
            // Returning to hover position after a hit
            float returnProgress = state.method_10583(KEY_SWING_PROGRESS) + RETURN_TO_HOVER_SPEED;

            // Check if attack toggle was turned off - if so, retract immediately
            if (!ctx.isAttackEnabled()) {
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new class_2487());
            }

            // Get target and verify it's still valid
            int targetEntityId = state.method_10550(KEY_TARGET_ENTITY_ID);
            class_1297 target = ctx.world().method_8469(targetEntityId);

            if (target == null || !target.method_5805()) {
                // Target is gone, retract
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new class_2487());
            }

            // Check if target is still in range and line of sight
            class_243 targetPos = getEntityCenter(target);
            double distance = targetPos.method_1022(ctx.entity().method_19538());
            if (distance > ATTACK_RANGE) {
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new class_2487());
            }

            if (!ctx.hasLineOfSight(targetPos)) {
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new class_2487());
            }

            // Recalculate hover position with minimum rise (starting fresh)
            class_243 mobCenter = getEntityCenter(target);
            class_243 swingEnd = calculateSwingEndPosition(target, mobCenter, ctx.entity().method_19538());
            double entityHeight = getEntityHeight(target);
            double hoverHeight = entityHeight + SWING_HEIGHT_ABOVE_HITBOX;
            float swingAngle = state.method_10583(KEY_SWING_ANGLE);
            double playerEyeY = ctx.entity().method_23320();
            double mobCenterY = getEntityCenter(target).field_1351;
            // The swing direction is re-decided from the current heights, since the mob or wearer
            // may have moved since the last swing.
            boolean swingUpward = mobCenterY > playerEyeY + UPWARD_SWING_THRESHOLD;
            state.method_10556(KEY_SWING_UPWARD, swingUpward);
            double baseY = mobCenter.field_1351 - (entityHeight / 2.0);
            // Use minimum rise (0) for a fresh start
            class_243 hoverPos = calculateSwingStartPosition(swingEnd, ctx.entity().method_19538(), baseY, hoverHeight, swingAngle, 0.0, swingUpward);

            // Current arm position for interpolation
            class_243 currentArmPos = arm.extendedPos();

            // Each tick lerps from the arm's current position rather than a fixed start, so it
            // covers returnProgress of the remaining gap: 5% on the first tick, then 10% of what
            // is left, until reaching 1.0 snaps it onto hoverPos.
            if (returnProgress >= 1.0f) {
                // Return complete, transition to hover phase
                state.method_10569(KEY_PHASE, PHASE_HOVER);
                // The timer and rise start again from zero, so the next lock-on again waits at
                // least the minimum hover.
                state.method_10569(KEY_HOVER_TIMER, 0);  // Reset hover timer for new position
                state.method_10544(KEY_HOVER_START_TIME, ctx.world().method_8510());
                state.method_10549(KEY_SWING_START_X, hoverPos.field_1352);
                state.method_10549(KEY_SWING_START_Y, hoverPos.field_1351);
                state.method_10549(KEY_SWING_START_Z, hoverPos.field_1350);
                state.method_10549(KEY_SWING_END_X, swingEnd.field_1352);
                state.method_10549(KEY_SWING_END_Y, swingEnd.field_1351);
                state.method_10549(KEY_SWING_END_Z, swingEnd.field_1350);
                return arm.withExtendedPos(hoverPos).withActionState(state);
            }

            // Calculate lerped position from current position to hover position
            class_243 newPos = currentArmPos.method_35590(hoverPos, returnProgress);
            state.method_10548(KEY_SWING_PROGRESS, returnProgress);
            return arm.withExtendedPos(newPos).withActionState(state);
        }

        // Default behavior for the remaining phases
        return super.tick(ctx);
    }

    @Override
    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();

        // Verify target still exists
        int targetEntityId = arm.actionState().method_10550(KEY_TARGET_ENTITY_ID);
        class_1297 target = ctx.world().method_8469(targetEntityId);

        if (target != null && target.method_5805()) {
            // Target is still valid, check if arm can continue extending
            class_243 mobCenter = getEntityCenter(target);
            double distance = mobCenter.method_1022(ctx.entity().method_19538());
            // During extension the limit is 20 blocks, twice the hover limit, so a mob stepping
            // just out of range does not abort the reach.
            if (distance > ATTACK_RANGE * 2) {  // Allow some overshoot
                // Target went too far, retract
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new class_2487());
            }

            // Update the swing end position if target moved
            class_243 swingEnd = calculateSwingEndPosition(target, mobCenter, ctx.entity().method_19538());
            double entityHeight = getEntityHeight(target);
            double hoverHeight = entityHeight + SWING_HEIGHT_ABOVE_HITBOX;

            // The start point is stored with rise 0; hovering then grows it from there.
            class_2487 state = arm.actionState().method_10553();
            float swingAngle = state.method_10583(KEY_SWING_ANGLE);
            boolean swingUpward = state.method_10577(KEY_SWING_UPWARD);
            double baseY = mobCenter.field_1351 - (entityHeight / 2.0);
            // Use minimum rise (0) during extension - rise starts when hovering begins
            class_243 swingStart = calculateSwingStartPosition(swingEnd, ctx.entity().method_19538(), baseY, hoverHeight, swingAngle, 0.0, swingUpward);

            state.method_10549(KEY_SWING_START_X, swingStart.field_1352);
            state.method_10549(KEY_SWING_START_Y, swingStart.field_1351);
            state.method_10549(KEY_SWING_START_Z, swingStart.field_1350);
            state.method_10549(KEY_SWING_END_X, swingEnd.field_1352);
            state.method_10549(KEY_SWING_END_Y, swingEnd.field_1351);
            state.method_10549(KEY_SWING_END_Z, swingEnd.field_1350);

            // Always use calculated position for rendering
            return arm.withExtendedPos(swingStart).withActionState(state);
        } else {
            // Target is dead, retract
            return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new class_2487());
        }
    }

    @Override
    protected void onSwingComplete(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();

        // Get target entity
        int targetEntityId = arm.actionState().method_10550(KEY_TARGET_ENTITY_ID);
        class_1297 target = ctx.world().method_8469(targetEntityId);

        // A target that died or vanished during the swing takes no damage and costs no durability.
        if (target == null || !target.method_5805()) {
            return;
        }

        if (!(target instanceof class_1309 livingTarget)) {
            return;
        }

        // Get weapon from backpack
        class_1799 weapon = ctx.getWeapon();
        if (weapon == null || weapon.method_7960()) {
            return;
        }

        // Calculate damage
        float damage = calculateDamage(weapon, livingTarget);

        // Get damage source
        class_1282 damageSource;
        // A class_1657 wearer attacks with the player damage source, and any other wearer with the
        // mob source.
        if (ctx.entity() instanceof class_1657 player) {
            damageSource = ctx.world().method_48963().method_48802(player);
        } else {
            damageSource = ctx.world().method_48963().method_48812(ctx.entity());
        }

        // Deal damage
        boolean hitSuccessful = livingTarget.method_5643(damageSource, damage);
        // Sound, knockback, fire and durability loss follow only when the damage call reports the
        // hit was applied.
        if (hitSuccessful) {
            // Play sound
            ctx.world().method_43128(null, livingTarget.method_23317(), livingTarget.method_23318(), livingTarget.method_23321(),
                    class_3417.field_14840, class_3419.field_15248, 1.0f, 1.0f);

            // Apply knockback
            float knockbackStrength = 0.4f;
            double dx = livingTarget.method_23317() - ctx.entity().method_23317();
            double dz = livingTarget.method_23321() - ctx.entity().method_23321();
            // The offsets are negated because the knockback call pushes opposite to the vector it
            // is given; the target is driven away from the wearer.
            livingTarget.method_6005(knockbackStrength, -dx, -dz);

            // Apply fire aspect if present
            int fireAspect = class_1890.method_8225(class_1893.field_9124, weapon);
            if (fireAspect > 0) {
                // Each fire aspect level adds 4 seconds of burning: level 2 gives 8.
                livingTarget.method_5639(fireAspect * 4);
            }

            // Damage weapon
            boolean weaponBroke = damageWeapon(weapon);
            // A broken weapon is replaced by the empty stack; otherwise the damaged stack is
            // written back through ctx.
            if (weaponBroke) {
                ctx.setWeapon(class_1799.field_8037);
                ctx.world().method_43128(null, ctx.entity().method_23317(), ctx.entity().method_23318(), ctx.entity().method_23321(),
                        class_3417.field_15075, class_3419.field_15248, 1.0f, 1.0f);
            } else {
                ctx.setWeapon(weapon);
            }
        }
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracted(ArmActionContext ctx) {
        // Clearing the type, state, progress and direction returns the arm to idle so findTask can
        // pick it up again.
        return ctx.armData()
                .withActionType(null)
                .withActionState(new class_2487())
                .withProgress(0f)
                .withDirection(0);
    }

    /**
     * Calculates the damage for an attack.
     */
    private float calculateDamage(class_1799 weapon, class_1309 target) {
        // Get base attack damage from weapon attributes
        float baseDamage = getWeaponBaseDamage(weapon);

        // Add enchantment damage bonus
        float enchantBonus = class_1890.method_8218(weapon, target.method_6046());

        // The enchantment bonus depends on the target's group, so the same weapon can score
        // differently against different mobs.
        return baseDamage + enchantBonus;
    }

    /**
     * Gets the base attack damage from a weapon's attributes.
     */
    private float getWeaponBaseDamage(class_1799 weapon) {
        Multimap<class_1320, class_1322> modifiers = weapon.method_7926(class_1304.field_6173);
        Collection<class_1322> damageModifiers = modifiers.get(class_5134.field_23721);

        // Damage starts at 1.0, and only addition modifiers in the main hand are added to it. A +7
        // modifier gives 8; other operations are ignored.
        float totalDamage = 1.0f;  // Default damage
        for (class_1322 modifier : damageModifiers) {
            if (modifier.method_6182() == class_1322.class_1323.field_6328) {
                totalDamage += modifier.method_6186();
            }
        }

        return totalDamage;
    }

    /**
     * Checks if we should skip this target because it's already being attacked effectively.
     */
    private boolean shouldSkipTarget(ArmActionContext ctx, class_1309 target, class_1799 ourWeapon) {
        // Count other arms already attacking this target
        int entityId = target.method_5628();
        float pendingDamage = 0f;
        // Starting at 1.0 means the stagger check passes when no other arm is on this mob.
        float lowestProgress = 1.0f;
        int armsTargetingMob = 0;

        // Also check how many arms are targeting each entity (for balancing)
        Map<Integer, Integer> armsPerTarget = new HashMap<>();

        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == ctx.arm()) {
                continue;
            }

            BackpackArmComponent otherArmData = BackpackItem.getArmData(otherArm, ctx.backpack());

            if (!ID.equals(otherArmData.actionType())) {
                continue;
            }

            int targetId = otherArmData.actionState().method_10550(KEY_TARGET_ENTITY_ID);

            // Track all targets for balancing
            armsPerTarget.merge(targetId, 1, Integer::sum);

            if (targetId == entityId) {
                // Another arm is targeting the same mob
                armsTargetingMob++;
                // Track the lowest progress among arms targeting this mob
                if (otherArmData.progress() < lowestProgress) {
                    lowestProgress = otherArmData.progress();
                }
                // Calculate potential damage from the OTHER arm
                class_1799 otherWeapon = BackpackItem.getWeaponForArm(ctx.backpack(), otherArm);
                if (otherWeapon != null && !otherWeapon.method_7960()) {
                    // Pending damage sums the full weapon damage of every other arm already
                    // heading for this mob.
                    pendingDamage += calculateDamage(otherWeapon, target);
                }
            }
        }

        // Don't send more than 2 arms to the same target
        if (armsTargetingMob >= MAX_ARMS_PER_TARGET) {
            // The checks run in order: the arm cap, the stagger, overkill, then balancing.
            return true;
        }

        // Don't send another arm if the other arms on this target haven't reached the minimum progress yet
        if (lowestProgress < MIN_PROGRESS_FOR_STAGGER) {
            // An arm on this mob at progress 0.3 blocks a new one, and one at 0.6 lets it through.
            return true;
        }

        // Skip if the pending damage would kill the target
        float mobHealth = target.method_6032();
        // Two other arms dealing 7 each against a mob with 12 health make 14 ≥ 12, so this arm
        // looks elsewhere.
        if (pendingDamage >= mobHealth) {
            return true;
        }

        // If targeting a mob while another mob has fewer arms targeting it, skip this target
        if (armsTargetingMob > 0) {
            int minArmsOnOtherTargets = findMinArmsOnOtherValidTargets(ctx, entityId, armsPerTarget);
            // With one arm already on this mob and another visible mob with none, 0 < 1 sends this
            // arm to spread out.
            if (minArmsOnOtherTargets < armsTargetingMob) {
                // There are other targets with fewer arms, don't pile onto this one
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the minimum number of arms targeting any other valid attackable target.
     */
    private int findMinArmsOnOtherValidTargets(ArmActionContext ctx, int excludeEntityId, Map<Integer, Integer> armsPerTarget) {
        class_243 playerPos = ctx.entity().method_19538();
        // If no other target qualifies, MAX_VALUE is returned, and the balancing check never
        // skips.
        int minArms = Integer.MAX_VALUE;

        class_238 searchBox = new class_238(
                playerPos.field_1352 - ATTACK_RANGE, playerPos.field_1351 - ATTACK_RANGE, playerPos.field_1350 - ATTACK_RANGE,
                playerPos.field_1352 + ATTACK_RANGE, playerPos.field_1351 + ATTACK_RANGE, playerPos.field_1350 + ATTACK_RANGE
        );

        List<class_1308> nearbyMobs = ctx.world().method_8390(
                class_1308.class,
                searchBox,
                mob -> mob.method_5805() && !mob.method_5655() && mob.method_5628() != excludeEntityId
        );

        for (class_1308 mob : nearbyMobs) {
            // The same four kinds that findTask attacks count as alternative targets here.
            if (!(mob instanceof class_1588) && !(mob instanceof class_1510) &&
                    !(mob instanceof class_1593) && !(mob instanceof class_4760)) {
                continue;
            }

            class_243 mobPos = getEntityCenter(mob);
            double distance = mobPos.method_1022(playerPos);
            // Alternatives must pass the same 10-block and line-of-sight tests as findTask uses.
            if (distance > ATTACK_RANGE || !ctx.hasLineOfSight(mobPos)) {
                continue;
            }

            // Count arms targeting this mob (armsPerTarget tracks all arms using AttackAction)
            int armsOnThis = armsPerTarget.getOrDefault(mob.method_5628(), 0);
            if (armsOnThis < minArms) {
                minArms = armsOnThis;
            }
        }

        return minArms;
    }

    /**
     * Applies one point of durability damage to the weapon, respecting Unbreaking.
     * Returns true if the weapon broke.
     */
    private boolean damageWeapon(class_1799 weapon) {
        // Stacks that cannot take damage never lose durability and never break.
        if (!weapon.method_7963()) {
            return false;
        }

        // Unbreaking gives a chance to skip the durability loss
        int unbreakingLevel = class_1890.method_8225(class_1893.field_9119, weapon);
        if (unbreakingLevel > 0) {
            // Durability is lost only with chance 1/(level+1). At level 3 that is 0.25; otherwise
            // the method returns without changing the stack.
            double chance = 1.0 / (unbreakingLevel + 1);
            if (Math.random() >= chance) {
                return false;
            }
        }

        weapon.method_7974(weapon.method_7919() + 1);
        // The weapon breaks when damage reaches the maximum: max 250 at 249 becomes 250 and
        // reports true.
        return weapon.method_7919() >= weapon.method_7936();
    }

    /**
     * Calculates the end position of the swing (offset from the mob center toward the player).
     */
    private class_243 calculateSwingEndPosition(class_1297 target, class_243 mobCenter, class_243 playerPos) {
        float mobWidth = target.method_17681();

        // Vector from mob to player (horizontal only)
        class_243 toPlayer = new class_243(
                playerPos.field_1352 - mobCenter.field_1352,
                0,
                playerPos.field_1350 - mobCenter.field_1350
        );
        // Only the horizontal distance is used, so height differences do not shorten the offset.
        double distance = toPlayer.method_37267();

        // Below 0.01 blocks horizontally the direction cannot be normalised reliably, so the mob
        // center is used as is.
        if (distance > 0.01) {
            // Offset toward player by up to mob width, but don't exceed half the distance
            // This prevents the arm from overshooting through the mob
            double offsetAmount = Math.min(mobWidth * 0.9f, distance * 0.5);
            // Offset toward the player by the smaller of 0.9 × mob width and half the horizontal
            // distance. With width 0.6 at 4 blocks, min(0.54, 2.0) gives 0.54; at 0.8 blocks, half
            // the distance (0.4) wins, so the end never passes the midpoint.
            class_243 offset = toPlayer.method_1021(1.0 / distance).method_1021(offsetAmount);
            return mobCenter.method_1019(offset);
        }

        // Player is directly above or below, just use mob center
        return mobCenter;
    }

    /**
     * Calculates the start position from which the swing begins.
     * Position is angled based on swingAngle around the mob, above or below it depending on swingUpward.
     */
    private class_243 calculateSwingStartPosition(class_243 swingEndPos, class_243 playerPos, double baseY,
                                               double hoverHeight, float swingAngle, double rise, boolean swingUpward) {
        // Calculate vector from swing end to player (to determine perpendicular)
        class_243 toPlayer = new class_243(
                playerPos.field_1352 - swingEndPos.field_1352,
                0,
                playerPos.field_1350 - swingEndPos.field_1350
        ).method_1029();

        // Perpendicular vector for the angle offset
        class_243 perpendicular = new class_243(-toPlayer.field_1350, 0, toPlayer.field_1352);

        // Calculate the horizontal offset based on swing angle
        double offsetFactor = Math.cos(Math.toRadians(swingAngle));
        // cos(swingAngle) over 0–180 degrees runs from 1 down to -1, so the start slides from 1.5
        // blocks to one side of the end, through 0 at 90 degrees, to 1.5 blocks on the other side.
        class_243 horizontalOffset = perpendicular.method_1021(SWING_HORIZONTAL_OFFSET * offsetFactor);

        // Calculate Y position based on swing direction
        double hoverY;
        // Downward swings start hoverHeight plus rise above baseY; for a mob 1.95 tall that is
        // 2.45 blocks above its feet, up to 3.15 at full rise. Upward swings start at baseY minus
        // the rise.
        if (swingUpward) {
            // Swing upward: arm starts below the mob and swings up into it
            hoverY = baseY - rise;
        } else {
            // Swing downward: default behavior, arm starts above and swings down
            hoverY = baseY + hoverHeight + rise;
        }

        // Position perpendicular to the mob from the chosen angle
        return new class_243(
                swingEndPos.field_1352 + horizontalOffset.field_1352,
                hoverY,
                swingEndPos.field_1350 + horizontalOffset.field_1350
        );
    }

    /**
     * Gets the center point of an entity.
     */
    private class_243 getEntityCenter(class_1297 entity) {
        if (entity instanceof class_1510) {
            class_1510 dragon = (class_1510) entity;
            class_238 box = dragon.method_5829();
            // For class_1510 the center is taken at 40% of the bounding box height. For a box 8
            // tall that is 3.2 above its bottom.
            double targetY = box.field_1322 + (box.field_1325 - box.field_1322) * 0.4f;
            return new class_243(box.method_1005().field_1352, targetY, box.method_1005().field_1350);
        }
        // The entity position is at its feet, so half its height gives the middle.
        return entity.method_19538().method_1031(0, entity.method_17682() / 2.0f, 0);
    }

    /**
     * Gets the height of an entity for calculating hover position.
     */
    private double getEntityHeight(class_1297 entity) {
        if (entity instanceof class_1510) {
            class_1510 dragon = (class_1510) entity;
            class_238 box = dragon.method_5829();
            // Paired with getEntityCenter, baseY becomes box bottom + 0.4h − 0.2h. For h = 8 that
            // is 1.6 above the bottom, and a downward hover sits 1.6 + 3.2 + 0.5 = 5.3 above it.
            return (box.field_1325 - box.field_1322) * 0.4f;
        }
        return entity.method_17682();
    }

    /**
     * Checks if a mob is ready to be attacked.
     * Mobs hurt within the last few ticks are not ready yet.
     * Also returns false if another arm is already locked-on and swinging at the same target.
     */
    private boolean isMobReadyToAttack(class_1297 target, ArmActionContext ctx) {
        // Targets that are not class_1308 are always ready.
        if (target instanceof class_1308 mob) {
            // Mob was hurt too recently
            if (mob.field_6235 > 3) {
                // A hurt counter above 3 means the mob was hit too recently, so the arm keeps
                // hovering.
                return false;
            }
            // Check if another arm is already swinging at this target
            if (isAnotherArmSwingingAtTarget(ctx, target.method_5628())) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Checks if another arm is already locked-on and swinging at the given target entity.
     */
    private boolean isAnotherArmSwingingAtTarget(ArmActionContext ctx, int entityId) {
        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == ctx.arm()) {
                continue;
            }

            BackpackArmComponent otherArmData = BackpackItem.getArmData(otherArm, ctx.backpack());

            if (!ID.equals(otherArmData.actionType())) {
                continue;
            }

            int targetId = otherArmData.actionState().method_10550(KEY_TARGET_ENTITY_ID);
            if (targetId == entityId) {
                // Another arm is targeting the same mob - check if it's swinging
                int phase = otherArmData.actionState().method_10550(KEY_PHASE);
                // Only arms in phase 1 block lock-on; arms hovering or returning on the same
                // target do not.
                if (phase == PHASE_SWING) {
                    return true;
                }
            }
        }
        return false;
    }
}
