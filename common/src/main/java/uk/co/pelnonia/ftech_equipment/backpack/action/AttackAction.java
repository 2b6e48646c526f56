package uk.co.pelnonia.ftech_equipment.backpack.action;

import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;
import uk.co.pelnonia.ftech_equipment.mixin.EntityAccessor;
import uk.co.pelnonia.ftech_equipment.mixin.PlayerAccessor;

/**
 * Action for attacking nearby mobs.
 * Aims for mob's close side (not center) and calculates precise swing start point.
 */
public class AttackAction extends SwingAction {
    public static final ResourceLocation ID = new ResourceLocation("f_tech_equipment", "attack");
    
    // Action state keys
    public static final String KEY_TARGET_ENTITY_ID = "targetEntityId";
    public static final String KEY_SWING_START_X = "swingStartX";
    public static final String KEY_SWING_START_Y = "swingStartY";
    public static final String KEY_SWING_START_Z = "swingStartZ";
    public static final String KEY_SWING_END_X = "swingEndX";
    public static final String KEY_SWING_END_Y = "swingEndY";
    public static final String KEY_SWING_END_Z = "swingEndZ";
    
    /**
     * Measured from the player position to the aim point, not to the hitbox edge. Extension
     * tolerates twice this distance.
     */
    private static final double ATTACK_RANGE = 10.0;
    
    // Height above hitbox at which the arm hovers
    private static final double SWING_HEIGHT_ABOVE_HITBOX = 0.5;
    
    // Swing speed
    private static final float ATTACK_SWING_SPEED = 0.3f;
    
    // Hover timeout - essentially forever (until mob is ready or out of range)
    private static final int MAX_HOVER_TICKS = 1000;
    
    // Minimum hover time - 2 ticks minimum
    private static final int MIN_HOVER_TICKS = 2;
    
    // Maximum height rise from start (blocks)
    private static final double HOVER_RISE_MAX = 0.7;
    
    // Height rise speed per tick
    private static final double HOVER_RISE_SPEED = 0.035;
    
    // Hover timer key for tracking time at hover position
    public static final String KEY_HOVER_TIMER = "hoverTimer";
    public static final String KEY_HOVER_START_TIME = "hoverStartTime";
    
    // Horizontal swing distance from mob
    private static final double SWING_HORIZONTAL_OFFSET = 1.5;
    
    // Phase for hovering at swing position waiting to strike
    public static final int PHASE_HOVER = 10;
    
    // Phase for returning to hover after a successful hit
    public static final int PHASE_RETURN_TO_HOVER = 11;
    
    // Speed at which the arm returns to the hover position after a strike
    private static final float RETURN_TO_HOVER_SPEED = 0.05f;
    
    // Keys for storing random swing angle and direction
    public static final String KEY_SWING_ANGLE = "swingAngle";
    public static final String KEY_SWING_UPWARD = "swingUpward";
    
    // Threshold for whether a mob is considered "higher up" (in blocks above player's head)
    private static final double UPWARD_SWING_THRESHOLD = 2.5;
    
    // Multi-arm collision avoidance: minimum progress of other arms on the same mob
    private static final float MIN_PROGRESS_FOR_STAGGER = 0.5f;

    /**
     * Reached when two other arms already hold this mob, so a third arm never joins it.
     */
    private static final int MAX_ARMS_PER_TARGET = 2;
    
