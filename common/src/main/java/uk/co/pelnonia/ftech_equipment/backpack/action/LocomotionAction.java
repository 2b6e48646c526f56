/*
 * Drives one backpack arm through a grab-and-hold cycle used for climbing. findTask picks a
 * reachable, visible grab surface that no other arm targets or sits near, and packs its block
 * position, claw angle and water flag into an NBT state tag. On each call, tick reads that tag
 * back, checks the block is still grabbable, and latches the grab once the arm is almost fully
 * extended. While holding, it counts hold ticks and then either hops to a closer surface or
 * releases. Arms see each other only through the context's per-arm cache, which the spacing,
 * grab-count and pending-work checks all read; with a Frost Walker enchanted locomotion upgrade,
 * water surfaces can also be grabbed and are frozen into frosted ice on contact.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackUpgradeSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.GrabSurfaceDetector;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.GrabTarget;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.GrabType;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;

/**
 * Action for grabbing surfaces and pulling the player toward them (locomotion/climbing).
 * 
 * State keys:
 * - isGrabbing: boolean - whether currently grabbing a surface
 * - grabBlockX/Y/Z: int - position of grabbed block
 * - fingerAngle: float - rotation angle for grab claw
 * - holdTicks: int - how many ticks we've been holding the grab
 * - isWaterSurfaceTarget: boolean - whether this grab should freeze water into frosted ice
 */
public class LocomotionAction implements ArmAction {
    
    /**
     * Also compared against each cached arm's action type to tell which other arms are running
     * locomotion.
     */
    public static final ResourceLocation ID = new ResourceLocation("f_tech_equipment", "locomotion");
    
    /**
     * Keys of the per-arm NBT state tag, written by createTaskState and startRelease and read by
     * tick and by the checks on other arms.
     */
    public static final String KEY_IS_GRABBING = "isGrabbing";
    public static final String KEY_GRAB_BLOCK_X = "grabBlockX";
    public static final String KEY_GRAB_BLOCK_Y = "grabBlockY";
    public static final String KEY_GRAB_BLOCK_Z = "grabBlockZ";
    public static final String KEY_FINGER_ANGLE = "fingerAngle";
    public static final String KEY_HOLD_TICKS = "holdTicks";
    public static final String KEY_IS_WATER_SURFACE_TARGET = "isWaterSurfaceTarget";
    
    @Override
    public ResourceLocation getId() {
        return ID;
    }
    
    @Override
    public ArmMotion getMotion() {
        return ArmMotion.EXTEND_RETRACT;
    }
    
    @Override
    public int getPriority() {
        return 4;
    }
    
    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        // Cheap gates run before any surface search: a locomotion upgrade must be installed and
        // locomotion must be toggled on for the backpack.
        if (!ctx.hasUpgrade(FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
            return null;
        }
        if (!BackpackItem.isLocomotionEnabled(ctx.backpack())) return null;
        
        if (!needsLocomotion(ctx)) {
            return null;
        }
        
        if (shouldYieldArm(ctx)) return null;

        // A Frost Walker level above zero lets the detector also return water surfaces as targets.
        int frostWalkerLevel = getFrostWalkerLevel(ctx.backpack());
        GrabTarget target = GrabSurfaceDetector.findGrabSurface(
            ctx.entity(),
            ctx.arm(),
            LocomotionController.GRAB_RANGE,
            ctx.backpack(),
            frostWalkerLevel > 0
        );
        
        // Candidates are rejected in turn: no surface, no line of sight, a block already targeted
        // by another arm, then nearness to other locomotion arms' targets.
        if (target == null) return null;
        if (!ctx.hasLineOfSight(target.position())) return null;
        if (ctx.isPositionTargetedByOtherArm(target.blockPos())) return null;
        
        // BALANCED DISTRIBUTION: check if target is too close to other arms' targets
        // Prevents all arms from grabbing in the same area
        if (isTargetTooCloseToOtherArms(ctx, target.position())) return null;
        
        CompoundTag state = createTaskState(target);
        // The task carries no item; the grab position becomes the arm's target and the state tag
        // travels with it.
        return new ArmTask(target.position(), ItemStack.EMPTY, state);
    }
    
