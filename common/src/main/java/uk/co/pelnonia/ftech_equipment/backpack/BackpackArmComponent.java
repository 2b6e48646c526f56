/*
 * Holds the state of one backpack arm as an immutable record: where it reaches, how far it has
 * moved, its direction, the stack it holds, and an action named by a resource location with a tag
 * of action data. Each with-method and startRetracting return a changed copy, so callers must keep
 * the returned value. Older data stored mining and pickup numbers as plain ints. The int
 * constructors and the legacy branch of fromNbt turn them into an action type and state through
 * determineActionType and createActionState, and toNbt still writes those ints beside the new
 * fields.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;

public record BackpackArmComponent(
    Vec3 extendedPos,
    float progress,
    int direction,
    ItemStack holdingStack,
    @Nullable ResourceLocation actionType,
    CompoundTag actionState
) {
    /**
     * Action names that isActionType compares against the path of actionType; determineActionType
     * builds them under the f_tech_equipment namespace.
     */
    public static final String ACTION_MINING = "mining";
    public static final String ACTION_PLACING = "placing";
    public static final String ACTION_PICKUP = "pickup";
    public static final String ACTION_ENTITY_THROW = "entity_throw";

    /**
     * Keys inside actionState. The same strings name the legacy top-level ints that toNbt writes
     * and fromNbt reads.
     */
    private static final String KEY_MINING_PROGRESS = "miningProgress";
    private static final String KEY_MINING_TOTAL_TICKS = "miningTotalTicks";
    private static final String KEY_PICKUP_TARGET_ENTITY_ID = "pickupTargetEntityId";

    /**
     * Starts with no action and an empty action state, whatever the other arguments are.
     */
    public BackpackArmComponent(Vec3 extendedPos, float progress, int direction, ItemStack holdingStack) {
        this(extendedPos, progress, direction, holdingStack, null, new CompoundTag());
    }

    /**
     * Passes -1 as the pickup target, which every reader here treats as no target.
     */
    public BackpackArmComponent(Vec3 extendedPos, float progress, int direction, ItemStack holdingStack, int miningProgress, int miningTotalTicks) {
        this(extendedPos, progress, direction, holdingStack, miningProgress, miningTotalTicks, -1);
    }

    /**
     * Derives the action from the legacy ints. For example, direction 1, miningTotalTicks 40,
     * miningProgress 10 and no target give the mining action with a state holding both mining
     * numbers.
     */
    public BackpackArmComponent(Vec3 extendedPos, float progress, int direction, ItemStack holdingStack, int miningProgress, int miningTotalTicks, int pickupTargetEntityId) {
        this(extendedPos, progress, direction, holdingStack,
                determineActionType(miningTotalTicks, pickupTargetEntityId, holdingStack, direction),
                createActionState(miningProgress, miningTotalTicks, pickupTargetEntityId));
    }

    public BackpackArmComponent withExtendedPos(Vec3 pos) {
        return new BackpackArmComponent(pos, progress, direction, holdingStack, actionType, actionState);
    }

    public BackpackArmComponent withProgress(float newProgress) {
        return new BackpackArmComponent(extendedPos, newProgress, direction, holdingStack, actionType, actionState);
    }

    public BackpackArmComponent withDirection(int newDirection) {
        return new BackpackArmComponent(extendedPos, progress, newDirection, holdingStack, actionType, actionState);
    }

    public BackpackArmComponent withHolding(ItemStack stack) {
        return new BackpackArmComponent(extendedPos, progress, direction, stack, actionType, actionState);
    }

    public BackpackArmComponent withActionType(@Nullable ResourceLocation type) {
        return new BackpackArmComponent(extendedPos, progress, direction, holdingStack, type, actionState);
    }

    public BackpackArmComponent withActionState(CompoundTag state) {
        return new BackpackArmComponent(extendedPos, progress, direction, holdingStack, actionType, state);
    }

    /**
     * Keeps position, progress, held stack and action; only direction becomes 0.
     */
    public BackpackArmComponent startRetracting() {
        return new BackpackArmComponent(extendedPos, progress, 0, holdingStack, actionType, actionState);
    }

    /**
     * Ignores this instance's values and returns the same state as getDefault.
     */
    public BackpackArmComponent idle() {
        return new BackpackArmComponent(Vec3.f_82478_, 0f, 0, ItemStack.f_41583_, null, new CompoundTag());
    }

    /**
     * Lets progress up to 0.01 count as at rest, so a float that stops just above zero still reads
     * as idle. An arm with any action type is never idle.
     */
    public boolean isIdle() {
        return actionType == null && progress <= 0.01f;
    }

    /**
     * Matches on the path alone, so a type with path mining counts as mining whatever its
     * namespace.
     */
    public boolean isActionType(String actionName) {
        return actionType != null && actionType.m_135815_().equals(actionName);
    }

    @Deprecated
    public boolean isPickupTask() {
        // Also true when the state holds a target id of 0 or more, even if the action type is
        // something else.
        return isActionType(ACTION_PICKUP) || pickupTargetEntityId() >= 0;
    }

    @Deprecated
    public int miningProgress() {
        // Missing keys read as 0 for both mining numbers and as -1 for the pickup target, matching
        // what createActionState leaves out.
        return actionState.m_128441_(KEY_MINING_PROGRESS) ? actionState.m_128451_(KEY_MINING_PROGRESS) : 0;
    }

    @Deprecated
    public int miningTotalTicks() {
        return actionState.m_128441_(KEY_MINING_TOTAL_TICKS) ? actionState.m_128451_(KEY_MINING_TOTAL_TICKS) : 0;
    }

    @Deprecated
    public int pickupTargetEntityId() {
        return actionState.m_128441_(KEY_PICKUP_TARGET_ENTITY_ID) ? actionState.m_128451_(KEY_PICKUP_TARGET_ENTITY_ID) : -1;
    }

    /**
     * The legacy ints come from the deprecated getters, so an arm whose state lacks them writes 0,
     * 0 and -1.
     */
    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128347_("extendedPosX", extendedPos.f_82479_);
        nbt.m_128347_("extendedPosY", extendedPos.f_82480_);
        nbt.m_128347_("extendedPosZ", extendedPos.f_82481_);
        nbt.m_128350_("progress", progress);
        nbt.m_128405_("direction", direction);
        nbt.m_128365_("holdingStack", holdingStack.m_41739_(new CompoundTag()));
        if (actionType != null) {
            nbt.m_128359_("actionType", actionType.toString());
        }
        // actionState is written even when empty: with or without actionType it marks the new format.
        nbt.m_128365_("actionState", actionState.m_6426_());
        // Legacy fields for backwards compatibility
        nbt.m_128405_("miningProgress", miningProgress());
        nbt.m_128405_("miningTotalTicks", miningTotalTicks());
        nbt.m_128405_("pickupTargetEntityId", pickupTargetEntityId());
        return nbt;
    }

    public static BackpackArmComponent fromNbt(CompoundTag nbt) {
        Vec3 extendedPos = new Vec3(nbt.m_128459_("extendedPosX"), nbt.m_128459_("extendedPosY"), nbt.m_128459_("extendedPosZ"));
        float progress = nbt.m_128457_("progress");
        int direction = nbt.m_128451_("direction");
        ItemStack holdingStack = ItemStack.m_41712_(nbt.m_128469_("holdingStack"));

        // When actionType or actionState is present the new format wins, and the legacy fields are
        // ignored even though toNbt always writes them.
        if (nbt.m_128441_("actionType") || nbt.m_128441_("actionState")) {
            ResourceLocation actionType = nbt.m_128441_("actionType") ? ResourceLocation.m_135820_(nbt.m_128461_("actionType")) : null;
            CompoundTag actionState = nbt.m_128441_("actionState") ? nbt.m_128469_("actionState").m_6426_() : new CompoundTag();
            return new BackpackArmComponent(extendedPos, progress, direction, holdingStack, actionType, actionState);
        }

        int miningProgress = nbt.m_128451_(KEY_MINING_PROGRESS);
        int miningTotalTicks = nbt.m_128451_(KEY_MINING_TOTAL_TICKS);
        // A missing target must default to -1 because a missing int reads as 0. That 0 would be
        // taken as a real target id and make the arm a pickup.
        int pickupTargetEntityId = nbt.m_128441_(KEY_PICKUP_TARGET_ENTITY_ID) ? nbt.m_128451_(KEY_PICKUP_TARGET_ENTITY_ID) : -1;
        ResourceLocation actionType = determineActionType(miningTotalTicks, pickupTargetEntityId, holdingStack, direction);
        CompoundTag actionState = createActionState(miningProgress, miningTotalTicks, pickupTargetEntityId);
        return new BackpackArmComponent(extendedPos, progress, direction, holdingStack, actionType, actionState);
    }

    public static BackpackArmComponent getDefault() {
        return new BackpackArmComponent(Vec3.f_82478_, 0f, 0, ItemStack.f_41583_, null, new CompoundTag());
    }

    @Nullable
    private static ResourceLocation determineActionType(int miningTotalTicks, int pickupTargetEntityId, ItemStack holdingStack, int direction) {
        // A resting arm with no mining ticks and no target has no action, even if it holds a drill
        // or a block.
        if (direction == 0 && miningTotalTicks == 0 && pickupTargetEntityId < 0) return null;

        // Pickup is checked first, so a target id wins over mining ticks or a held drill.
        if (pickupTargetEntityId >= 0) {
            return new ResourceLocation("f_tech_equipment", ACTION_PICKUP);
        }

        // A robotic drill in hand marks mining even when no mining ticks are recorded, for example
        // direction -1 with a drill and 0 ticks.
        if (miningTotalTicks > 0 || FTechEquipment.isRoboticDrill(holdingStack)) {
            return new ResourceLocation("f_tech_equipment", ACTION_MINING);
        }

        // Placing needs a non-empty stack and direction 1. Any other direction with an ordinary
        // stack, such as -1, falls through to null.
        if (!holdingStack.m_41619_() && direction == 1) {
            return new ResourceLocation("f_tech_equipment", ACTION_PLACING);
        }

        return null;
    }

    /**
     * Stores only positive mining numbers and non-negative target ids. So 0 progress is left out,
     * and the getters read it back as 0.
     */
    private static CompoundTag createActionState(int miningProgress, int miningTotalTicks, int pickupTargetEntityId) {
        CompoundTag state = new CompoundTag();
        if (miningProgress > 0) {
            state.m_128405_(KEY_MINING_PROGRESS, miningProgress);
        }
        if (miningTotalTicks > 0) {
            state.m_128405_(KEY_MINING_TOTAL_TICKS, miningTotalTicks);
        }
        if (pickupTargetEntityId >= 0) {
            state.m_128405_(KEY_PICKUP_TARGET_ENTITY_ID, pickupTargetEntityId);
        }
        return state;
    }

    /**
     * Declared by hand to mark the component accessor as nullable.
     */
    @Nullable
    public ResourceLocation actionType() {
        return actionType;
    }
}
