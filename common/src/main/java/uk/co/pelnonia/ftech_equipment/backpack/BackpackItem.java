/*
 * Defines the backpack item and keeps all of its state in the stack's tag: arm positions, queued
 * build instructions, the stored-item list, tool and upgrade slots, on/off flags and filters, each
 * under its own key with a default when the key is absent. Static getters parse a key into a
 * component, and setters write it back; several setters also refresh a timestamp component to mark
 * that the contents changed. On the server, tick first advances every arm's extension. It then
 * lets each arm, in balanced order, continue its action or pick a new task from the registered
 * actions, runs locomotion if that upgrade is fitted, and finally saves the build-instruction
 * list, which actions may have shortened. The arm-path methods build a curved chain of small steps
 * from a point on the wearer's back toward a target, interpolated by a tick fraction, and
 * replication expands one block position into a grid based on where the wearer looks.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_7833;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmActionContext;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmActionRegistry;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmMotion;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmTask;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackTooltip;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;
import uk.co.pelnonia.ftech_equipment.platform.IPlatformHelper;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.RangeUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.StorageUpgradeItem;

/**
 * The instance methods handle using the item and its tooltip; everything else is static and takes
 * the stack, so any code holding a backpack stack can read or change it without an item instance.
 */
public class BackpackItem extends class_1792 {
    public static class_2960 IDENTIFIER = new class_2960(FTechEquipment.MOD_ID, "backpack");

    /**
     * Length of each step along an arm path; the wanted direction is scaled to it before blending.
     */
    private static final float ARM_STEP = 0.06f;

    /** The loader's helper, from its META-INF/services entry. */
    public static final IPlatformHelper PLATFORM = ServiceLoader.load(IPlatformHelper.class, IPlatformHelper.class.getClassLoader()).findFirst().orElseThrow();

    /**
     * Total stored item count allowed with no storage upgrades, measured in items, not entries;
     * getMaxCapacity adds each upgrade's bonus to it.
     */
    public static final int BASE_CAPACITY = 1000;
    /**
     * Range with no range upgrades fitted; getMaxRange adds each range upgrade's bonus.
     */
    public static final int BASE_MAX_RANGE = 1;