    @Override
    @Nullable
    public BackpackArmComponent tick(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        // Work on a copy so edits reach the arm only through withActionState on the returned
        // component.
        CompoundTag state = arm.actionState().copy();
        
        // Stop if locomotion disabled by player
        if (!BackpackItem.isLocomotionEnabled(ctx.backpack())) {
            return startRelease(arm);
        }
        
        // Rebuilt from the state tag; missing keys read as 0, so the tag is expected to have come
        // from createTaskState.
        BlockPos grabBlock = new BlockPos(
            state.getInt(KEY_GRAB_BLOCK_X),
            state.getInt(KEY_GRAB_BLOCK_Y),
            state.getInt(KEY_GRAB_BLOCK_Z)
        );
        int frostWalkerLevel = getFrostWalkerLevel(ctx.backpack());
        boolean waterSurfaceTarget = state.getBoolean(KEY_IS_WATER_SURFACE_TARGET);

        BlockState blockState = ctx.level().getBlockState(grabBlock);
        // A target stays valid in one of three ways: a non-air solid grabbable block, a water
        // surface while Frost Walker is still present, or a water target already turned into
        // frosted ice, which stays valid even if the upgrade is removed.
        boolean validSolidTarget = !blockState.isAir() && GrabSurfaceDetector.isSolidGrabbable(blockState, ctx.level(), grabBlock);
        boolean validWaterTarget = waterSurfaceTarget && frostWalkerLevel > 0 && GrabSurfaceDetector.isWaterSurfaceGrabbable(blockState, ctx.level(), grabBlock);
        boolean validFrozenTarget = waterSurfaceTarget && blockState.is(Blocks.FROSTED_ICE);

        // Any other block, for example one mined out or melted, starts retracting with a cleared
        // state.
        if (!validSolidTarget && !validWaterTarget && !validFrozenTarget) {
            return startRelease(arm);
        }
        
        // Direction 1 is the extend phase; the grab latches once progress reaches 0.99, so a value
        // such as 0.995 counts as arrived.
        if (arm.direction() == 1) {
            if (arm.progress() >= 0.99f) {
                if (waterSurfaceTarget && frostWalkerLevel > 0) {
                    // Freezing runs first and the block state is re-read, so the placement sound
                    // below comes from the frosted ice rather than the water.
                    freezeWaterSurfaceAroundGrab(ctx, grabBlock, frostWalkerLevel);
                    blockState = ctx.level().getBlockState(grabBlock);
                }

                state.putBoolean(KEY_IS_GRABBING, true);
                // holdTicks restarts at 0 for every new grab, so the re-seek cadence below counts
                // from the moment of contact.
                state.putInt(KEY_HOLD_TICKS, 0);
                // The sound is played only on the server; the null player argument makes it
                // audible to every nearby client, the wearer included.
                if (!ctx.level().isClientSide) {
                    Vec3 grabPos = arm.extendedPos();
                    ctx.level().playSound(
                        null,
                        grabPos.x,
                        grabPos.y,
                        grabPos.z,
                        blockState.getSoundType().getPlaceSound(),
                        SoundSource.PLAYERS,
                        0.1f,
                        1.0f
                    );
                }
                // Direction 2 marks the held state; progress is pinned to 1.0 so the arm stays at
                // full extension.
                return arm.withDirection(2).withProgress(1.0f).withActionState(state);
            }
        } else {
            // Any direction other than 1 lands here, covering both the held state (2) and the
            // retraction that startRelease begins.
            boolean isGrabbing = state.getBoolean(KEY_IS_GRABBING);
            
            if (isGrabbing && arm.direction() == 2 && arm.progress() >= 0.99f) {
                // A held water grab needs the frosted ice under it; once the ice has melted back
                // to water, the arm lets go.
                if (waterSurfaceTarget && !blockState.is(Blocks.FROSTED_ICE)) {
                    return startRelease(arm);
                }

                int holdTicks = state.getInt(KEY_HOLD_TICKS);
                // Pre-increment stores the new count, so the first held tick already sees
                // holdTicks 1.
                state.putInt(KEY_HOLD_TICKS, ++holdTicks);
                
                int otherGrabbingArms = countOtherGrabbingArms(ctx);
                int tier = getArmTier(ctx.arm());
                
                // Upper-tier arms release when enough other arms are grabbing and other
                // actions have work, freeing them for attack/mining/placing/pickup
                if (otherGrabbingArms >= 4 && tier <= 1 && otherActionsHavePendingTasks(ctx)) {
                    return startRelease(arm);
                }
                
                // Regular distance validation: release if too far
                double distance = ctx.entity().getEyePosition().distanceTo(arm.extendedPos());
                // The 1.3 factor gives slack beyond GRAB_RANGE; with a range of 10, the grip
                // counts as out of range only past 13.
                boolean outOfRange = distance > LocomotionController.GRAB_RANGE * 1.3;
                
                // Try seamless hop to nearby surface instead of releasing
                if (outOfRange) {
                    // A replacement target must pass the same checks as in findTask before the arm
                    // hops to it.
                    GrabTarget newTarget = GrabSurfaceDetector.findGrabSurface(
                        ctx.entity(), ctx.arm(), LocomotionController.GRAB_RANGE, ctx.backpack(), frostWalkerLevel > 0);
                    if (newTarget != null
                            && ctx.hasLineOfSight(newTarget.position())
                            && !ctx.isPositionTargetedByOtherArm(newTarget.blockPos())
                            && !isTargetTooCloseToOtherArms(ctx, newTarget.position())) {
                        double transitionDistance = arm.extendedPos().distanceTo(newTarget.position());
                        // Progress restarts below the midpoint so the arm re-extends, and farther
                        // hops start lower. With transitionDistance equal to GRAB_RANGE, progress
                        // is 0.5 - 0.3 = 0.2, and hops beyond about 1.33 ranges clamp to 0.1.
                        float newProgress = (float)Math.max(0.1, 0.5 - (transitionDistance / LocomotionController.GRAB_RANGE) * 0.3);
                        // The new state tag has isGrabbing false, so the arm re-latches through
                        // the direction-1 branch on arrival.
                        CompoundTag newState = createTaskState(newTarget);
                        return arm.withExtendedPos(newTarget.position())
                                  .withProgress(newProgress)
                                  .withDirection(1)
                                  .withActionState(newState);
                    }
                    // No acceptable replacement was found, so the arm retracts rather than holding
                    // a grip that is out of reach.
                    return startRelease(arm);
                }
                
                // Tiers 0 and 1 re-seek on every held tick; tier 2 and the side arms re-seek on
                // every second tick.
                int checkInterval;
                switch (tier) {
                    case 0 -> checkInterval = 1;
                    case 1 -> checkInterval = 1;
                    case 2 -> checkInterval = 2;
                    default -> checkInterval = 2;
                }
                
                // Fraction of GRAB_RANGE past which a held arm looks for a closer grip; with range
                // 10, a tier-0 arm re-seeks beyond 0.5 and a side arm (tier 3) only beyond 7.5.
                double distanceThreshold;
                switch (tier) {
                    case 0 -> distanceThreshold = 0.05;
                    case 1 -> distanceThreshold = 0.25;
                    case 2 -> distanceThreshold = 0.5;
                    default -> distanceThreshold = 0.75;
                }
                
                // holdTicks is at least 1 here after the increment; with an interval of 2, the
                // check runs on ticks 2, 4, 6 and so on.
                if (holdTicks % checkInterval == 0 && holdTicks > 0) {
                    // Re-seek only while at least MIN_ARMS_FOR_LOCOMOTION other arms are holding,
                    // so this arm leaving its grip briefly doesn't drop the player below the
                    // minimum.
                    if (otherGrabbingArms >= LocomotionController.MIN_ARMS_FOR_LOCOMOTION) {
                        if (distance > LocomotionController.GRAB_RANGE * distanceThreshold) {
                            GrabTarget newTarget = GrabSurfaceDetector.findGrabSurface(
                                ctx.entity(), ctx.arm(), LocomotionController.GRAB_RANGE, ctx.backpack(), frostWalkerLevel > 0);
                            
                            if (newTarget != null
                                    && ctx.hasLineOfSight(newTarget.position())
                                && !ctx.isPositionTargetedByOtherArm(newTarget.blockPos())
                                && !isTargetTooCloseToOtherArms(ctx, newTarget.position())) {
                                double newDistance = ctx.entity().getEyePosition().distanceTo(newTarget.position());
                                
                                // The hop needs a gain of over 15%: from distance 4.0 the new grip
                                // must be closer than 3.4, so near-equal surfaces do not cause a
                                // hop.
                                if (newDistance < distance * 0.85) {
                                    double transitionDistance = arm.extendedPos().distanceTo(newTarget.position());
                                    float newProgress = (float)Math.max(0.1, 0.5 - (transitionDistance / LocomotionController.GRAB_RANGE) * 0.3);
                                    CompoundTag newState = createTaskState(newTarget);
                                    return arm.withExtendedPos(newTarget.position())
                                              .withProgress(newProgress)
                                              .withDirection(1)
                                              .withActionState(newState);
                                }
                            }
                        }
                    }
                }
                
                // No release and no hop: the arm stays held and stores the updated hold count.
                return arm.withActionState(state);
            }
            
            // Retraction has finished, so the arm is handed back as idle.
            if (arm.direction() == 0 && arm.progress() <= 0.01f) {
                return arm.idle();
            }
        }
        
        // Reached while still extending below 0.99, while retracting above 0.01, or in any other
        // unmatched state; no new component is returned.
        return null;
    }
    