    @Override
    public ResourceLocation getId() {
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
        // Check for combat upgrade
        if (!ctx.hasUpgrade(FTechEquipment.COMBAT_UPGRADE_ITEM.get())) {
            return null;
        }
        
        // Check if combat is enabled
        if (!ctx.isAttackEnabled()) {
            return null;
        }
        
        // Weapon to attack with
        ItemStack weapon = ctx.getWeapon();
        if (weapon == null || weapon.m_41619_()) {
            return null;
        }
        
        // Only attack with valid weapons
        if (!BackpackWeaponSlotsComponent.isValidWeapon(weapon)) {
            return null;
        }
        
        Vec3 playerPos = ctx.entity().m_20182_();
        
        // Find valid mobs in range
        List<LivingEntity> nearbyEntities = ctx.level().m_6443_(LivingEntity.class,
                new AABB(playerPos.f_82479_ - ATTACK_RANGE, playerPos.f_82480_ - ATTACK_RANGE, playerPos.f_82481_ - ATTACK_RANGE,
                        playerPos.f_82479_ + ATTACK_RANGE, playerPos.f_82480_ + ATTACK_RANGE, playerPos.f_82481_ + ATTACK_RANGE),
                entity -> {
                    if (!entity.m_6084_() || entity.m_20147_()) return false;
                    return true;
                }
        );
        
        // Get the attack targeting filter
        BackpackAttackTargetFilterComponent filter = BackpackItem.getAttackTargetFilter(ctx.backpack());
        
        // Get player as Player instance for team/owned checks
        Player player = ctx.entity() instanceof Player p ? p : null;
        
        // Targets are taken in the order the level query returns them, and the first one passing
        // every check gets the task.
        for (LivingEntity target : nearbyEntities) {
            // Check if this target passes the attack type filter
            if (!filter.shouldTarget(target, player)) {
                continue; // Skip targets that don't match the filter
            }
            
            Vec3 mobCenter = getEntityCenter(target);
            
            // Check range
            double distance = mobCenter.m_82554_(playerPos);
            // The search box is a cube reaching 10 blocks along each axis, so its corners lie
            // about 17.3 blocks away. This check trims it to a 10-block sphere measured to the mob
            // center.
            if (distance > ATTACK_RANGE) continue;
            
            // Check for solid blocks blocking the attack
            if (!ctx.hasLineOfSight(mobCenter)) continue;
            
            // Multi-arm collision avoidance: don't auto-target mobs that are mid-hit by another arm
            // or have too many arms targeting them
            if (shouldSkipTarget(ctx, target, weapon, nearbyEntities, filter)) {
                continue;
            }
            
            // Generate random swing angle (0-180 degrees)
            float swingAngle = (float)(Math.random() * 180.0);
            
            // Check if mob is significantly higher than player (above their head)
            double playerEyeY = ctx.entity().m_20188_();
            // Example: with eye Y at 65.6, a mob whose center is above 68.1 gets an upward swing
            // that starts below the mob.
            boolean swingUpward = mobCenter.f_82480_ > playerEyeY + UPWARD_SWING_THRESHOLD;
            
            // Calculate exact swing end position (just in front of mob, biased to player-facing side)
            Vec3 swingEnd = calculateSwingEndPosition(target, mobCenter, ctx.entity().m_20182_());
            
            // Calculate swing start at side of mob (prevents arm start from colliding with mob)
            double mobHeight = getEntityHeight(target);
            double hoverHeight = mobHeight + SWING_HEIGHT_ABOVE_HITBOX;
            // Mob's base Y (bottom of hitbox) - calculate from center and height
            double mobBaseY = mobCenter.f_82480_ - (mobHeight / 2.0);
            // Start at the side of the mob at hover offset (horizontal only, raises up over time)
            Vec3 swingStart = calculateSwingStartPosition(swingEnd, ctx.entity().m_20182_(), mobBaseY, hoverHeight, swingAngle, 0.0, swingUpward);
            
            // Store positions and phase
            CompoundTag state = new CompoundTag();
            state.m_128405_(KEY_TARGET_ENTITY_ID, target.m_19879_());
            state.m_128405_(KEY_PHASE, PHASE_EXTEND);
            state.m_128350_(KEY_SWING_PROGRESS, 0.0f);
            state.m_128350_(KEY_SWING_ANGLE, swingAngle);
            state.m_128379_(KEY_SWING_UPWARD, swingUpward);
            state.m_128347_(KEY_SWING_START_X, swingStart.f_82479_);
            state.m_128347_(KEY_SWING_START_Y, swingStart.f_82480_);
            state.m_128347_(KEY_SWING_START_Z, swingStart.f_82481_);
            state.m_128347_(KEY_SWING_END_X, swingEnd.f_82479_);
            state.m_128347_(KEY_SWING_END_Y, swingEnd.f_82480_);
            state.m_128347_(KEY_SWING_END_Z, swingEnd.f_82481_);
            
            return new ArmTask(swingStart, weapon.m_41777_(), state);
        }
        
        return null;
    }
    