    public BackpackItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Using the item wears it in the loader's backpack slot, which empties the held stack. */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The stack is taken before equipping, so the emptiness check below sees whatever
        // equipBackpack left in the hand.
        class_1799 stack = user.method_5998(hand);
        EquipmentSlotHelper.equipBackpack(user, stack);
        // Success is reported only when equipping consumed the held stack; otherwise pass is
        // returned.
        return stack.method_7960() ? class_1271.sidedSuccess(stack, world.field_9236) : class_1271.pass(stack);
    }

    /** The tooltip shows the first nine stored entries with their counts; the rest of the grid stays empty. */
    @Override
    public Optional<TooltipComponent> getTooltipImage(class_1799 stack) {
        List<class_1799> items = new ArrayList<>();
        // Reads without removing empties, so this never writes to the stack; the list arrives
        // sorted by the string form of each item's name, so the tooltip shows the first nine in
        // that order.
        for (BackpackItemComponent entry : getReadonlyInventory(stack, false)) {
            // Zero-count entries are skipped, and copyWithCount puts the stored amount on a
            // display stack, because new entries are stored with a template of count one.
            if (items.size() < 9 && entry.count() > 0) items.add(entry.item().copyWithCount(entry.count()));
        }
        while (items.size() < 9) items.add(class_1799.field_8037);
        return Optional.of(new BackpackTooltip(items));
    }

    /**
     * Returns the stack's root tag, creating it if absent; every setter writes its key directly
     * into this root, alongside any other tag data the stack carries.
     */
    private static class_2487 getOrCreateBackpackNbt(class_1799 stack) {
        return stack.method_7948();
    }

    /**
     * One key per arm; the switch expression has no default, so adding an arm constant will not
     * compile until it gets a key here.
     */
    private static String getArmNbtKey(BackpackArm arm) {
        return switch (arm) {
            case TOP_LEFT -> "arm_top_left";
            case TOP_LEFT_UPPER -> "arm_top_left_upper";
            case TOP_LEFT_LOWER -> "arm_top_left_lower";
            case LEFT -> "arm_left";
            case TOP_RIGHT -> "arm_top_right";
            case TOP_RIGHT_UPPER -> "arm_top_right_upper";
            case TOP_RIGHT_LOWER -> "arm_top_right_lower";
            case RIGHT -> "arm_right";
        };
    }

    /**
     * An arm that was never stored reads as the default component, and so does a stack with no tag
     * at all; changes reach the stack only through setArmData.
     */
    public static BackpackArmComponent getArmData(BackpackArm backpackArm, class_1799 stack) {
        class_2487 nbt = stack.method_7969();

        if(nbt != null && nbt.method_10545(getArmNbtKey(backpackArm))) {
            return BackpackArmComponent.fromNbt(nbt.method_10562(getArmNbtKey(backpackArm)));
        }
        else{
            return BackpackArmComponent.getDefault();
        }
    }

    /**
     * Replaces the arm's whole entry and, unlike the slot setters, does not refresh the timestamp
     * component.
     */
    public static void setArmData(BackpackArm backpackArm, class_1799 stack, BackpackArmComponent newData) {
        class_2487 nbt = getOrCreateBackpackNbt(stack);
        nbt.method_10566(getArmNbtKey(backpackArm), newData.toNbt());
    }


    // Returns a new list
    public static List<BackpackBuildInstructionComponent> getBuildInstructions(class_1799 itemStack) {
        // A missing tag or key gives an empty list; otherwise every stored entry is parsed in
        // stored order.
        class_2487 nbt = itemStack.method_7969();

        if(nbt != null && nbt.method_10545("build_instructions")) {
            class_2499 list = nbt.method_10554("build_instructions", 10);
            List<BackpackBuildInstructionComponent> result = new ArrayList<>();

            for(int i = 0; i < list.size(); i++){
                result.add(BackpackBuildInstructionComponent.fromNbt(list.method_10602(i)));
            }

            return result;
        }
        else {
            return new ArrayList<>();
        }
    }

    /**
     * Overwrites the whole list, so callers must pass every instruction they want kept; an empty
     * list stores an empty entry rather than removing the key.
     */
    private static void setBuildInstructions(class_1799 itemStack, List<BackpackBuildInstructionComponent> instructions) {
        class_2487 nbt = getOrCreateBackpackNbt(itemStack);
        class_2499 list = new class_2499();

        for (BackpackBuildInstructionComponent instruction : instructions) {
            list.add(instruction.toNbt());
        }

        nbt.method_10566("build_instructions", list);
    }

    /**
     * Merges by position: any stored instruction whose position equals one in the new batch is
     * dropped, and the batch is then appended. For example, stored A at p1 and B at p2, plus a new
     * C at p2, give A at p1 then C at p2. Positions repeated within the batch itself are all kept.
     */
    public static void addBuildInstructions(class_1799 itemStack, List<BackpackBuildInstructionComponent> instructions) {
        List<BackpackBuildInstructionComponent> buildInstructions = new ArrayList<>(getBuildInstructions(itemStack));

        List<class_2338> blockPosList = instructions.stream().map(BackpackBuildInstructionComponent::blockPos).toList();
        // Matching uses equals on the position values through List.contains, which scans the batch
        // once for each stored entry.
        buildInstructions.removeIf(x -> blockPosList.contains(x.blockPos()));

        buildInstructions.addAll(instructions);
        setBuildInstructions(itemStack, buildInstructions);
    }

    public static void clearBuildInstructions(class_1799 itemStack) {
        setBuildInstructions(itemStack, new ArrayList<>());
    }


    /**
     * Looks up the worn backpack; the stack overload turns a null result into the default
     * parameters.
     */
    public static BackpackBuildInstructionsReplicateParamsComponent getReplicateParams(class_1309 player) {
        return getReplicateParams(FTechEquipment.getBackpackOnPlayer(player));
    }

    public static BackpackBuildInstructionsReplicateParamsComponent getReplicateParams(class_1799 itemStack) {
        // Null means no backpack was found, and default parameters are returned instead of
        // failing.
        if(itemStack == null) {
            return BackpackBuildInstructionsReplicateParamsComponent.getDefault();
        }

        class_2487 nbt = itemStack.method_7969();

        if(nbt != null && nbt.method_10545("build_instructions_replicate")) {
            return BackpackBuildInstructionsReplicateParamsComponent.fromNbt(nbt.method_10562("build_instructions_replicate"));
        }
        else {
            return BackpackBuildInstructionsReplicateParamsComponent.getDefault();
        }
    }

    /**
     * Only the parameters key changes; the timestamp component is not refreshed.
     */
    public static void setReplicateParams(class_1799 itemStack, BackpackBuildInstructionsReplicateParamsComponent params) {
        class_2487 nbt = getOrCreateBackpackNbt(itemStack);
        nbt.method_10566("build_instructions_replicate", params.toNbt());
    }


    /**** INVENTORY ****/
    public static List<BackpackItemComponent> getReadonlyInventory(class_1799 backpack, boolean removeEmpties) {
        // Despite the name, this can write: when removeEmpties is true and at least one zero-count
        // entry exists, the pruned list is saved and the timestamp refreshed. In every case the
        // result is sorted and renumbered before it is returned.
        class_2487 nbt = backpack.method_7969();
        List<BackpackItemComponent> result = new ArrayList<>();

        if(nbt != null && nbt.method_10545("items")) {
            class_2499 list = nbt.method_10554("items", 10);

            for(int i = 0; i < list.size(); i++){
                result.add(BackpackItemComponent.fromNbt(list.method_10602(i)));
            }
        }

        if(removeEmpties) {
            // removeIf reports whether anything was removed, so the stack is written only when
            // pruning changed it; the saved order is the stored order, taken before the sort
            // below.
            if (result.removeIf(x -> x.count() == 0)) {
                setInventory(backpack, result);
                setMetaComponent(backpack, new BackpackComponent(Instant.now().toEpochMilli()));
            }
        }

        // List.sort is stable, so entries whose names compare equal keep their stored order
        // relative to each other.
        result.sort(Comparator.comparing(x -> x.item().method_7964().toString()));
        // Each entry's slot is its index in this sorted list, which is what clients send back.
        for (int i = 0; i < result.size(); i++) {
            result.set(i, new BackpackItemComponent(result.get(i).item(), result.get(i).count(), i));
        }

        return result;
    }

    /**
     * Writes entries in the order given, including their slot values and any zero counts,
     * replacing the previous list.
     */
    private static void setInventory(class_1799 backpack, List<BackpackItemComponent> inventory) {
        class_2487 nbt = getOrCreateBackpackNbt(backpack);
        class_2499 list = new class_2499();

        for(BackpackItemComponent item : inventory) {
            list.add(item.toNbt());
        }

        nbt.method_10566("items", list);
    }

    /**
     * Returns the default component when the key is absent; the item and slot setters replace it
     * with one holding the current time in epoch milliseconds.
     */
    public static BackpackComponent getMetaComponent(class_1799 backpack) {
        class_2487 nbt = backpack.method_7969();

        if(nbt != null && nbt.method_10545("backpack")) {
            return BackpackComponent.fromNbt(nbt.method_10562("backpack"));
        }
        else {
            return BackpackComponent.getDefault();
        }
    }

    private static void setMetaComponent(class_1799 backpack, BackpackComponent component) {
        class_2487 nbt = getOrCreateBackpackNbt(backpack);
        nbt.method_10566("backpack", component.toNbt());
    }

    /**** DRILL SLOTS ****/
    public static BackpackDrillSlotsComponent getDrillSlots(class_1799 backpack) {
        // Parsed fresh on each call; changes go through setDrillSlots, which also refreshes the
        // timestamp.
        class_2487 nbt = backpack.method_7969();

        if(nbt != null && nbt.method_10545("drill_slots")) {
            return BackpackDrillSlotsComponent.fromNbt(nbt.method_10562("drill_slots"));
        }
        else {
            return BackpackDrillSlotsComponent.EMPTY;
        }
    }

    /**
     * Unlike arm data, flags and filters, a drill change refreshes the timestamp, so the stored
     * time marks the change.
     */
    public static void setDrillSlots(class_1799 backpack, BackpackDrillSlotsComponent drillSlots) {
        class_2487 nbt = getOrCreateBackpackNbt(backpack);
        nbt.method_10566("drill_slots", drillSlots.toNbt());

        setMetaComponent(backpack, new BackpackComponent(Instant.now().toEpochMilli()));
    }

    public static class_1799 getDrillForArm(class_1799 backpack, BackpackArm arm) {
        return getDrillSlots(backpack).getDrillForArm(arm);
    }

    /**
     * Read-modify-write: the current slots are read, one arm's drill is replaced, and the whole
     * component is saved back with a new timestamp.
     */
    public static void setDrillForArm(class_1799 backpack, BackpackArm arm, class_1799 drill) {
        setDrillSlots(backpack, getDrillSlots(backpack).setDrillForArm(arm, drill));
    }

    public static boolean hasAnyDrills(class_1799 backpack) {
        return getDrillSlots(backpack).hasAnyDrills();
    }

    /**** WEAPON SLOTS ****/
    public static BackpackWeaponSlotsComponent getWeaponSlots(class_1799 backpack) {
        // Parsed fresh on each call, with the empty component when the key is absent.
        class_2487 nbt = backpack.method_7969();

        if(nbt != null && nbt.method_10545("weapon_slots")) {
            return BackpackWeaponSlotsComponent.fromNbt(nbt.method_10562("weapon_slots"));
        }
        else {
            return BackpackWeaponSlotsComponent.EMPTY;
        }
    }

    /**
     * Refreshes the timestamp like the drill and upgrade setters.
     */
    public static void setWeaponSlots(class_1799 backpack, BackpackWeaponSlotsComponent weaponSlots) {
        class_2487 nbt = getOrCreateBackpackNbt(backpack);
        nbt.method_10566("weapon_slots", weaponSlots.toNbt());

        setMetaComponent(backpack, new BackpackComponent(Instant.now().toEpochMilli()));
    }

    public static class_1799 getWeaponForArm(class_1799 backpack, BackpackArm arm) {
        return getWeaponSlots(backpack).getWeaponForArm(arm);
    }

    /**
     * Same read-modify-write as setDrillForArm, applied to the weapon slots.
     */
    public static void setWeaponForArm(class_1799 backpack, BackpackArm arm, class_1799 weapon) {
        setWeaponSlots(backpack, getWeaponSlots(backpack).setWeaponForArm(arm, weapon));
    }

    public static boolean hasAnyWeapons(class_1799 backpack) {
        return getWeaponSlots(backpack).hasAnyWeapons();
    }

    /**** ATTACK ENABLED ****/
    public static boolean isAttackEnabled(class_1799 backpack) {
        class_2487 nbt = backpack.method_7969();

        if (nbt != null && nbt.method_10545("attack_enabled")) {
            return nbt.method_10577("attack_enabled");
        }

        return true; // default: allow attack
    }

    public static void setAttackEnabled(class_1799 backpack, boolean enabled) {
        class_2487 nbt = getOrCreateBackpackNbt(backpack);
        nbt.method_10556("attack_enabled", enabled);
    }

    /**** ITEM PICKUP ENABLED ****/
    public static boolean isItemPickupEnabled(class_1799 backpack) {
        class_2487 nbt = backpack.method_7969();

        if (nbt != null && nbt.method_10545("item_pickup_enabled")) {
            return nbt.method_10577("item_pickup_enabled");
        }

        return true; // default: allow item pickup
    }

    public static void setItemPickupEnabled(class_1799 backpack, boolean enabled) {
        class_2487 nbt = getOrCreateBackpackNbt(backpack);
        nbt.method_10556("item_pickup_enabled", enabled);
    }

    /**** LOCOMOTION, KEEP OFF GROUND, AUTO EJECT ****/
    public static boolean isLocomotionEnabled(class_1799 backpack) {
        return getFlag(backpack, "locomotion_enabled", true);
    }

    public static void setLocomotionEnabled(class_1799 backpack, boolean enabled) {
        getOrCreateBackpackNbt(backpack).method_10556("locomotion_enabled", enabled);
    }

    public static boolean isLocomotionKeepOffGround(class_1799 backpack) {
        return getFlag(backpack, "locomotion_keep_off_ground", true);
    }

    public static void setLocomotionKeepOffGround(class_1799 backpack, boolean keepOffGround) {
        getOrCreateBackpackNbt(backpack).method_10556("locomotion_keep_off_ground", keepOffGround);
    }

    /** Off until enabled: a connected platform then pulls stored items out into its outputs. */
    public static boolean isAutoEjectEnabled(class_1799 backpack) {
        return getFlag(backpack, "auto_eject_enabled", false);
    }

    public static void setAutoEjectEnabled(class_1799 backpack, boolean enabled) {
        getOrCreateBackpackNbt(backpack).method_10556("auto_eject_enabled", enabled);
    }

    /**
     * Shared reader for boolean keys: it returns the stored value when the key is present, else
     * the caller's default. The two locomotion flags default to true, and auto-eject defaults to
     * false.
     */
    private static boolean getFlag(class_1799 backpack, String key, boolean defaultValue) {
        class_2487 nbt = backpack.method_7969();
        return nbt != null && nbt.method_10545(key) ? nbt.method_10577(key) : defaultValue;
    }

    /**** FILTERS ****/
    public static BackpackItemPickupFilterComponent getItemPickupFilter(class_1799 backpack) {
        // Uses the same absent-key fallback as the other getters; the filter setters do not
        // refresh the timestamp.
        class_2487 nbt = backpack.method_7969();
        return nbt != null && nbt.method_10545("item_pickup_filter")
                ? BackpackItemPickupFilterComponent.fromNbt(nbt.method_10562("item_pickup_filter"))
                : BackpackItemPickupFilterComponent.getDefault();
    }

    public static void setItemPickupFilter(class_1799 backpack, BackpackItemPickupFilterComponent filter) {
        getOrCreateBackpackNbt(backpack).method_10566("item_pickup_filter", filter.toNbt());
    }

    public static BackpackAttackTargetFilterComponent getAttackTargetFilter(class_1799 backpack) {
        class_2487 nbt = backpack.method_7969();
        return nbt != null && nbt.method_10545("attack_target_filter")
                ? BackpackAttackTargetFilterComponent.fromNbt(nbt.method_10562("attack_target_filter"))
                : BackpackAttackTargetFilterComponent.getDefault();
    }

    public static void setAttackTargetFilter(class_1799 backpack, BackpackAttackTargetFilterComponent filter) {
        getOrCreateBackpackNbt(backpack).method_10566("attack_target_filter", filter.toNbt());
    }

    /**** UPGRADE SLOTS ****/
    public static BackpackUpgradeSlotsComponent getUpgradeSlots(class_1799 backpack) {
        // An absent key yields the empty component; the capacity, range and upgrade checks below
        // all read slots through it.
        class_2487 nbt = backpack.method_7969();

        if(nbt != null && nbt.method_10545("upgrade_slots")) {
            return BackpackUpgradeSlotsComponent.fromNbt(nbt.method_10562("upgrade_slots"));
        }
        else {
            return BackpackUpgradeSlotsComponent.EMPTY;
        }
    }

    /**
     * Refreshes the timestamp, so fitting or removing an upgrade counts as a content change.
     */
    public static void setUpgradeSlots(class_1799 backpack, BackpackUpgradeSlotsComponent upgradeSlots) {
        class_2487 nbt = getOrCreateBackpackNbt(backpack);
        nbt.method_10566("upgrade_slots", upgradeSlots.toNbt());

        setMetaComponent(backpack, new BackpackComponent(Instant.now().toEpochMilli()));
    }

    public static class_1799 getUpgradeSlot(class_1799 backpack, int index) {
        return getUpgradeSlots(backpack).getSlot(index);
    }

    /**
     * Changes one slot and saves them all; capacity is not checked here, because
     * canRemoveStorageUpgrade is a separate call.
     */
    public static void setUpgradeSlot(class_1799 backpack, int index, class_1799 upgrade) {
        setUpgradeSlots(backpack, getUpgradeSlots(backpack).setSlot(index, upgrade));
    }

    /**
     * Scans slot indices up to SLOT_COUNT and returns at the first slot holding this item.
     */
    public static boolean hasUpgrade(class_1799 backpack, class_1792 upgradeItem) {
        BackpackUpgradeSlotsComponent slots = getUpgradeSlots(backpack);
        for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++) {
            if (slots.getSlot(i).method_31574(upgradeItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts matching slots, so two of the same upgrade give 2.
     */
    public static int countUpgrade(class_1799 backpack, class_1792 upgradeItem) {
        BackpackUpgradeSlotsComponent slots = getUpgradeSlots(backpack);
        int count = 0;
        for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++) {
            if (slots.getSlot(i).method_31574(upgradeItem)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds the bonus of every storage upgrade found in any slot. For example, two storage upgrades
     * with a bonus of 500 each give 1000 + 500 + 500 = 2000.
     */
    public static int getMaxCapacity(class_1799 backpack) {
        int capacity = BASE_CAPACITY;
        BackpackUpgradeSlotsComponent slots = getUpgradeSlots(backpack);

        for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++) {
            class_1799 upgrade = slots.getSlot(i);
            if (upgrade.method_7909() instanceof StorageUpgradeItem storageUpgrade) {
                capacity += storageUpgrade.getCapacityBonus();
            }
        }

        return capacity;
    }

    /**
     * Sums like capacity does: with no range upgrades the result is 1, and each range upgrade adds
     * its own bonus.
     */
    public static int getMaxRange(class_1799 backpack) {
        int maxRange = BASE_MAX_RANGE;
        BackpackUpgradeSlotsComponent slots = getUpgradeSlots(backpack);

        for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++) {
            class_1799 upgrade = slots.getSlot(i);
            if (upgrade.method_7909() instanceof RangeUpgradeItem rangeUpgrade) {
                maxRange += rangeUpgrade.getRangeBonus();
            }
        }

        return maxRange;
    }

    /**
     * Capacity is measured in items, not entries, so this sums every entry's count; drained
     * entries add zero.
     */
    public static int getCurrentItemCount(class_1799 backpack) {
        List<BackpackItemComponent> inventory = BackpackItem.getReadonlyInventory(backpack, false);
        int total = 0;
        for (BackpackItemComponent item : inventory) {
            total += item.count();
        }
        return total;
    }

    /**
     * Checks whether the stored items would still fit once this upgrade's bonus is gone. For
     * example, 1200 items, a capacity of 1500 and a bonus of 500 give a new limit of 1000, so
     * removal is refused.
     */
    public static boolean canRemoveStorageUpgrade(class_1799 backpack, StorageUpgradeItem upgradeToRemove) {
        int currentCount = getCurrentItemCount(backpack);
        int newMaxCapacity = getMaxCapacity(backpack) - upgradeToRemove.getCapacityBonus();
        return currentCount <= newMaxCapacity;
    }

    /**
     * Uses the same limit as canRemoveStorageUpgrade but returns how many items exceed it, never
     * below zero; the numbers above give 200.
     */
    public static int getItemsOverCapacity(class_1799 backpack, StorageUpgradeItem upgradeToRemove) {
        int currentCount = getCurrentItemCount(backpack);
        int newMaxCapacity = getMaxCapacity(backpack) - upgradeToRemove.getCapacityBonus();
        return Math.max(0, currentCount - newMaxCapacity);
    }

    /**
     * Returns how many items of the given stack did not fit, working on a copy so the caller's
     * stack is not changed. For example, a capacity of 1000 with 990 stored and a stack of 64
     * stores 10 and returns 54.
     */
    public static int storeItemStack(class_1799 stackToStore, class_1799 backpack) {
        stackToStore = stackToStore.method_7972();

        int maxCapacity = getMaxCapacity(backpack);
        int currentCount = getCurrentItemCount(backpack);
        int availableSpace = maxCapacity - currentCount;

        // A full or over-full backpack stores nothing and reports the whole count.
        if (availableSpace <= 0) {
            return stackToStore.method_7947();
        }

        int toStore = Math.min(stackToStore.method_7947(), availableSpace);
        int remainder = stackToStore.method_7947() - toStore;

        // availableSpace is positive here, so this check catches only a stack whose own count is
        // zero or less.
        if(toStore <= 0) {
            return stackToStore.method_7947();
        }

        // The copy now carries only the amount to store, which the merge or the new entry below
        // adds.
        stackToStore.method_7939(toStore);

        List<BackpackItemComponent> inventory = new ArrayList<>(BackpackItem.getReadonlyInventory(backpack, false));
        // Merges into the first entry, in name order, that stacks with the incoming items and
        // returns right after, so at most one entry grows.
        for (BackpackItemComponent backpackItemComponent : inventory) {
            if (!canStacksTogether(backpackItemComponent.item(), stackToStore)) {
                continue;
            }

            int newCount = (backpackItemComponent.count() + stackToStore.method_7947());
            // indexOf finds the entry by equality; the replacement keeps its item template and
            // slot and only raises the count.
            inventory.set(inventory.indexOf(backpackItemComponent), new BackpackItemComponent(backpackItemComponent.item(), newCount, backpackItemComponent.slot()));

            setInventory(backpack, inventory);
            setMetaComponent(backpack, new BackpackComponent(Instant.now().toEpochMilli()));

            return remainder;
        }

        // With no matching entry, a new one is made whose template stack has count one, while the
        // amount lives in the entry's own count.
        int count = stackToStore.method_7947();
        stackToStore.method_7939(1);

        // The slot given here is the list size; the next sorted read renumbers it anyway.
        inventory.add(new BackpackItemComponent(stackToStore, count, inventory.size()));

        setInventory(backpack, inventory);
        setMetaComponent(backpack, new BackpackComponent(Instant.now().toEpochMilli()));

        return remainder;
    }

    /**
     * Takes up to the requested amount from the first matching entry and returns the stack
     * actually removed, or null when no entry stacks with the request. For example, with 5 stored,
     * a request for 16 returns 5 and leaves that entry at count 0.
     */
    public static class_1799 retrieveItemStack(class_1799 stackToRetrieve, class_1799 backpack) {
        stackToRetrieve = stackToRetrieve.method_7972();

        List<BackpackItemComponent> inventory = new ArrayList<>(BackpackItem.getReadonlyInventory(backpack, false));
        for (BackpackItemComponent backpackItemComponent : inventory) {
            if (!canStacksTogether(backpackItemComponent.item(), stackToRetrieve)) {
                continue;
            }

            // Clamps the copy to what is stored, so the returned count may be smaller than the
            // amount asked for.
            if(stackToRetrieve.method_7947() > backpackItemComponent.count()){
                stackToRetrieve.method_7939(backpackItemComponent.count());
            }

            int newCount = (backpackItemComponent.count() - stackToRetrieve.method_7947());
            // An entry drained to zero stays in the list with count 0 and is pruned only by a
            // getReadonlyInventory call with removeEmpties set.
            inventory.set(inventory.indexOf(backpackItemComponent), new BackpackItemComponent(backpackItemComponent.item(), newCount, backpackItemComponent.slot()));

            setInventory(backpack, inventory);
            setMetaComponent(backpack, new BackpackComponent(Instant.now().toEpochMilli()));

            return stackToRetrieve;
        }

        return null;
    }

    /**
     * Two stacks merge only if neither is empty, both are the same item, and their tags are either
     * both absent or equal; an empty stack never matches, so an empty request finds nothing.
     */
    public static boolean canStacksTogether(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return false;

        if (!a.method_31574(b.method_7909())) return false;

        if (a.method_7985() != b.method_7985()) return false;

        // This line is reached only when both stacks have a tag, so both tags exist for the
        // comparison.
        if (a.method_7985() && !a.method_7969().equals(b.method_7969())) return false;

        return true;
    }

    /**** CORE TICK ****/
    public static void tick(class_1799 stack, class_1937 world, class_1297 entity) {
        // Works only on the server side and only for living wearers; everything below runs
        // server-side.
        if(world.field_9236) {
            return;
        }
        if(!(entity instanceof class_1309 livingEntity)){
            return;
        }

        // A mutable copy that the arm actions receive and may shorten; it is saved back as a whole
        // once every arm has run.
        List<BackpackBuildInstructionComponent> buildInstructions = new ArrayList<>(getBuildInstructions(stack));
        // Workload used to speed up arm movement: one per instruction, plus every item entity
        // within 10 blocks of the wearer's bounding box when the pickup upgrade is fitted, since
        // the predicate accepts all of them.
        int activeTasks = buildInstructions.size();
        if (hasUpgrade(stack, FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get())) {
            activeTasks += world.method_8390(class_1542.class, livingEntity.method_5829()
                    .method_1014(10.0), item -> true).size();
        }

        // Arm data by ordinal, read after the moves; actions write through it (ArmActionContext).
        BackpackArmComponent[] armDataCache = new BackpackArmComponent[BackpackArm.values().length];
        // All arms move first, and each arm's data is then read back from the stack into the
        // cache, so the decision pass sees positions already advanced this tick.
        for (BackpackArm arm : BackpackArm.values()) {
            updateArmPosition(arm, stack, world, livingEntity, activeTasks);
            armDataCache[arm.ordinal()] = getArmData(arm, stack);
        }

        // Arms decide one at a time in balanced order, so a task taken or an instruction removed
        // by an earlier arm is visible to later arms in the same tick.
        for (BackpackArm arm : BackpackArm.balancedOrder()) {
            updateArmInstructions(stack, world, livingEntity, arm, buildInstructions, armDataCache);
        }

        // Locomotion runs after the arms, and only with its upgrade fitted.
        if (hasUpgrade(stack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
            LocomotionController.tick(stack, world, livingEntity);
        }

        // Saved last so that removals made during the arm pass persist; without this, finished
        // instructions would come back next tick.
        setBuildInstructions(stack, buildInstructions);
    }

    /**
     * Decides one arm's next step in a fixed order of precedence: redirect a tool-holding arm,
     * continue an active action, leave a retracting arm alone, or start a new task from rest; each
     * branch returns once it acts.
     */
    private static void updateArmInstructions(class_1799 stack, class_1937 world, class_1309 livingEntity,
                                               BackpackArm backpackArm, List<BackpackBuildInstructionComponent> buildInstructions,
                                               BackpackArmComponent[] armDataCache) {
        // Taken from the cache rather than the stack, so it reflects this tick's move by
        // updateArmPosition.
        BackpackArmComponent armData = armDataCache[backpackArm.ordinal()];
        ArmActionContext ctx = new ArmActionContext(backpackArm, stack, world, livingEntity, armData, buildInstructions, armDataCache);

        // Smart redirect: if arm is at working position but holding a tool (drill or weapon),
        // redirect to the first available matching action.
        if (armData.direction() == 0 && armData.progress() > 0.01f) {
            class_1799 holding = armData.holdingStack();
            boolean holdingDrill = holding.method_7909() instanceof RoboticDrillItem;
            boolean holdingWeapon = BackpackWeaponSlotsComponent.isValidWeapon(holding);

            if (holdingDrill || holdingWeapon) {
                for (ArmAction action : ArmActionRegistry.getByPriority()) {
                    // Actions are matched only by the path part of their identifier, so a drill
                    // considers only the action whose path is mining, and a weapon only the one
                    // whose path is attack.
                    boolean isMiningAction = action.getId().method_12832().equals("mining");
                    boolean isAttackAction = action.getId().method_12832().equals("attack");

                    if ((holdingDrill && isMiningAction) || (holdingWeapon && isAttackAction)) {
                        ArmTask task = action.findTask(ctx);
                        if (task != null) {
                            // Redirect: pull progress back and extend towards the new task
                            float redirectProgress = Math.min(armData.progress() * 0.3f, 0.4f);
                            // The arm keeps the tool it already holds rather than the task's
                            // stack, and direction 1 makes it extend toward the new target.
                            BackpackArmComponent newData = new BackpackArmComponent(
                                    task.targetPos(), redirectProgress, 1, holding,
                                    action.getId(), task.actionState());
                            ctx.setArmData(newData);
                            return;
                        }
                    }
                }
            }
        }

        // If arm still has an active action, continue it
        if (armData.actionType() != null) {
            // An action type with no registered action falls through to the branches below.
            ArmAction action = ArmActionRegistry.get(armData.actionType());
            if (action != null) {
                // A null result from the action's tick leaves the arm data as it is at this point.
                BackpackArmComponent newData = action.tick(ctx);
                if (newData != null) {
                    ctx.setArmData(newData);
                }
                // An action that retracts without ending itself (no onRetracted reached) is ended
                // here once the arm is in.
                BackpackArmComponent current = armDataCache[backpackArm.ordinal()];
                // Re-read from the cache because ctx.setArmData may have replaced the entry that
                // armData still refers to.
                if (current.direction() == 0 && current.progress() <= 0.01f && current.actionType() != null) {
                    ctx.setArmData(current.idle());
                }
                return;
            }
        }

        // Still extended but no active action
        if (armData.direction() == 0 && armData.progress() > 0.01f) {
            // Direction 0 above 0.01 with no action is a retraction in progress; updateArmPosition
            // finishes it, so no new task is started yet.
            return;
        }

        // At rest: find a new task
        if (armData.direction() == 0 && armData.progress() <= 0.01f) {
            // For staggering only, the pickup upgrade counts as a flat 10 extra tasks, not the
            // real item-entity count used for speed.
            int totalTasks = buildInstructions.size();
            if (hasUpgrade(stack, FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get())) {
                totalTasks += 10;
            }
            // Busy backpacks stagger less: above 10 tasks, an arm waits only while another arm is
            // below 5% extension; otherwise it waits below 30%.
            float staggerThreshold = totalTasks > 10 ? 0.05f : 0.3f;

            // Reads each arm from the stack, not the cache; any arm that is currently extending
            // and still below the threshold stops this arm from starting, which spaces out
            // launches.
            for (BackpackArm arm : BackpackArm.values()) {
                var otherArmData = BackpackItem.getArmData(arm, stack);
                if (otherArmData.progress() < staggerThreshold && otherArmData.direction() == 1) {
                    return; // Stagger arm activations
                }
            }

            // The first action by priority that returns a task wins; the arm starts at 0.01,
            // extending, and holds the task's stack.
            for (ArmAction action : ArmActionRegistry.getByPriority()) {
                ArmTask task = action.findTask(ctx);
                if (task != null) {
                    BackpackArmComponent newData = new BackpackArmComponent(
                            task.targetPos(), 0.01f, 1, task.holdingStack(),
                            action.getId(), task.actionState());
                    ctx.setArmData(newData);
                    return;
                }
            }
        }
    }

    /**
     * True when the ray from the eyes to the point hits nothing, or hits within one block of the
     * point, so a point lying on a surface still counts as visible.
     */
    public static boolean lineOfSightToPos(class_243 pos, class_1309 player) {
        class_239 hitRes = player.method_37908().method_17742(new class_3959(
                player.method_33571(),
                pos,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player
        ));

        return hitRes.method_17783() == class_239.class_240.field_1333 || hitRes.method_17784().method_1022(pos) < 1;
    }

    /**
     * Finishes one drill break at a position: it stores the drops, spawns any overflow as item
     * entities, replaces the block, wears the drill, starts the arm retracting and removes the
     * finished instruction from the passed list.
     */
    private static void completeMining(class_1937 world, class_1799 stack, BackpackArm backpackArm,
                                        class_2338 blockPos, class_2680 minedBlock, class_1799 drill,
                                        RoboticDrillItem drillItem, class_2680 targetBlockState,
                                        List<BackpackBuildInstructionComponent> buildInstructions) {
        // Clear break progress
        if (world instanceof class_3218 serverWorld) {
            // Each arm uses its own breaker id, its ordinal plus 1000, so clearing one arm's crack
            // overlay does not touch another arm's.
            serverWorld.method_8517(backpackArm.ordinal() + 1000, blockPos, -1);
        }

        // Drops are computed before the block is replaced, because they take the position's block
        // entity and the drill as the tool into account.
        List<class_1799> drops = class_2248.method_9609(minedBlock, (class_3218) world, blockPos, world.method_8321(blockPos), null, drill);

        for(class_1799 drop : drops) {
            int remainder = BackpackItem.storeItemStack(drop, stack);

            // Items the backpack cannot take are spawned at the block centre rather than lost.
            if(remainder > 0){
                class_1799 toDrop = drop.method_7972();
                toDrop.method_7939(remainder);

                class_1542 itemEntity = new class_1542(world,
                        blockPos.method_10263() + 0.5d, blockPos.method_10264() + 0.5d, blockPos.method_10260() + 0.5d,
                        toDrop);
                world.method_8649(itemEntity);
            }
        }

        // Block break particles and sound
        world.method_20290(2001, blockPos, class_2248.method_9507(minedBlock));

        // A block holding fluid is replaced by that fluid's own block state, so mining a
        // waterlogged block leaves the water; otherwise the block becomes air.
        if (!minedBlock.method_26227().method_15769()) {
            world.method_8501(blockPos, minedBlock.method_26227().method_15759());
        } else {
            world.method_8501(blockPos, class_2246.field_10124.method_9564());
        }

        // damageAfterMining reports whether the drill survives; a worn-out drill empties this
        // arm's drill slot.
        boolean drillStillUsable = drillItem.damageAfterMining(drill);

        if (!drillStillUsable) {
            BackpackItem.setDrillForArm(stack, backpackArm, class_1799.field_8037);
        } else {
            BackpackItem.setDrillForArm(stack, backpackArm, drill);
        }

        // Trigger retract
        BackpackArmComponent armData = BackpackItem.getArmData(backpackArm, stack);
        // The arm carries a copy of a surviving drill while retracting, or nothing when the drill
        // broke.
        class_1799 retractingHoldingStack = drillStillUsable ? drill.method_7972() : class_1799.field_8037;
        BackpackItem.setArmData(backpackArm, stack, new BackpackArmComponent(
                armData.extendedPos(), armData.progress(), 0, retractingHoldingStack,
                0, 0, -1));

        // Removes only instructions whose position and target state both match, so an instruction
        // at the same spot asking for a different state stays queued.
        buildInstructions.removeIf(x -> FTechEquipment.blockPosesEqual(x.blockPos(), blockPos) && x.targetBlockState().equals(targetBlockState));
    }

    /**
     * Finds the first instruction at a position in the passed list and returns its target state,
     * or empty when there is none or it is already satisfied; a satisfied instruction is removed
     * along with every other instruction at that position.
     */
    private static Optional<class_2680> getBuildTargetBlockState(class_1799 itemStack, class_1937 world, class_2338 pos, List<BackpackBuildInstructionComponent> buildInstructions) {
        class_2487 nbt = itemStack.method_7969();

        // The stored key only gates the lookup; the search itself runs on the passed list, which
        // may differ from what is stored.
        if(nbt != null && nbt.method_10545("build_instructions")) {
            class_2680 currentBlockState = world.method_8320(pos);
            for (BackpackBuildInstructionComponent buildInstruction : buildInstructions) {
                if (FTechEquipment.blockPosesEqual(buildInstruction.blockPos(), pos)) {
                    // An instruction whose target is that particular block means removing what is
                    // there; any other target means placing it.
                    boolean breakInstruction = buildInstruction.targetBlockState().method_27852(class_2246.field_10369);

                    if(breakInstruction) {
                        // A break instruction counts as done once the spot is air.
                        if (currentBlockState.method_26215()) {
                            buildInstructions.removeIf(x -> FTechEquipment.blockPosesEqual(x.blockPos(), pos));
                            return Optional.empty();
                        }
                    }
                    else{
                        // A place instruction counts as done once the spot holds something that is
                        // neither air nor replaceable, whether or not it is the target block.
                        if (!currentBlockState.method_26215() && !currentBlockState.method_45474()) {
                            buildInstructions.removeIf(x -> FTechEquipment.blockPosesEqual(x.blockPos(), pos));
                            return Optional.empty();
                        }
                    }

                    return Optional.of(buildInstruction.targetBlockState());
                }
            }

            return Optional.empty();
        }
        else {
            return Optional.empty();
        }
    }

    /**
     * Advances one arm's extension by one tick's worth of speed. When a retraction without a
     * registered action reaches the base, it stores or keeps what the arm held and resets the arm
     * to rest.
     */
    private static void updateArmPosition(BackpackArm backpackArm, class_1799 stack, class_1937 world, class_1309 entity, int activeTasks) {
        BackpackArmComponent armData = BackpackItem.getArmData(backpackArm, stack);

        if (armData.progress() <= 0.01f && armData.direction() == 0) {
            return; // Arm is not moving and is retracted, no need to update
        }
        if (armData.direction() == 2) {
            return; // Held in place by its action
        }

        ArmAction armAction = ArmActionRegistry.get(armData.actionType());
        // Speed grows with workload and is clamped to 0.01..0.2: 0 tasks give 0.1, 10 give 0.15,
        // and 20 or more give 0.2. At 0.15, a full extension takes about 7 ticks.
        float speed = 0.1f + (activeTasks * 0.005f);
        speed = class_3532.method_15363(speed, 0.01f, 0.2f);
        // Swinging actions always move at the maximum of 0.2, whatever the workload.
        if (armAction != null && armAction.getMotion() == ArmMotion.SWING_AT_TARGET) {
            speed = 0.2f;
        }

        float newProgress;
        if (armData.direction() == 1) {
            // Capped at full extension, 1.0, where the arm stays until something changes its
            // direction.
            newProgress = class_3532.method_15363((armData.progress() + speed), 0.001f, 1.0f);
        }
        else {
            // Retraction is not clamped here, because the two checks below catch any value at or
            // below 0.01.
            newProgress = armData.progress() - speed;

            // The arm is zeroed but keeps its action, direction and held stack; if the action does
            // not end itself, updateArmInstructions sets the arm idle once it sees progress at
            // rest with an action still attached.
            if(newProgress <= 0.01f && armAction != null){
                // A registered action ends its own retraction when it next ticks at rest.
                BackpackItem.setArmData(backpackArm, stack, armData.withProgress(0.0f));
                return;
            }
            if(newProgress <= 0.01f){
                boolean isDrill = armData.holdingStack().method_7909() instanceof RoboticDrillItem;
                boolean isWeapon = BackpackWeaponSlotsComponent.isValidWeapon(armData.holdingStack());
                // Ordinary items are stored when the arm returns; drills, weapons, an empty hand
                // and one specific item are not.
                boolean shouldStore = !armData.holdingStack().method_7960()
                        && !armData.holdingStack().method_31574(class_1802.field_8615)
                        && !isDrill && !isWeapon;
                if(shouldStore) {
                    int remainder = BackpackItem.storeItemStack(armData.holdingStack(), stack);

                    // Overflow is spawned one block above the wearer's position rather than lost.
                    if (remainder > 0) {
                        class_1799 toDrop = armData.holdingStack().method_7972();
                        toDrop.method_7939(remainder);

                        class_1542 itemEntity = new class_1542(world,
                                entity.method_23317(), entity.method_23318() + 1, entity.method_23321(),
                                toDrop);
                        world.method_8649(itemEntity);
                    }
                }

                // Tools stay in the arm's hand after retracting, which the redirect in
                // updateArmInstructions relies on; anything else has just been stored or dropped,
                // so the hand is cleared.
                class_1799 holdingAfterRetract = (isDrill || isWeapon) ? armData.holdingStack() : class_1799.field_8037;
                BackpackItem.setArmData(backpackArm, stack, armData
                        .withProgress(0.0f)
                        .withDirection(0)
                        .withHolding(holdingAfterRetract)
                        .withActionType(null)
                        .withActionState(new class_2487()));

                return;
            }
        }

        BackpackItem.setArmData(backpackArm, stack, armData.withProgress(newProgress));
    }

    /**
     * Builds the visible part of an arm path for a progress value: nothing below 0.01, the full
     * path from 0.99, and otherwise a fresh path aimed at the point that fraction of the way along
     * the full one. For example, a 40-point path at progress 0.5 targets point index 20.
     */
    public static List<BackpackArmPath> getPartialArmPath(class_1309 player, BackpackArm arm, class_243 extendedPos, float tickDelta, float progress){
        if(progress <= 0.01f){
            return new ArrayList<>();
        }

        List<BackpackArmPath> fullArmPath = getArmPath(player, arm, extendedPos, tickDelta);

        if(progress >= 0.99f){
            return fullArmPath;
        }

        // Rounding can reach the list size, so the index is capped at the last point.
        int index = Math.min(Math.round(progress * fullArmPath.size()), fullArmPath.size()-1);

        class_243 targetPos = fullArmPath.get(index).pos();

        // Rebuilding toward the intermediate point gives a path that ends near it rather than a
        // cut-off copy of the full path, so its curve can differ.
        return getArmPath(player, arm, targetPos, tickDelta);
    }

    /**
     * Grows a chain of points from the arm's start. The first 11 steps aim straight up, later
     * steps steer toward the target, and each step blends the previous direction with the wanted
     * one so the arm bends smoothly. It stops once within 0.2 of the target or after 1000 steps.
     */
    public static List<BackpackArmPath> getArmPath(class_1309 player, BackpackArm arm, class_243 extendedPos, float tickDelta){
        List<BackpackArmPath> backpackArmPath = new ArrayList<>();

        class_243 startPos = getBackpackArmStartPos(player, tickDelta, arm);
        float bodyYaw = getBodyYawForPlayer(player, tickDelta);

        class_243 currentPos = startPos;
        // The initial direction is up, tilted sideways per arm: left arms lean one way by 20 to 80
        // degrees and right arms the other way by the same angles; the result is then turned by
        // the body yaw.
        class_243 previousDelta = new class_243(0,ARM_STEP,0);

        if(arm == BackpackArm.TOP_LEFT) {
            previousDelta = previousDelta.method_31033((float)Math.toRadians(40));
        }
        else if(arm == BackpackArm.TOP_LEFT_UPPER) {
            previousDelta = previousDelta.method_31033((float)Math.toRadians(20));
        }
        else if(arm == BackpackArm.TOP_LEFT_LOWER) {
            previousDelta = previousDelta.method_31033((float)Math.toRadians(60));
        }
        else if(arm == BackpackArm.LEFT) {
            previousDelta = previousDelta.method_31033((float)Math.toRadians(80));
        }
        else if(arm == BackpackArm.TOP_RIGHT) {
            previousDelta = previousDelta.method_31033((float)Math.toRadians(-40));
        }
        else if(arm == BackpackArm.TOP_RIGHT_UPPER) {
            previousDelta = previousDelta.method_31033((float)Math.toRadians(-20));
        }
        else if(arm == BackpackArm.TOP_RIGHT_LOWER) {
            previousDelta = previousDelta.method_31033((float)Math.toRadians(-60));
        }
        else if(arm == BackpackArm.RIGHT) {
            previousDelta = previousDelta.method_31033((float)Math.toRadians(-80));
        }
        previousDelta = previousDelta.method_1024((float)Math.toRadians(-bodyYaw));

        for(int i=0; i<1000; i++){
            class_243 delta = new class_243(0, ARM_STEP, 0);

            // Steps 0 through 10 keep aiming upward, so every arm rises off the back before it
            // turns toward its target.
            if(i > 10) {
                // After that, the wanted step points from the current point toward the target,
                // scaled to ARM_STEP.
                delta = extendedPos.method_1020(currentPos).method_1029().method_1021(ARM_STEP);
            }

            delta = getDeltaTowardsDirection(previousDelta, delta);
            currentPos = currentPos.method_1019(delta);
            previousDelta = delta;

            backpackArmPath.add(new BackpackArmPath(currentPos, delta));

            // Distance is measured from the point just added, so that point is included even when
            // it ends the path.
            if(currentPos.method_1022(extendedPos) <= 0.2f) {
                break;
            }
        }

        return backpackArmPath;
    }

    /**
     * Weights the previous step by 0.945 and the wanted one by 0.055, so direction changes only
     * gradually. For example, previous (0, 0.06, 0) and wanted (0.06, 0, 0) give about (0.0033,
     * 0.0567, 0), so step length is not fixed at ARM_STEP.
     */
    private static class_243 getDeltaTowardsDirection(class_243 previousDelta, class_243 targetDelta) {
        float balance = 1 - 0.055f;

        return new class_243(
                previousDelta.field_1352 * balance + targetDelta.field_1352 * (1 - balance),
                previousDelta.field_1351 * balance + targetDelta.field_1351 * (1 - balance),
                previousDelta.field_1350 * balance + targetDelta.field_1350 * (1 - balance)
        );
    }

    /**
     * Places the arm root on the wearer's back: turned by body yaw, 0.25 to the side with left
     * arms positive, and at a height and backward offset chosen by pose.
     */
    private static class_243 getBackpackArmStartPos(class_1309 player, float tickDelta, BackpackArm arm) {
        Quaternionf bodyRot = new Quaternionf();
        bodyRot = bodyRot.mul(class_7833.field_40716
                .rotationDegrees(-getBodyYawForPlayer(player, tickDelta)));

        float sidewaysAmt = 0;

        // The four left-side arms sit at +0.25 on the local x axis, and the rest at -0.25.
        if(arm == BackpackArm.TOP_LEFT || arm == BackpackArm.TOP_LEFT_UPPER || arm == BackpackArm.TOP_LEFT_LOWER || arm == BackpackArm.LEFT) {
            sidewaysAmt = 0.25f;
        }
        else{
            sidewaysAmt = -0.25f;
        }

        // Offset for the local player when viewed in first person; the loader's helper gives 0
        // for everyone else and on a server.
        float firstPersonBackOffset = PLATFORM.getFirstPersonBackOffset(player);

        if(player.method_5681() || player.method_6128() || player.method_20448()) {
            // Rotate the arm with the tilted body while swimming, gliding or riptiding
            float pitch = class_3532.method_16439(tickDelta, player.field_6004, player.method_36455());
            float bodyTilt = 90 + pitch;
            bodyRot = bodyRot.mul(class_7833.field_40714.rotationDegrees(bodyTilt));

            return getInDirection(getPosForPlayer(player, tickDelta).method_1031(0,0.3f,0), bodyRot, new Vector3f(sidewaysAmt,0,-0.25f + firstPersonBackOffset));
        }
        else if(player.method_5715()){
            // Sneaking tilts the root 25 degrees about the x axis, lowers it to 0.8 and moves it
            // 0.35 back instead of 0.25.
            bodyRot = bodyRot.mul(class_7833.field_40714.rotationDegrees(25));

            return getInDirection(getPosForPlayer(player, tickDelta).method_1031(0,0.8f,0), bodyRot, new Vector3f(sidewaysAmt,0, -0.35f + firstPersonBackOffset));
        }
        else{
            // Standing pose: 1.2 above the position and 0.25 behind it, with no tilt.
            return getInDirection(getPosForPlayer(player, tickDelta).method_1031(0,1.2f,0), bodyRot, new Vector3f(sidewaysAmt,0, -0.25f + firstPersonBackOffset));
        }
    }

    /**
     * Rotates the offset by the quaternion and adds it to the position; JOML's rotate changes the
     * given vector in place, so callers pass a fresh vector.
     */
    private static class_243 getInDirection(class_243 currentPosition, Quaternionf currentRotation, Vector3f currentDirection) {
        currentDirection = currentDirection.rotate(currentRotation);

        return currentPosition.method_1019(new class_243(currentDirection.x, currentDirection.y, currentDirection.z));
    }

    private static float getBodyYawForPlayer(class_1309 player, float tickDelta) {
        // A tick fraction of exactly 1.0 uses the current body yaw without interpolating.
        if(tickDelta == 1.0f){
            return player.field_6283;
        }

        // Otherwise interpolates from the previous tick's body yaw to the current one.
        return class_3532.method_16439(tickDelta, player.field_6220, player.field_6283);
    }

    private static class_243 getPosForPlayer(class_1309 player, float tickDelta) {
        if(tickDelta == 1.0f){
            return player.method_19538();
        }

        // Interpolates each coordinate between the previous-tick and current position; the values
        // pass through float, so the result carries float precision.
        return new class_243(
                class_3532.method_16439(tickDelta, (float)player.field_6014, (float)player.method_19538().field_1352),
                class_3532.method_16439(tickDelta, (float)player.field_6036, (float)player.method_19538().field_1351),
                class_3532.method_16439(tickDelta, (float)player.field_5969, (float)player.method_19538().field_1350)
            );
    }

    /**
     * Returns the point nearest the given one, taking the first of any equal distances because the
     * comparison is strict; an empty path returns null.
     */
    private static BackpackArmPath getClosestPointOnArmPath(List<BackpackArmPath> armPath, class_243 point) {
        BackpackArmPath closestPoint = null;
        double closestDistance = Double.MAX_VALUE;

        for(BackpackArmPath path : armPath) {
            double distance = path.pos().method_1022(point);
            if(distance < closestDistance) {
                closestPoint = path;
                closestDistance = distance;
            }
        }

        return closestPoint;
    }

    /**
     * Casts a ray from the eyes to the block centre and counts the block as visible only when the
     * ray's hit position equals it, so a block in between blocks sight.
     */
    public static boolean lineOfSightToBlock(class_2338 pos, class_1309 player) {
        class_3965 hitRes = player.method_37908().method_17742(new class_3959(
                player.method_33571(),
                pos.method_46558(),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                player
        ));

        return FTechEquipment.blockPosesEqual(hitRes.method_17777(), pos);
    }

    /**
     * Looking more than 45 degrees up or down gives up or down; otherwise the horizontal facing is
     * used.
     */
    private static class_2350 getVerticalFacing(class_1309 player) {
        float pitch = player.method_36455();
        if (pitch < -45.0F) {
            return class_2350.field_11036;
        } else if (pitch > 45.0F) {
            return class_2350.field_11033;
        } else {
            return player.method_5735();
        }
    }

    /**
     * Expands one position into a grid on the plane facing the wearer; the result includes
     * startingPos itself, and is empty when there is no backpack, no block-operations upgrade, or
     * replication is disabled.
     */
    public static List<class_2338> getReplicateBlocks(class_2338 startingPos, class_1309 player) {
        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(player);
        if(backpack != null && BackpackItem.hasUpgrade(backpack, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get())) {

            BackpackBuildInstructionsReplicateParamsComponent replicateParams = getReplicateParams(player);
            if(!replicateParams.enabled()) {
                return new ArrayList<>();
            }


            class_2350 verticalFacing = getVerticalFacing(player);

            // The grid's up axis depends on gaze: looking up, it is opposite the horizontal
            // facing; looking down, it equals the facing; otherwise it is world up. For example,
            // facing north while looking up gives south.
            class_2350 upDirection;
            if(verticalFacing == class_2350.field_11036) {
                if(player.method_5735() == class_2350.field_11043) {
                    upDirection = class_2350.field_11035;
                }
                else if(player.method_5735() == class_2350.field_11035) {
                    upDirection = class_2350.field_11043;
                }
                else if(player.method_5735() == class_2350.field_11034) {
                    upDirection = class_2350.field_11039;
                }
                else {
                    upDirection = class_2350.field_11034;
                }
            }
            else if(verticalFacing == class_2350.field_11033) {
                if(player.method_5735() == class_2350.field_11043) {
                    upDirection = class_2350.field_11043;
                }
                else if(player.method_5735() == class_2350.field_11035) {
                    upDirection = class_2350.field_11035;
                }
                else if(player.method_5735() == class_2350.field_11034) {
                    upDirection = class_2350.field_11034;
                }
                else {
                    upDirection = class_2350.field_11039;
                }
            }
            else {
                upDirection = class_2350.field_11036;
            }


            // Right is the facing turned one step clockwise seen from above: north to east, south
            // to west, east to south, and west to north.
            class_2350 rightDirection;
            if(player.method_5735() == class_2350.field_11043) {
                rightDirection = class_2350.field_11034;
            } else if(player.method_5735() == class_2350.field_11035) {
                rightDirection = class_2350.field_11039;
            } else if(player.method_5735() == class_2350.field_11034) {
                rightDirection = class_2350.field_11035;
            } else {
                rightDirection = class_2350.field_11043;
            }

            List<class_2338> replicateBlocks = new ArrayList<>();

            // Offsets run from -extendLeft to extendRight and from -extendDown to extendUp with
            // both ends included, giving (left + right + 1) times (down + up + 1) positions. For
            // example, left 1, right 1, down 0 and up 1 give 3 times 2 = 6.
            for(int leftRightAmt = -replicateParams.extendLeft(); leftRightAmt <= replicateParams.extendRight(); leftRightAmt++){
                for(int upDownAmt = -replicateParams.extendDown(); upDownAmt <= replicateParams.extendUp(); upDownAmt++){
                    replicateBlocks.add(startingPos
                            .method_10081(rightDirection.method_10163().method_35862(leftRightAmt))
                            .method_10081(upDirection.method_10163().method_35862(upDownAmt)));

                }
            }

            return replicateBlocks;
        }
        else {
            return new ArrayList<>();
        }
    }
}