    /**
     * Replaces the whole state with only isGrabbing false, dropping the grab coordinates and water
     * flag, so countOtherGrabbingArms stops counting this arm at once.
     */
    private BackpackArmComponent startRelease(BackpackArmComponent arm) {
        CompoundTag newState = new CompoundTag();
        newState.putBoolean(KEY_IS_GRABBING, false);
        return arm.startRetracting().withActionState(newState);
    }
    
    /**
     * isGrabbing starts false and is set true only when tick sees the arm arrive; the finger angle
     * is chosen by grab type, corner or side.
     */
    private CompoundTag createTaskState(GrabTarget target) {
        CompoundTag state = new CompoundTag();
        state.putBoolean(KEY_IS_GRABBING, false);
        state.putInt(KEY_GRAB_BLOCK_X, target.blockPos().getX());
        state.putInt(KEY_GRAB_BLOCK_Y, target.blockPos().getY());
        state.putInt(KEY_GRAB_BLOCK_Z, target.blockPos().getZ());
        state.putFloat(KEY_FINGER_ANGLE, target.type() == GrabType.CORNER 
            ? LocomotionController.CORNER_GRAB_FINGER_ANGLE 
            : LocomotionController.SIDE_GRAB_FINGER_ANGLE);
        state.putInt(KEY_HOLD_TICKS, 0);
        state.putBoolean(KEY_IS_WATER_SURFACE_TARGET, target.waterSurfaceTarget());
        return state;
    }