    @Override
    @Nullable
    public BackpackArmComponent tick(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        CompoundTag state = arm.actionState().m_6426_();
        int phase = state.m_128451_(KEY_PHASE);
        
        // Phases used here are 0 extending, 10 hovering, 1 swinging and 11 returning to hover.
        // Phase 2 and any other value fall through to SwingAction.tick at the end, and 10 and 11
        // stay clear of 0 to 2.
        if (phase == PHASE_EXTEND) {
            // Check if extension is complete (progress near 1.0 means forward complete)
            if (arm.progress() >= 0.99f) {
                // Enter hovering phase
                state.m_128405_(KEY_PHASE, PHASE_HOVER);
                // The timer is reset on entry and the first hover tick makes it 1. With
                // MIN_HOVER_TICKS at 2, the earliest strike is on the second hover tick.
                state.m_128405_(KEY_HOVER_TIMER, 0);
                state.m_128356_(KEY_HOVER_START_TIME, ctx.level().m_46467_());
                // Returns without moving the arm. The hover position is first set on the next
                // tick.
                return arm.withActionState(state);
            }
            return onExtending(ctx);
        } else if (phase == PHASE_HOVER) {
            // Hovering next to the mob until it is time to strike
            int hoverTicks = state.m_128451_(KEY_HOVER_TIMER) + 1;
            state.m_128405_(KEY_HOVER_TIMER, hoverTicks);
            
            // Check if combat is still enabled - retract if disabled
            if (!ctx.isAttackEnabled()) {
                return arm.startRetracting()
                        .withHolding(ctx.getWeapon())
                        .withActionState(new CompoundTag());
            }
            
            // Check if target still exists and is alive
            int entityId = state.m_128451_(KEY_TARGET_ENTITY_ID);
            Entity target = ctx.level().m_6815_(entityId);
            
            if (target == null || !target.m_6084_()) {
                // Target gone, retract
                return arm.startRetracting()
                        .withHolding(ctx.getWeapon())
                        .withActionState(new CompoundTag());
            }
            
            // Check if target is in range
            Vec3 targetPos = getEntityCenter(target);
            double distToTarget = targetPos.m_82554_(ctx.entity().m_20182_());
            if (distToTarget > ATTACK_RANGE) {
                // Out of range, retract
                return arm.startRetracting()
                        .withHolding(ctx.getWeapon())
                        .withActionState(new CompoundTag());
            }
            
            if (!ctx.hasLineOfSight(targetPos)) {
                // Line of sight blocked mid-hover, retract immediately
                return arm.startRetracting()
                        .withHolding(ctx.getWeapon())
                        .withActionState(new CompoundTag());
            }
            
            // Decide whether to strike:
            // - Always strike once the timeout is reached
            // - After the minimum hover time, strike when the mob is ready to be attacked
            boolean shouldStrike = false;
            
            // 1000 ticks is 50 seconds at 20 ticks per second. Past that the strike goes ahead
            // whether or not the mob is ready.
            if (hoverTicks >= MAX_HOVER_TICKS) {
                // Full timeout - always strike
                shouldStrike = true;
            } else if (hoverTicks >= MIN_HOVER_TICKS) {
                // After minimum time, strike when the mob is ready
                shouldStrike = isMobReadyToAttack(target, ctx);
            }
            
            if (shouldStrike) {
                // Start swing animation
                state.m_128405_(KEY_PHASE, PHASE_SWING);
                state.m_128350_(KEY_SWING_PROGRESS, 0.0f);
                return arm.withActionState(state);
            }
            
            // Update swing end to current target position (mob might have moved)
            Vec3 mobCenter = getEntityCenter(target);
            Vec3 swingEnd = calculateSwingEndPosition(target, mobCenter, ctx.entity().m_20182_());
            
            // Calculate rising swing start based on hover time
            double mobHeight = getEntityHeight(target);
            double hoverHeight = mobHeight + SWING_HEIGHT_ABOVE_HITBOX;
            // Example: at 0.035 per tick the rise reaches the 0.7 cap on tick 20 and stays there.
            double heightRise = Math.min(hoverTicks * HOVER_RISE_SPEED, HOVER_RISE_MAX);
            
            // Recalculate start at current hover position (rising)
            float swingAngle = state.m_128457_(KEY_SWING_ANGLE);
            // The upward flag is the one stored at task start or at the last return. It is not
            // recomputed while hovering.
            boolean swingUpward = state.m_128471_(KEY_SWING_UPWARD);
            double mobBaseY = mobCenter.f_82480_ - (mobHeight / 2.0);
            Vec3 swingStart = calculateSwingStartPosition(swingEnd, ctx.entity().m_20182_(), mobBaseY, hoverHeight, swingAngle, heightRise, swingUpward);
            
            // Update stored start position (rises as time passes)
            state.m_128347_(KEY_SWING_START_X, swingStart.f_82479_);
            state.m_128347_(KEY_SWING_START_Y, swingStart.f_82480_);
            state.m_128347_(KEY_SWING_START_Z, swingStart.f_82481_);
            state.m_128347_(KEY_SWING_END_X, swingEnd.f_82479_);
            state.m_128347_(KEY_SWING_END_Y, swingEnd.f_82480_);
            state.m_128347_(KEY_SWING_END_Z, swingEnd.f_82481_);
            
            // Stay at RISING hover position, waiting
            return arm.withExtendedPos(swingStart)
                    .withActionState(state);
                    
        } else if (phase == PHASE_SWING) {
            // Swinging from the stored swing start toward mob's current position
            float progress = state.m_128457_(KEY_SWING_PROGRESS) + getSwingSpeed();
            
            // Get current mob position (mob might have moved or died)
            int entityId = state.m_128451_(KEY_TARGET_ENTITY_ID);
            Entity target = ctx.level().m_6815_(entityId);
            
            Vec3 swingEnd;
            // A vanished target still finishes its swing toward the last stored end.
            // onSwingComplete then finds no target and deals no damage.
            if (target == null || !target.m_6084_()) {
                // Target gone - use last known position in state
                swingEnd = new Vec3(
                        state.m_128459_(KEY_SWING_END_X),
                        state.m_128459_(KEY_SWING_END_Y),
                        state.m_128459_(KEY_SWING_END_Z)
                );
            } else {
                // Target alive - check current position
                Vec3 mobCenter = getEntityCenter(target);
                swingEnd = calculateSwingEndPosition(target, mobCenter, ctx.entity().m_20182_());
                // Update stored position for continuity
                state.m_128347_(KEY_SWING_END_X, swingEnd.f_82479_);
                state.m_128347_(KEY_SWING_END_Y, swingEnd.f_82480_);
                state.m_128347_(KEY_SWING_END_Z, swingEnd.f_82481_);
            }
            
            // At 0.3 per tick the hit lands on the fourth swing tick: 0.3, 0.6, 0.9, then 1.2.
            if (progress >= 1.0f) {
                // Swing complete - HIT the mob (if it's still there)
                onSwingComplete(ctx);
                
                // Check if we should return to hover or retract
                if (target != null && target.m_6084_() && target instanceof LivingEntity) {
                    // Keep the target and go back to the hover position
                    state.m_128405_(KEY_PHASE, PHASE_RETURN_TO_HOVER);
                    // swingProgress is reused as the return fraction in phase 11. The upward flag
                    // is left alone here because phase 11 recomputes it.
                    state.m_128350_(KEY_SWING_PROGRESS, 0.0f);
                    // Re-roll swing angle for next strike
                    state.m_128350_(KEY_SWING_ANGLE, (float)(Math.random() * 180.0));
                    
                    // Stay at the swing end for now
                    return arm.withExtendedPos(swingEnd)
                            .withActionState(state);
                }
                
                // Mob is dead or gone, retract
                state.m_128405_(KEY_PHASE, PHASE_RETRACT);
                // Phase 2 is not handled in this method, so from the next tick SwingAction.tick
                // takes over.
                state.m_128350_(KEY_SWING_PROGRESS, 1.0f);
                return arm.withExtendedPos(swingEnd)
                        .withDirection(0)
                        .withActionState(state);
            }
            
            // Calculate swing from FIXED start to CURRENT mob position
            Vec3 swingStart = new Vec3(
                    state.m_128459_(KEY_SWING_START_X),
                    state.m_128459_(KEY_SWING_START_Y),
                    state.m_128459_(KEY_SWING_START_Z)
            );
            
            // Slow start, fast end (like a real swing)
            float easedProgress = progress * progress; // Quadratic ease-in
            
            // Apply easing to position interpolation
            Vec3 currentPos = swingStart.m_165921_(swingEnd, easedProgress);
            
            // The three moving ticks place the arm 0.09, 0.36 and 0.81 of the way from the fixed
            // start to the current end. The stored value is the unsquared progress.
            state.m_128350_(KEY_SWING_PROGRESS, progress);
            
            return arm.withExtendedPos(currentPos)
                    .withActionState(state);
        } else if (phase == PHASE_RETURN_TO_HOVER) {
            // Example: at 0.05 per tick the return reaches 1.0 after about 20 ticks.
            float progress = state.m_128457_(KEY_SWING_PROGRESS) + RETURN_TO_HOVER_SPEED;
            
            // Check if combat is still enabled - retract if disabled
            if (!ctx.isAttackEnabled()) {
                return arm.startRetracting()
                        .withHolding(ctx.getWeapon())
                        .withActionState(new CompoundTag());
            }
            
            // Check target
            int entityId = state.m_128451_(KEY_TARGET_ENTITY_ID);
            Entity target = ctx.level().m_6815_(entityId);
            
            if (target == null || !target.m_6084_()) {
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new CompoundTag());
            }
            
            Vec3 targetPos = getEntityCenter(target);
            if (targetPos.m_82554_(ctx.entity().m_20182_()) > ATTACK_RANGE) {
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new CompoundTag());
            }
            
