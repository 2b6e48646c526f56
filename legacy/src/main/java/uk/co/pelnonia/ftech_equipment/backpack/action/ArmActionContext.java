/*
 * Bundles one arm, the backpack stack, the world, the carrying entity, that arm's component data
 * and the shared build-instruction list into a record. Most calls are forwarded to static
 * BackpackItem methods keyed by this backpack and arm. Actions read and change backpack state only
 * through the context. The two targeting checks compare against the data stored for every other
 * arm, so two arms do not claim the same block or entity. removeBuildInstruction mutates
 * buildInstructions in place, so that list must be modifiable, and every action given the same
 * list sees the removal.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/**
 * Encapsulates all dependencies and helper methods an arm action needs,
 * so individual actions don't depend on BackpackItem directly.
 */
public record ArmActionContext(
        BackpackArm arm,
        class_1799 backpack,
        class_1937 world,
        class_1309 entity,
        BackpackArmComponent armData,
        List<BackpackBuildInstructionComponent> buildInstructions
) {
    // ---- Convenience accessors ----

    public class_1799 getDrill() {
        // Read from the backpack on each call rather than cached, so it reflects any earlier
        // setDrillForArm write for this arm.
        return BackpackItem.getDrillForArm(backpack, arm);
    }

    public boolean hasLineOfSight(class_243 pos) {
        return BackpackItem.lineOfSightToPos(pos, entity);
    }

    public boolean hasLineOfSight(class_2338 pos) {
        return BackpackItem.lineOfSightToBlock(pos, entity);
    }

    public int storeItem(class_1799 stack) {
        // Callers in this package treat the returned int as the count that did not fit and spawn
        // that many in the world themselves.
        return BackpackItem.storeItemStack(stack, backpack);
    }

    public class_1799 retrieveItem(class_1799 template) {
        return BackpackItem.retrieveItemStack(template, backpack);
    }

    public boolean hasUpgrade(class_1792 upgradeItem) {
        return BackpackItem.hasUpgrade(backpack, upgradeItem);
    }

    public int getMaxCapacity() {
        return BackpackItem.getMaxCapacity(backpack);
    }

    public int getCurrentItemCount() {
        return BackpackItem.getCurrentItemCount(backpack);
    }

    public class_2338 getPlayerPos() {
        // Taken from the record's entity; the scan cubes and distance leashes in actions are all
        // measured from this block position.
        return entity.method_24515();
    }

    public boolean isItemPickupEnabled() {
        return BackpackItem.isItemPickupEnabled(backpack);
    }

    public class_1799 getWeapon() {
        return BackpackItem.getWeaponForArm(backpack, arm);
    }

    public boolean isAttackEnabled() {
        return BackpackItem.isAttackEnabled(backpack);
    }

    public void setWeapon(class_1799 weapon) {
        BackpackItem.setWeaponForArm(backpack, arm, weapon);
    }

    public void setArmData(BackpackArmComponent newData) {
        BackpackItem.setArmData(arm, backpack, newData);
    }

    // ---- Shared helpers that actions can call ----

    /**
     * Check if another arm already targets the same block position.
     */
    public boolean isPositionTargetedByOtherArm(class_2338 pos) {
        for (var otherArm : BackpackArm.values()) {
            if (otherArm == arm) continue;
            var otherArmData = BackpackItem.getArmData(otherArm, backpack);
            // The other arm's extendedPos is rounded to a block position; a result of 0 against
            // pos counts as the same target.
            if (class_2338.method_49638(otherArmData.extendedPos()).method_19455(pos) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if another arm already targets the same entity.
     */
    public boolean isEntityTargetedByOtherArm(int entityId) {
        for (var otherArm : BackpackArm.values()) {
            if (otherArm == arm) continue;
            var otherArmData = BackpackItem.getArmData(otherArm, backpack);
            // Compares only the id stored in each other arm's data; this arm's own claim is
            // skipped above, so re-checking its own target never reports a clash.
            if (otherArmData.pickupTargetEntityId() == entityId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove a build instruction from the list (helper for actions that complete instructions).
     */
    public void removeBuildInstruction(class_2338 blockPos, class_2680 targetBlockState) {
        // Every entry with both an equal position and an equal target state is removed, so
        // duplicates all go, while an entry at the same position with a different target state
        // stays.
        buildInstructions.removeIf(x ->
                F_Tech_Equipment.BlockPosesEqual(x.blockPos(), blockPos) &&
                x.targetBlockState().equals(targetBlockState));
    }
}