    /**
     * Returns the highest Frost Walker level on any installed locomotion upgrade, or 0 when none
     * is enchanted; other upgrade items are ignored.
     */
    private int getFrostWalkerLevel(ItemStack backpack) {
        BackpackUpgradeSlotsComponent slots = BackpackItem.getUpgradeSlots(backpack);
        int level = 0;

        for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++) {
            ItemStack upgradeStack = slots.getSlot(i);
            if (!upgradeStack.is(FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
                continue;
            }
            level = Math.max(level, EnchantmentHelper.getItemEnchantmentLevel(Enchantments.FROST_WALKER, upgradeStack));
        }

        return level;
    }

    /**
     * Turns water surface cells in a flat disc at the grab block's height into frosted ice; does
     * nothing on the client or without Frost Walker.
     */
    private void freezeWaterSurfaceAroundGrab(ArmActionContext ctx, BlockPos center, int frostWalkerLevel) {
        if (ctx.level().isClientSide || frostWalkerLevel <= 0) {
            return;
        }

        BlockState frostedIce = Blocks.FROSTED_ICE.defaultBlockState();
        // The radius grows with level and is capped at 16: level 1 gives 3, level 2 gives 4.
        int radius = Math.min(16, 2 + frostWalkerLevel);
        Vec3 centerPos = Vec3.atCenterOf(center);

        // The square spans only the grab block's Y layer; the distance check below trims its
        // corners to a disc.
        for (BlockPos pos : BlockPos.betweenClosed(
            center.offset(-radius, 0, -radius),
            center.offset(radius, 0, radius))) {
            // Strict comparison between block centres: with radius 3, an offset of (3, 0), exactly
            // 3 away, is skipped, while (2, 2), about 2.83 away, is kept.
            if (!pos.closerToCenterThan(centerPos, radius)) {
                continue;
            }

            BlockState waterState = ctx.level().getBlockState(pos);
            // Each cell must be a water surface and able to hold frosted ice, and is skipped if
            // setBlock reports no change.
            if (!GrabSurfaceDetector.isWaterSurfaceGrabbable(waterState, ctx.level(), pos)) {
                continue;
            }

            if (!frostedIce.canSurvive(ctx.level(), pos)) {
                continue;
            }

            if (!ctx.level().setBlock(pos, frostedIce, 3)) {
                continue;
            }

                // Each frozen cell gets its own random delay of 60 to 120 ticks before its
                // scheduled frosted-ice tick, so the cells do not all age in step.
                ctx.level().scheduleTick(pos, Blocks.FROSTED_ICE, Mth.randomBetweenInclusive(ctx.entity().getRandom(), 60, 120));
        }
    }
    