            if (!ctx.hasLineOfSight(targetPos)) {
                return arm.startRetracting().withHolding(ctx.getWeapon()).withActionState(new CompoundTag());
            }

            // Calculate where the hover position is now (since the mob might have moved)
            Vec3 mobCenter = getEntityCenter(target);
            Vec3 newSwingEnd = calculateSwingEndPosition(target, mobCenter, ctx.entity().m_20182_());
            double mobHeight = getEntityHeight(target);
            double hoverHeight = mobHeight + SWING_HEIGHT_ABOVE_HITBOX;
            float swingAngle = state.m_128457_(KEY_SWING_ANGLE);
            
            // Recalculate direction based on current mob position (don't use cached KEY_SWING_UPWARD from swing start)
            double playerEyeY = ctx.entity().m_20188_();
            boolean swingUpward = mobCenter.f_82480_ > playerEyeY + UPWARD_SWING_THRESHOLD;
            state.m_128379_(KEY_SWING_UPWARD, swingUpward);
            double mobBaseY = mobCenter.f_82480_ - (mobHeight / 2.0);
            // Uses a rise of 0, so each return aims for the lowest hover point and the rise starts
            // over in the next hover.
            Vec3 newSwingStart = calculateSwingStartPosition(newSwingEnd, ctx.entity().m_20182_(), mobBaseY, hoverHeight, swingAngle, 0.0, swingUpward);

            Vec3 currentArmPos = arm.extendedPos();
            
