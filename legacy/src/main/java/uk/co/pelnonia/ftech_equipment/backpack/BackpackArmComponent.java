package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;

/**
 * Record representing a single arm of the backpack.
 * Arms is a generic system with an actionType identifier that specifies what the arm is doing.
 *
 * actionType identifier paths (in the mod's namespace):
 * - "mining" = mining a block
 * - "pickup" = picking up an item entity
 * - "placing" = placing a block
 * - null = idle/retracting
 *
 * The actionState NBT compound contains action-specific data (e.g., miningProgress, miningTotalTicks for mining).
 */
public record BackpackArmComponent(
    class_243 extendedPos,
    float progress,
    int direction,
    class_1799 holdingStack,
    @Nullable class_2960 actionType,
    class_2487 actionState
) {
    // Constants for actionType identifier paths
    public static final String ACTION_MINING = "mining";
    /**
     * These are matched against the identifier path only (see isActionType), so any namespace
     * counts.
     */
    public static final String ACTION_PLACING = "placing";
    public static final String ACTION_PICKUP = "pickup";

    // NBT keys for legacy values stored in actionState
    private static final String KEY_MINING_PROGRESS = "miningProgress";
    private static final String KEY_MINING_TOTAL_TICKS = "miningTotalTicks";
    private static final String KEY_PICKUP_TARGET_ENTITY_ID = "pickupTargetEntityId";

    /**
     * Legacy constructor that preserves old API - starts with no action and an empty action state
     */
    public BackpackArmComponent(
        class_243 extendedPos,
        float progress,
        int direction,
        class_1799 holdingStack
    ) {
        // A null action with empty state makes isIdle depend only on progress.
        this(extendedPos, progress, direction, holdingStack, null, new class_2487());
    }

    /**
     * Legacy constructor that preserves old API without a pickup target
     */
    public BackpackArmComponent(
        class_243 extendedPos,
        float progress,
        int direction,
        class_1799 holdingStack,
        int miningProgress,
        int miningTotalTicks
    ) {
        // -1 means no pickup target. createActionState stores no key for it, and
        // pickupTargetEntityId() returns -1 when the key is absent.
        this(extendedPos, progress, direction, holdingStack, miningProgress, miningTotalTicks, -1);
    }

    /**
     * Legacy constructor that preserves old API but creates proper action state
     */
    public BackpackArmComponent(
        class_243 extendedPos,
        float progress,
        int direction,
        class_1799 holdingStack,
        int miningProgress,
        int miningTotalTicks,
        int pickupTargetEntityId
    ) {
        // The action type is inferred from the legacy fields, following the priority order in
        // determineActionType.
        this(extendedPos, progress, direction, holdingStack,
             determineActionType(miningTotalTicks, pickupTargetEntityId, holdingStack, direction),
             createActionState(miningProgress, miningTotalTicks, pickupTargetEntityId));
    }

    /**
     * Update the extended position (used during animation)
     */
    public BackpackArmComponent withExtendedPos(class_243 pos) {
        return new BackpackArmComponent(pos, progress, direction, holdingStack, actionType, actionState);
    }

    /**
     * Update the progress (0 = retracted, 1 = fully extended)
     */
    public BackpackArmComponent withProgress(float newProgress) {
        return new BackpackArmComponent(extendedPos, newProgress, direction, holdingStack, actionType, actionState);
    }

    /**
     * Update direction (0 = retracting, 1 = extending)
     */
    public BackpackArmComponent withDirection(int newDirection) {
        return new BackpackArmComponent(extendedPos, progress, newDirection, holdingStack, actionType, actionState);
    }

    /**
     * Update holding stack
     */
    public BackpackArmComponent withHolding(class_1799 stack) {
        return new BackpackArmComponent(extendedPos, progress, direction, stack, actionType, actionState);
    }

    /**
     * Update action type
     */
    public BackpackArmComponent withActionType(@Nullable class_2960 type) {
        return new BackpackArmComponent(extendedPos, progress, direction, holdingStack, type, actionState);
    }

    /**
     * Update action state
     */
    public BackpackArmComponent withActionState(class_2487 state) {
        return new BackpackArmComponent(extendedPos, progress, direction, holdingStack, actionType, state);
    }

    /**
     * Start retracting (preserves other fields)
     */
    public BackpackArmComponent startRetracting() {
        // Only the direction changes. actionType is kept, so isIdle stays false until the type is
        // cleared, for example by idle().
        return new BackpackArmComponent(extendedPos, progress, 0, holdingStack, actionType, actionState);
    }

    /**
     * Reset to idle state
     */
    public BackpackArmComponent idle() {
        // Ignores every field of this arm. The result matches getDefault().
        return new BackpackArmComponent(
            class_243.field_1353,
            0,
            0,
            class_1799.field_8037,
            null,
            new class_2487()
        );
    }

    /**
     * Check if this arm is idle
     */
    public boolean isIdle() {
        // The 0.01 tolerance lets a nearly retracted arm count as idle despite float rounding.
        return actionType == null && progress <= 0.01f;
    }

    /**
     * Check if this arm is doing a specific action type
     */
    public boolean isActionType(String actionName) {
        return actionType != null && actionType.method_12832().equals(actionName);
    }

    /**
     * Check if this is a pickup task (collecting items in world)
     * DEPRECATED: Use isActionType(ACTION_PICKUP) instead
     */
    @Deprecated
    public boolean isPickupTask() {
        // Also true for a state that only carries a pickup target key, whatever its action type.
        return isActionType(ACTION_PICKUP) || pickupTargetEntityId() >= 0;
    }

    /**
     * Get mining progress from actionState
     */
    @Deprecated
    public int miningProgress() {
        // A missing key reads as 0 here, but as -1 for the pickup target.
        return actionState.method_10545(KEY_MINING_PROGRESS) ? actionState.method_10550(KEY_MINING_PROGRESS) : 0;
    }

    /**
     * Get mining total ticks from actionState
     */
    @Deprecated
    public int miningTotalTicks() {
        return actionState.method_10545(KEY_MINING_TOTAL_TICKS) ? actionState.method_10550(KEY_MINING_TOTAL_TICKS) : 0;
    }

    /**
     * Get pickup target entity ID from actionState
     */
    @Deprecated
    public int pickupTargetEntityId() {
        return actionState.method_10545(KEY_PICKUP_TARGET_ENTITY_ID) ? actionState.method_10550(KEY_PICKUP_TARGET_ENTITY_ID) : -1;
    }

    /**
     * Serialize to NBT for persistence
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10549("extendedPosX", extendedPos.field_1352);
        nbt.method_10549("extendedPosY", extendedPos.field_1351);
        nbt.method_10549("extendedPosZ", extendedPos.field_1350);
        nbt.method_10548("progress", progress);
        nbt.method_10569("direction", direction);
        nbt.method_10566("holdingStack", holdingStack.method_7953(new class_2487()));
        if (actionType != null) {
            // Written as the full namespace:path string. fromNbt uses this key's or actionState's
            // presence to pick the format.
            nbt.method_10582("actionType", actionType.toString());
        }
        // Write action state, even when empty: with or without actionType it marks the new format
        nbt.method_10566("actionState", actionState.method_10553());
        // Write old format for backward compatibility (reading old saves)
        nbt.method_10569("miningProgress", miningProgress());
        nbt.method_10569("miningTotalTicks", miningTotalTicks());
        nbt.method_10569("pickupTargetEntityId", pickupTargetEntityId());
        return nbt;
    }

    /**
     * Deserialize from NBT
     */
    public static BackpackArmComponent fromNbt(class_2487 nbt) {
        class_243 extendedPos = new class_243(
            nbt.method_10574("extendedPosX"),
            nbt.method_10574("extendedPosY"),
            nbt.method_10574("extendedPosZ")
        );
        float progress = nbt.method_10583("progress");
        int direction = nbt.method_10550("direction");
        class_1799 holdingStack = class_1799.method_7915(nbt.method_10562("holdingStack"));

        // Check if we have the new format (actionType or actionState)
        if (nbt.method_10545("actionType") || nbt.method_10545("actionState")) {
            class_2960 actionType = nbt.method_10545("actionType") ? class_2960.method_12829(nbt.method_10558("actionType")) : null;
            class_2487 actionState = nbt.method_10545("actionState") ? nbt.method_10562("actionState").method_10553() : new class_2487();
            return new BackpackArmComponent(extendedPos, progress, direction, holdingStack, actionType, actionState);
        }

        // Old format: convert to new format
        int miningProgress = nbt.method_10550("miningProgress");
        int miningTotalTicks = nbt.method_10550("miningTotalTicks");
        // A missing pickup key maps to -1 so it cannot be mistaken for entity id 0.
        int pickupTargetEntityId = nbt.method_10545("pickupTargetEntityId") ? nbt.method_10550("pickupTargetEntityId") : -1;

        class_2960 actionType = determineActionType(miningTotalTicks, pickupTargetEntityId, holdingStack, direction);
        class_2487 actionState = createActionState(miningProgress, miningTotalTicks, pickupTargetEntityId);

        return new BackpackArmComponent(extendedPos, progress, direction, holdingStack, actionType, actionState);
    }

    /**
     * Get default value for persistent state
     */
    public static BackpackArmComponent getDefault() {
        return new BackpackArmComponent(
            class_243.field_1353,
            0,
            0,
            class_1799.field_8037,
            null,
            new class_2487()
        );
    }

    /**
     * Helper to determine action type from old fields
     */
    @Nullable
    private static class_2960 determineActionType(int miningTotalTicks, int pickupTargetEntityId, class_1799 holdingStack, int direction) {
        // Order matters. A pickup target wins over mining ticks. Holding a RoboticDrillItem means
        // mining even with zero ticks. Placing needs a stack and direction 1 (extending).
        if (direction == 0 && miningTotalTicks == 0 && pickupTargetEntityId < 0) {
            return null; // Idle or retracting
        }
        // Pickup tasks always have targetEntityId set
        if (pickupTargetEntityId >= 0) {
            return new class_2960(F_Tech_Equipment.MOD_ID, ACTION_PICKUP);
        }
        if (miningTotalTicks > 0 || holdingStack.method_7909() instanceof RoboticDrillItem) {
            return new class_2960(F_Tech_Equipment.MOD_ID, ACTION_MINING);
        }
        if (!holdingStack.method_7960() && direction == 1) {
            return new class_2960(F_Tech_Equipment.MOD_ID, ACTION_PLACING);
        }
        return null;
    }

    /**
     * Helper to create action state from old fields
     */
    private static class_2487 createActionState(int miningProgress, int miningTotalTicks, int pickupTargetEntityId) {
        class_2487 state = new class_2487();
        // Only positive mining values and non-negative target ids are stored. Zero values are left
        // out and read back through the getter defaults.
        if (miningProgress > 0) {
            state.method_10569(KEY_MINING_PROGRESS, miningProgress);
        }
        if (miningTotalTicks > 0) {
            state.method_10569(KEY_MINING_TOTAL_TICKS, miningTotalTicks);
        }
        if (pickupTargetEntityId >= 0) {
            state.method_10569(KEY_PICKUP_TARGET_ENTITY_ID, pickupTargetEntityId);
        }
        return state;
    }

    /**
     * Get the action type identifier
     */
    @Nullable
    public class_2960 actionType() {
        return actionType;
    }
}