    // ─── Helper Methods ───────────────────────────────────────────────────────
    
    private boolean needsLocomotion(ArmActionContext ctx) {
        return true;
    }
    
    private boolean shouldYieldArm(ArmActionContext ctx) {
        // Locomotion never yields the arm here
        return false;
    }
    
    /**
     * True if any other arm action has more work than arms assigned to it; used only by the
     * upper-tier release in tick, and stops at the first check that returns true.
     */
    private boolean otherActionsHavePendingTasks(ArmActionContext ctx) {
        if (hasPendingAttackTargets(ctx)) return true;
        if (hasPendingMiningTasks(ctx)) return true;
        if (hasPendingPlacingTasks(ctx)) return true;
        if (hasPendingPickupItems(ctx)) return true;
        return false;
    }
    
    /**
     * Counts hostile, visible mobs within 10 blocks, and needs at least one arm that is not
     * attacking but holds a valid weapon.
     */
    private boolean hasPendingAttackTargets(ArmActionContext ctx) {
        if (!ctx.hasUpgrade(FTechEquipment.COMBAT_UPGRADE_ITEM.get())) return false;
        if (!ctx.isAttackEnabled()) return false;
        
        int availableWeaponArms = 0;
        int armsDoingAttack = 0;
        
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent armData = ctx.armDataCache()[arm.ordinal()];
            if (AttackAction.ID.equals(armData.actionType())) {
                armsDoingAttack++;
            } else {
                ItemStack weapon = BackpackItem.getWeaponForArm(ctx.backpack(), arm);
                if (weapon != null && !weapon.isEmpty() && BackpackWeaponSlotsComponent.isValidWeapon(weapon)) {
                    availableWeaponArms++;
                }
            }
        }
        
        if (availableWeaponArms == 0) return false;
        
        // For example, 1 visible target with 2 arms attacking gives 2 > 2, which is false, while 2
        // targets give 4 > 2, which is true.
        int validTargets = 0;
        double attackRange = 10.0;
        Vec3 playerPos = ctx.entity().position();
        
