package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/**
 * Context passed to ArmAction.tick().
 * Provides world, entity, arm state, and backpack helpers.
 */
public record ArmActionContext(
    BackpackArm arm,
    ItemStack backpack,
    Level level,
    LivingEntity entity,
    BackpackArmComponent armData,
    List<BackpackBuildInstructionComponent> buildInstructions,
    /** All arm components in arm ordinal order, for cross-arm checks. */
    BackpackArmComponent[] armDataCache
) {
    /**
     * The helpers below act on this context's backpack stack and arm. They return nothing
     * arm-specific beyond that.
     */
    public ItemStack getDrill() {
        return BackpackItem.getDrillForArm(backpack, arm);
    }

    public boolean hasLineOfSight(Vec3 pos) {
        return BackpackItem.lineOfSightToPos(pos, entity);
    }

    public boolean hasLineOfSight(BlockPos pos) {
        return BackpackItem.lineOfSightToBlock(pos, entity);
    }

    /** Store item in backpack. */
    public int storeItem(ItemStack stack) {
        return BackpackItem.storeItemStack(stack, backpack);
    }

    /** Retrieve item from backpack. */
    public ItemStack retrieveItem(ItemStack template) {
        return BackpackItem.retrieveItemStack(template, backpack);
    }

    /** Whether the backpack has the given upgrade. */
    public boolean hasUpgrade(Item upgradeItem) {
        return BackpackItem.hasUpgrade(backpack, upgradeItem);
    }

    /** Max backpack inventory capacity. */
    public int getMaxCapacity() {
        return BackpackItem.getMaxCapacity(backpack);
    }

    /** Current total item count in backpack inventory. */
    public int getCurrentItemCount() {
        return BackpackItem.getCurrentItemCount(backpack);
    }

    /** Entity block position. */
    public BlockPos getPlayerPos() {
        return entity.m_20183_();
    }

    /** Whether item pickup is enabled. */
    public boolean isItemPickupEnabled() {
        return BackpackItem.isItemPickupEnabled(backpack);
    }

    /** Weapon for this arm. */
    public ItemStack getWeapon() {
        return BackpackItem.getWeaponForArm(backpack, arm);
    }

    /** Whether attack mode is enabled. */
    public boolean isAttackEnabled() {
        return BackpackItem.isAttackEnabled(backpack);
    }

    /** Whether locomotion is enabled. */
    public boolean isLocomotionEnabled() {
        return BackpackItem.isLocomotionEnabled(backpack);
    }

    /** Set weapon for this arm. */
    public void setWeapon(ItemStack weapon) {
        BackpackItem.setWeaponForArm(backpack, arm, weapon);
    }

    /** Persist this arm's component. Also updates the armDataCache entry for intra-tick consistency. */
    public void setArmData(BackpackArmComponent newData) {
        BackpackItem.setArmData(arm, backpack, newData);
        // Later arms in the same tick read armDataCache, not the backpack, so skipping this line
        // would let them act on this arm's old state.
        armDataCache[arm.ordinal()] = newData;
    }

    /**
     * Check if another arm is already targeting the given position.
     * Uses block-position matching.
     */
    public boolean isPositionTargetedByOtherArm(BlockPos pos) {
        // The cast passes a null array rather than an array holding one null. The null check below
        // then treats it as "any arm conflicts".
        return isPositionTargetedByOtherArm(pos, (ResourceLocation[]) null);
    }

    /**
     * Check if another arm is already targeting the given position and (if specified)
     * busy with one of the given action types.
     *
     * @param pos Position to check.
     * @param conflictingActionTypes If non-null and non-empty, only conflict with arms
     *                               whose action type matches one of these types.
     *                               If null or empty, any arm counts as conflicting.
     * @return true if a conflicting arm is targeting the position.
     */
    public boolean isPositionTargetedByOtherArm(BlockPos pos, ResourceLocation... conflictingActionTypes) {
        // armDataCache needs an entry for every BackpackArm ordinal. A missing or null entry would
        // throw here.
        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == arm) continue;
            BackpackArmComponent otherArmData = armDataCache[otherArm.ordinal()];
            if (BlockPos.m_274446_(otherArmData.extendedPos()).m_123333_(pos) == 0) {
                // Position matches — check action type filter
                if (conflictingActionTypes == null || conflictingActionTypes.length == 0) {
                    return true;
                }
                ResourceLocation otherActionType = otherArmData.actionType();
                // When a type filter is given, an arm with no action type never counts as a
                // conflict.
                if (otherActionType == null) continue;
                for (ResourceLocation t : conflictingActionTypes) {
                    if (otherActionType.equals(t)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if another arm is already targeting the given entity for pickup.
     */
    public boolean isEntityTargetedByOtherArm(int entityId) {
        // Checks only the pickup target id. The other arm's action type is ignored.
        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == arm) continue;
            BackpackArmComponent otherArmData = armDataCache[otherArm.ordinal()];
            if (otherArmData.pickupTargetEntityId() == entityId) {
                return true;
            }
        }
        return false;
    }

    /** Remove a build instruction from the in-memory list. */
    public void removeBuildInstruction(BlockPos blockPos, BlockState targetBlockState) {
        // Removes every matching entry, not only the first. The list must be mutable, and the
        // change is visible to anyone holding the same list.
        buildInstructions.removeIf(instruction ->
                FTechEquipment.blockPosesEqual(instruction.blockPos(), blockPos)
                && instruction.targetBlockState().equals(targetBlockState));
    }
}