            // Each tick moves the current fraction of the remaining gap from where the arm is now,
            // so the approach is not linear. It moves 5% of the gap, then 10% of what is left, and
            // so on, until the final tick snaps to the new start.
            if (progress >= 1.0f) {
                // Reached hover position. Now enter PHASE_HOVER.
                state.m_128405_(KEY_PHASE, PHASE_HOVER);
                state.m_128405_(KEY_HOVER_TIMER, 0);
                state.m_128356_(KEY_HOVER_START_TIME, ctx.level().m_46467_());
                
                // Also sync the swing start/end so the next strike starts from here
                state.m_128347_(KEY_SWING_START_X, newSwingStart.f_82479_);
                state.m_128347_(KEY_SWING_START_Y, newSwingStart.f_82480_);
                state.m_128347_(KEY_SWING_START_Z, newSwingStart.f_82481_);
                state.m_128347_(KEY_SWING_END_X, newSwingEnd.f_82479_);
                state.m_128347_(KEY_SWING_END_Y, newSwingEnd.f_82480_);
                state.m_128347_(KEY_SWING_END_Z, newSwingEnd.f_82481_);

                return arm.withExtendedPos(newSwingStart).withActionState(state);
            } else {
                // Interpolate from the current position to the NEW swing start
                Vec3 newPos = currentArmPos.m_165921_(newSwingStart, progress);
                state.m_128350_(KEY_SWING_PROGRESS, progress);
                return arm.withExtendedPos(newPos).withActionState(state);
            }
        }
        
        // Let base class handle retracting and retracted phases
        return super.tick(ctx);
    }
    
    @Override
    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        
        // Get target from stored state
        int entityId = arm.actionState().m_128451_(KEY_TARGET_ENTITY_ID);
        Entity target = ctx.level().m_6815_(entityId);
        
        // Check if target is alive and in range
        if (target == null || !target.m_6084_()) {
            return arm.startRetracting()
                    .withHolding(ctx.getWeapon())
                    .withActionState(new CompoundTag());
        }
        
        Vec3 mobCenter = getEntityCenter(target);
        double distance = mobCenter.m_82554_(ctx.entity().m_20182_());
        // Extension allows up to 20 blocks, twice the range used elsewhere, so a target that
        // drifts a little past range while the arm extends is still followed.
        if (distance > ATTACK_RANGE * 2) {
            // Mob too far, retract
            return arm.startRetracting()
                    .withHolding(ctx.getWeapon())
                    .withActionState(new CompoundTag());
        }
        
        // Recompute positions
        Vec3 swingEnd = calculateSwingEndPosition(target, mobCenter, ctx.entity().m_20182_());
        double mobHeight = getEntityHeight(target);
        double hoverHeight = mobHeight + SWING_HEIGHT_ABOVE_HITBOX;
        
        // Get stored random angle and direction
        CompoundTag state = arm.actionState().m_6426_();
        float swingAngle = state.m_128457_(KEY_SWING_ANGLE);
        boolean swingUpward = state.m_128471_(KEY_SWING_UPWARD);
        
        double mobBaseY = mobCenter.f_82480_ - (mobHeight / 2.0);
        Vec3 swingStart = calculateSwingStartPosition(swingEnd, ctx.entity().m_20182_(), mobBaseY, hoverHeight, swingAngle, 0.0, swingUpward);
        
        state.m_128347_(KEY_SWING_START_X, swingStart.f_82479_);
        state.m_128347_(KEY_SWING_START_Y, swingStart.f_82480_);
        state.m_128347_(KEY_SWING_START_Z, swingStart.f_82481_);
        state.m_128347_(KEY_SWING_END_X, swingEnd.f_82479_);
        state.m_128347_(KEY_SWING_END_Y, swingEnd.f_82480_);
        state.m_128347_(KEY_SWING_END_Z, swingEnd.f_82481_);
        
        // During extension, move toward the swing start
        return arm.withExtendedPos(swingStart)
                .withActionState(state);
    }
    
    @Override
    protected void onSwingComplete(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        int entityId = arm.actionState().m_128451_(KEY_TARGET_ENTITY_ID);
        Entity target = ctx.level().m_6815_(entityId);
        
        if (target == null || !target.m_6084_()) return;
        
        ItemStack weapon = ctx.getWeapon();
        if (weapon == null || weapon.m_41619_()) return;
        
        // Only players deal damage. For any other holder the swing ends without a hit.
        if (ctx.entity() instanceof Player player) {
            // Transform player into the backpack arm and use the vanilla player attack
            
            // 1. Store original state
            ItemStack originalMainhand = player.m_21205_().m_41777_();
            // The copy taken just before keeps the player's own item to put back after the strike.
            // Its modifiers come off first, so the weapon's set is never added on top of them.
            if (!originalMainhand.m_41619_()) {
                player.m_21204_().m_22161_(originalMainhand.m_41638_(EquipmentSlot.MAINHAND));
            }
            
            // 2. Equip arm weapon
            Multimap<Attribute, AttributeModifier> weaponModifiers = weapon.m_41638_(EquipmentSlot.MAINHAND);
            player.m_150109_().m_6836_(player.m_150109_().f_35977_, weapon);
            if (!weapon.m_41619_()) {
                player.m_21204_().m_22178_(weaponModifiers);
            }
            
            // 3. Set attack strength ticker high so the attack is fully charged
            PlayerAccessor playerAttackAccessor = (PlayerAccessor) player;
            int lastAttackedTicksBefore = playerAttackAccessor.getAttackStrengthTicker();
            // The previous value is saved first, so the player's own charge is put back once the
            // strike is done.
            playerAttackAccessor.setAttackStrengthTicker(9999);
            
            // 4. Teleport player to arm position
            Vec3 armPosition = new Vec3(
                    arm.actionState().m_128459_(KEY_SWING_END_X),
                    arm.actionState().m_128459_(KEY_SWING_END_Y),
                    arm.actionState().m_128459_(KEY_SWING_END_Z)
            );
            
            EntityAccessor playerAccessor = (EntityAccessor) player;
            Vec3 originalPosition = playerAccessor.getPositionDirect();

            // The player stands at the stored swing end only for the attack call, and the old
            // position goes back on the very next step. Every change made before the call is
            // undone afterwards in reverse order.
            playerAccessor.setPositionDirect(armPosition);
            
            // 5. Perform attack using vanilla logic
            player.m_5706_(target);
            
            // 6. Restore player state
            playerAccessor.setPositionDirect(originalPosition);

            // Capture the weapon state AFTER the attack (could have broken or changed)
            ItemStack weaponAfterAttack = player.m_21205_();
            
            // Remove the weapon's modifiers from the player before restoring the original stack
            if (!weaponAfterAttack.m_41619_()) {
                // The modifiers removed are those of the stack read back after the attack. That
                // stack may differ from the one equipped, and it is read before the player's own
                // item goes back into the slot.
                player.m_21204_().m_22161_(weaponAfterAttack.m_41638_(EquipmentSlot.MAINHAND));
            } else {
                // A weapon that broke in the attack reads back empty, so the set added when it
                // was equipped is the one taken off.
                player.m_21204_().m_22161_(weaponModifiers);
            }
            
            // Restore the original hand state (what the player was actually holding)
            player.m_150109_().m_6836_(player.m_150109_().f_35977_, originalMainhand);
            playerAttackAccessor.setAttackStrengthTicker(lastAttackedTicksBefore);
            
            // Restore original player modifiers
            if (!originalMainhand.m_41619_()) {
                player.m_21204_().m_22178_(originalMainhand.m_41638_(EquipmentSlot.MAINHAND));
            }
                
            // Persist the weapon stack as it is after the attack
            if (weaponAfterAttack.m_41619_()) {
                // A weapon emptied by the attack is written back as the empty stack, so a broken
                // weapon leaves the arm without one.
                ctx.setWeapon(ItemStack.f_41583_);
            } else {
                ctx.setWeapon(weaponAfterAttack);
            }
        }
    }
    
    @Override
    @Nullable
    protected BackpackArmComponent onRetracted(ArmActionContext ctx) {
        // Clearing the type and state also removes this arm from the other-arm scans, which only
        // count arms whose action type equals ID.
        return ctx.armData()
                .withActionType(null)
                .withActionState(new CompoundTag())
                .withProgress(0)
                .withDirection(0);
    }
    
    /**
     * Estimates the damage a weapon will deal to a target.
     * Uses the weapon's attack damage attribute as a proxy.
     */
    private float estimateWeaponDamage(ItemStack weapon) {
        if (weapon == null || weapon.m_41619_()) return 0;
        
        // Get weapon's attack damage from item attributes
        Multimap<Attribute, AttributeModifier> modifiers = weapon.m_41638_(EquipmentSlot.MAINHAND);
        Collection<AttributeModifier> damageModifiers = modifiers.get(Attributes.f_22281_); // ATTACK_DAMAGE
        
        float baseDamage = 1.0f; // Hand damage
        
        // Only ADDITION modifiers are summed and other operations are ignored. Example: one +5
        // ADDITION modifier gives 1 + 5 = 6.
        for (AttributeModifier modifier : damageModifiers) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                baseDamage += (float) modifier.m_22218_();
            }
        }
        
        return baseDamage;
    }
    
    /**
     * Checks if this target should be skipped due to other arms attacking it.
     * 
     * Criteria for skipping:
     * 1. At least MAX_ARMS_PER_TARGET other arms already target this mob
     * 2. Another arm targeting this mob is below 50% progress
     * 3. The estimated damage from the other arms' weapons reaches the mob's health
     * 4. Another arm targets this mob and other valid targets exist with fewer arms targeting them
     */
    private boolean shouldSkipTarget(ArmActionContext ctx, LivingEntity target, ItemStack ourWeapon, List<LivingEntity> nearbyEntities, BackpackAttackTargetFilterComponent filter) {
        int entityId = target.m_19879_();
        
        float pendingDamage = 0;
        // Starts at 1.0, so a mob with no other attacking arm passes the stagger check below.
        float lowestProgress = 1.0f;
        int armsTargetingMob = 0;
        
        // Track how many arms are targeting each mob
        Map<Integer, Integer> armsPerTarget = new HashMap<>();
        
        // Scan all other arms for their targets
        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == ctx.arm()) continue; // Skip self
            
            BackpackArmComponent otherArmData = ctx.armDataCache()[otherArm.ordinal()];
            if (!ID.equals(otherArmData.actionType())) continue; // Not attacking
            
            int otherTargetId = otherArmData.actionState().m_128451_(KEY_TARGET_ENTITY_ID);
            
            // Count arms per target
            armsPerTarget.merge(otherTargetId, 1, Integer::sum);
            
            if (otherTargetId == entityId) {
                // Another arm is attacking this same mob
                armsTargetingMob++;
                
                float otherProgress = otherArmData.progress();
                if (otherProgress < lowestProgress) {
                    lowestProgress = otherProgress;
                }
                
                // Add their weapon's damage to pending (using weapon slot)
                ItemStack otherWeapon = BackpackItem.getWeaponForArm(ctx.backpack(), otherArm);
                if (otherWeapon != null && !otherWeapon.m_41619_()) {
                    pendingDamage += estimateWeaponDamage(otherWeapon);
                }
            }
        }
        
        // Cap: Don't assign more than 2 arms to the same mob
        if (armsTargetingMob >= MAX_ARMS_PER_TARGET) {
            return true;
        }
        
        // Priority 1: If another arm on this mob is still early in its progress, don't start another
        if (lowestProgress < MIN_PROGRESS_FOR_STAGGER) {
            return true;
        }
        
        // Priority 2: If pending damage from other arms would kill the mob, skip it
        float mobHealth = target.m_21223_();
        // Example: another arm's weapon with a single +6 ADDITION damage modifier is estimated at
        // 7, so a mob at 5 health is left to that arm.
        if (pendingDamage >= mobHealth) {
            return true;
        }
        
        // Priority 3: Spread arms across targets - skip if other valid targets exist with fewer arms
        if (armsTargetingMob > 0) {
            int minArmsOnOtherTargets = findMinArmsOnOtherValidTargets(ctx, entityId, armsPerTarget, nearbyEntities, filter);
            if (minArmsOnOtherTargets < armsTargetingMob) {
                // There's another valid target with fewer arms, skip this one
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Finds the minimum arm count among other valid targets (for spreading logic).
     * Returns Integer.MAX_VALUE if no other valid targets exist.
     */
    private int findMinArmsOnOtherValidTargets(ArmActionContext ctx, int excludeEntityId, Map<Integer, Integer> armsPerTarget, List<LivingEntity> nearbyEntities, BackpackAttackTargetFilterComponent filter) {
        Vec3 playerPos = ctx.entity().m_20182_();
        // Integer.MAX_VALUE is the result when no other target is found, because any real count is
        // lower.
        int minArms = Integer.MAX_VALUE;
        
        // Get player for team/owned checks
        Player player = ctx.entity() instanceof Player p ? p : null;
        
        // Applies the same filter, range and sight checks as findTask but not the skip rules, so a
        // mob that would itself be skipped still counts as somewhere to spread to.
        for (LivingEntity entity : nearbyEntities) {
            // Skip the target we're currently evaluating
            if (entity.m_19879_() == excludeEntityId) continue;
            
            // Check if this target passes the attack filter
            if (!filter.shouldTarget(entity, player)) continue;
            
            Vec3 mobCenter = getEntityCenter(entity);
            
            // Must be in range
            double distance = mobCenter.m_82554_(playerPos);
            if (distance > ATTACK_RANGE) continue;
            
            // Must have line of sight
            if (!ctx.hasLineOfSight(mobCenter)) continue;
            
            // Get arm count for this target (0 if no arms assigned)
            int armsOnThis = armsPerTarget.getOrDefault(entity.m_19879_(), 0);
            if (armsOnThis < minArms) {
                minArms = armsOnThis;
            }
        }
        
        return minArms;
    }
    
    /**
     * Calculates swing END position: exact point just in front of the mob.
     * The end is biased towards the player's current position to prevent aiming at the far side.
     */
    private Vec3 calculateSwingEndPosition(Entity target, Vec3 mobCenter, Vec3 playerPos) {
        float mobWidth = target.m_20205_();
        
        // Vector from mob to player
        Vec3 toPlayer = new Vec3(playerPos.f_82479_ - mobCenter.f_82479_, 0, playerPos.f_82481_ - mobCenter.f_82481_);
        double distToPlayer = toPlayer.m_165924_();
        
        Vec3 offset;
        // The 0.01 floor keeps the division below away from zero when the player stands almost
        // straight above or below the mob center.
        if (distToPlayer > 0.01) {
            // Bias the end point towards the player by the smaller of
            // 90% of the mob width and half the distance to the player
            double amount = Math.min(mobWidth * 0.9f, distToPlayer * 0.5);
            // Dividing by the length gives a unit vector, and scaling by amount gives the offset.
            // Y stays 0, so the end keeps the center's height.
            offset = toPlayer
                    .m_82542_(1.0/distToPlayer, 1.0/distToPlayer, 1.0/distToPlayer)
                    .m_82542_(amount, amount, amount);
        } else {
            // Player is on top of mob, just use center
            offset = Vec3.f_82478_;
        }
        
        return mobCenter.m_82549_(offset);
    }
    
    /**
     * Calculates swing START position: hovers at the side of the mob.
     * swingAngle: degrees; its cosine scales the sideways offset along the direction
     *   perpendicular to the mob-to-player line.
     * baseY: the mob's base Y position (bottom of hitbox)
     * hoverHeight: how high above the mob's base to hover when swinging downwards
     * additionalHeight: additional height that increases over time (for rising hover animation)
     */
    private Vec3 calculateSwingStartPosition(Vec3 swingEnd, Vec3 playerPos, double baseY, double hoverHeight, float swingAngle, double additionalHeight, boolean swingUpward) {
        // Vector from swing end to player (horizontal only)
        Vec3 toPlayer = new Vec3(playerPos.f_82479_ - swingEnd.f_82479_, 0, playerPos.f_82481_ - swingEnd.f_82481_).m_82541_();
        
        // Perpendicular direction (for sideways swing) on horizontal plane
        Vec3 perpendicular = new Vec3(-toPlayer.f_82481_, 0, toPlayer.f_82479_);
        
        // Angle is used to offset horizontally along the perpendicular, not vertically
        double angleRad = Math.toRadians(swingAngle);
        // Over the 0-180 degree roll the cosine runs from 1 to -1, so the start can land anywhere
        // from 1.5 blocks to one side to 1.5 blocks to the other. 0 gives +1.5, 90 gives 0
        // (straight above or below the end) and 180 gives -1.5.
        double horizontalOffset = SWING_HORIZONTAL_OFFSET * Math.cos(angleRad);
        
        // Offset horizontally along the perpendicular direction
        Vec3 offset = perpendicular.m_82542_(horizontalOffset, horizontalOffset, horizontalOffset);
        
        // If swinging upwards, start below the mob's base Y level
        // If swinging downwards, start at hover height (above the hitbox) and rise from there
        double hoverY = swingUpward ? baseY - additionalHeight : baseY + hoverHeight + additionalHeight;
        
        // Example: a mob 1.95 tall with base Y 64 on a downward swing starts at 64 + 1.95 + 0.5 =
        // 66.45 and rises up to 0.7 more while hovering. An upward swing starts at 64 and sinks by
        // the same rise.
        return new Vec3(
                swingEnd.f_82479_ + offset.f_82479_,
                hoverY,
                swingEnd.f_82481_ + offset.f_82481_
        );
    }
    
    /**
     * Gets the center position of an entity, with special handling for Ender Dragon.
     */
    private Vec3 getEntityCenter(Entity entity) {
        if (entity instanceof EnderDragon) {
            AABB dragonBox = entity.m_20191_();
            // Aim at approximately 40% up from the bottom of the hitbox
            double targetY = dragonBox.f_82289_ + (dragonBox.f_82292_ - dragonBox.f_82289_) * 0.4f;
            // X and Z still come from the box center; only the aim height is moved to 40% up the
            // box.
            return new Vec3(dragonBox.m_82399_().f_82479_, targetY, dragonBox.m_82399_().f_82481_);
        }
        return entity.m_20182_().m_82520_(0, entity.m_20206_() / 2.0f, 0);
    }
    
    /**
     * Gets the height of an entity, with special handling for Ender Dragon.
     * Used for calculating hover position above the mob.
     */
    private double getEntityHeight(Entity entity) {
        if (entity instanceof EnderDragon) {
            AABB dragonBox = entity.m_20191_();
            // Use 40% of hitbox height
            return (dragonBox.f_82292_ - dragonBox.f_82289_) * 0.4f;
        }
        // For other entities the center is built from half of this same value, so center minus
        // half of it returns to the Y the center started from.
        return entity.m_20206_();
    }
    
    /**
     * Checks if a mob is ready to be attacked.
     * Also ensures no other arm is currently swinging at this mob.
     */
    private boolean isMobReadyToAttack(Entity target, ArmActionContext ctx) {
        // Only Mob targets wait on f_20916_ and on other arms. Any other entity counts as ready as
        // soon as the minimum hover time has passed.
        if (target instanceof Mob mob) {
            // Wait while the mob's timer is above 3
            if (mob.f_20916_ > 3) {
                return false;
            }
            // Don't compete with another arm that is mid-strike
            if (isAnotherArmSwingingAtTarget(ctx, target.m_19879_())) {
                return false;
            }
            return true;
        }
        return true; // Non-mobs are hit as soon as the minimum hover time has passed.
    }
    
    /**
     * Checks if any other arm is currently swinging at the same target.
     * Only arms in the swinging phase count, hovering arms are ignored.
     */
    private boolean isAnotherArmSwingingAtTarget(ArmActionContext ctx, int entityId) {
        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == ctx.arm()) continue; // Skip self
            
            BackpackArmComponent otherArmData = ctx.armDataCache()[otherArm.ordinal()];
            if (!ID.equals(otherArmData.actionType())) continue; // Not attacking
            
            int otherTargetId = otherArmData.actionState().m_128451_(KEY_TARGET_ENTITY_ID);
            if (otherTargetId != entityId) continue; // Attacking a different mob
            
            int otherPhase = otherArmData.actionState().m_128451_(KEY_PHASE);
            // Only phase 1 counts. Arms hovering (10) or returning (11) on the same mob never hold
            // this one back.
            if (otherPhase == PHASE_SWING) {
                return true; // Another arm is mid-strike, don't compete
            }
        }
        return false;
    }
}