        List<Mob> nearbyMobs = ctx.level().getEntitiesOfClass(
            Mob.class,
            new AABB(
                playerPos.x - attackRange, playerPos.y - attackRange, playerPos.z - attackRange,
                playerPos.x + attackRange, playerPos.y + attackRange, playerPos.z + attackRange
            ),
            e -> e.isAlive() && !e.isInvulnerable()
        );
        
        // Only Monster subclasses plus ender dragons, phantoms and hoglins count; other mobs are
        // skipped.
        for (Mob mob : nearbyMobs) {
            if (!(mob instanceof Monster) && !(mob instanceof EnderDragon) &&
                !(mob instanceof Phantom) &&
                !(mob instanceof Hoglin)) continue;
            
            // The box query is a cube; this check against the mob's mid-height point narrows it to
            // a 10-block sphere.
            Vec3 mobCenter = mob.position().add(0, mob.getBbHeight() / 2, 0);
            if (mobCenter.distanceTo(playerPos) > attackRange) continue;
            if (!ctx.hasLineOfSight(mobCenter)) continue;
            validTargets++;
        }
        
        // Require more than half as many targets as arms already attacking
        return validTargets > 0 && (validTargets * 2) > armsDoingAttack;
    }
    
    private boolean hasPendingPickupItems(ArmActionContext ctx) {
        if (!ctx.hasUpgrade(FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get())) return false;
        if (!ctx.isItemPickupEnabled()) return false;
        
        // Free capacity: a capacity of 64 holding 60 leaves 4, so any stack larger than 4 is not
        // counted below.
        int availableSpace = ctx.getMaxCapacity() - ctx.getCurrentItemCount();
        if (availableSpace <= 0) return false;
        
        int armsDoingPickup = 0;
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent armData = ctx.armDataCache()[arm.ordinal()];
            if (PickupAction.ID.equals(armData.actionType())) {
                armsDoingPickup++;
            }
        }
        
        // Count valid items with line of sight that fit in the remaining space
        int validTargets = 0;
        // Items within 8 blocks of the wearer's bounding box that are alive and have no pickup
        // delay.
        List<ItemEntity> nearbyItems = ctx.level().getEntitiesOfClass(
            ItemEntity.class,
            ctx.entity().getBoundingBox().inflate(8.0),
            item -> item.isAlive() && !item.hasPickUpDelay()
        );
        for (ItemEntity itemEntity : nearbyItems) {
            if (itemEntity.getItem().getCount() > availableSpace) continue;
            // Line of sight is tested a quarter block above the item's position.
            Vec3 itemPos = itemEntity.position().add(0, 0.25, 0);
            if (!ctx.hasLineOfSight(itemPos)) continue;
            validTargets++;
        }
        
        // Require strictly more targets than arms doing pickup
        return validTargets > armsDoingPickup;
    }
    
    /**
     * Instructions whose target state is structure void are counted as mining work; at least one
     * arm that is not mining but holds a robotic drill is required.
     */
    private boolean hasPendingMiningTasks(ArmActionContext ctx) {
        int availableDrillArms = 0;
        int armsDoingMining = 0;
        
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent armData = ctx.armDataCache()[arm.ordinal()];
            if (MiningAction.ID.equals(armData.actionType())) {
                armsDoingMining++;
            } else {
                ItemStack drill = BackpackItem.getDrillForArm(ctx.backpack(), arm);
                if (drill != null && !drill.isEmpty() && FTechEquipment.isRoboticDrill(drill)) {
                    availableDrillArms++;
                }
            }
        }
        
        if (availableDrillArms == 0) return false;
        
        int validTargets = 0;
        List<BackpackBuildInstructionComponent> instructions = ctx.buildInstructions();
        BlockPos playerPos = ctx.getPlayerPos();
        
        for (BackpackBuildInstructionComponent instruction : instructions) {
            if (!instruction.targetBlockState().is(Blocks.STRUCTURE_VOID)) continue;
            BlockPos pos = instruction.blockPos();
            // Manhattan distance: a block at offset (4, 3, 3) is 10 away and counts, while (5, 3,
            // 3) does not.
            if (pos.distManhattan(playerPos) > 10) continue;
            if (!ctx.hasLineOfSight(pos)) continue;
            validTargets++;
        }
        
        // Pending only if there are more visible targets than arms already mining
        return validTargets > armsDoingMining;
    }
    
    /**
     * Counts non-void instructions in reach and sight whose block item is somewhere in the
     * backpack inventory; unlike the other checks, it needs no upgrade and no free arm.
     */
    private boolean hasPendingPlacingTasks(ArmActionContext ctx) {
        int armsDoingPlacing = 0;
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent armData = ctx.armDataCache()[arm.ordinal()];
            if (PlacingAction.ID.equals(armData.actionType())) {
                armsDoingPlacing++;
            }
        }
        
        int validTargets = 0;
        List<BackpackBuildInstructionComponent> instructions = ctx.buildInstructions();
        BlockPos playerPos = ctx.getPlayerPos();
        
        for (BackpackBuildInstructionComponent instruction : instructions) {
            if (instruction.targetBlockState().is(Blocks.STRUCTURE_VOID)) continue;
            BlockPos pos = instruction.blockPos();
            if (pos.distManhattan(playerPos) > 10) continue;
            if (!ctx.hasLineOfSight(pos)) continue;
            
            Item blockItem = instruction.targetBlockState().getBlock().asItem();
            boolean hasItem = false;
            // The inventory is scanned once per instruction, stopping at the first matching stack.
            for (BackpackItemComponent invItem : BackpackItem.getReadonlyInventory(ctx.backpack(), true)) {
                if (invItem.item().is(blockItem)) {
                    hasItem = true;
                    break;
                }
            }
            if (hasItem) validTargets++;
        }
        
        // Pending only if there are more placeable targets than arms already placing
        return validTargets > armsDoingPlacing;
    }
    
    /**
     * Checks if the target position is too close to any other arm's EXTENDED target.
     * This ensures grab targets are distributed across different surfaces.
     */
    private boolean isTargetTooCloseToOtherArms(ArmActionContext ctx, Vec3 targetPos) {
        // Minimum spacing between grab targets
        double minSpacing = 3.5;
        
        // Only other locomotion arms that are not retracting count; a target 3.0 from another
        // arm's extended point is rejected, one at 3.5 is accepted.
        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == ctx.arm()) continue;
            
            BackpackArmComponent otherArmData = ctx.armDataCache()[otherArm.ordinal()];
            
            // Only check arms that are also using Locomotion
            if (!ID.equals(otherArmData.actionType())) continue;
            
            // Only check arms that are EXTENDED or moving to extended position
            if (otherArmData.direction() == 0) continue;
            
            Vec3 otherTargetPos = otherArmData.extendedPos();
            if (otherTargetPos == null) continue;
            
            double distance = targetPos.distanceTo(otherTargetPos);
            if (distance < minSpacing) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Counts other locomotion arms that have latched (isGrabbing) and are held (direction 2); arms
     * still extending or retracting are excluded.
     */
    private int countOtherGrabbingArms(ArmActionContext ctx) {
        int count = 0;
        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == ctx.arm()) continue;
            
            BackpackArmComponent otherArmData = ctx.armDataCache()[otherArm.ordinal()];
            if (ID.equals(otherArmData.actionType()) && 
                otherArmData.actionState().getBoolean(KEY_IS_GRABBING) &&
                otherArmData.direction() == 2) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Returns the tier index of an arm (0 = top, 1 = top-upper, 2 = top-lower, 3 = side arms).
     */
    private int getArmTier(BackpackArm arm) {
        // The switch expression has no default, so it must cover every arm constant, and any new
        // constant needs a tier here to compile.
        return switch (arm) {
            case TOP_LEFT, TOP_RIGHT -> 0;
            case TOP_LEFT_UPPER, TOP_RIGHT_UPPER -> 1;
            case TOP_LEFT_LOWER, TOP_RIGHT_LOWER -> 2;
            case LEFT, RIGHT -> 3;
        };
    }
}
