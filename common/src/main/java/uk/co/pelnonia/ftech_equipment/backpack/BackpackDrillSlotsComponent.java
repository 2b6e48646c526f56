/*
 * Holds one item stack for each of the eight BackpackArm positions as an immutable record, and
 * converts them to and from a compound tag. Each arm is saved under a key equal to its record
 * component name, so toNbt and fromNbt must keep the same eight keys. setDrillForArm never changes
 * this instance; it returns a copy with one slot replaced, so callers must keep the returned
 * value. getDrillForArm and setDrillForArm together map each BackpackArm constant to exactly one
 * component.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public record BackpackDrillSlotsComponent(
    ItemStack topLeft,
    ItemStack topLeftUpper,
    ItemStack topLeftLower,
    ItemStack left,
    ItemStack topRight,
    ItemStack topRightUpper,
    ItemStack topRightLower,
    ItemStack right
) {
    /**
     * Shared starting value that puts ItemStack.f_41583_ in all eight slots.
     */
    public static final BackpackDrillSlotsComponent EMPTY = new BackpackDrillSlotsComponent(
        ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
        ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_
    );

    /**
     * Each stack writes into its own fresh compound tag, which becomes a nested entry. An arm
     * added to the record needs a matching line here and in fromNbt, or its stack is lost on save.
     */
    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128365_("topLeft", topLeft.m_41739_(new CompoundTag()));
        nbt.m_128365_("topLeftUpper", topLeftUpper.m_41739_(new CompoundTag()));
        nbt.m_128365_("topLeftLower", topLeftLower.m_41739_(new CompoundTag()));
        nbt.m_128365_("left", left.m_41739_(new CompoundTag()));
        nbt.m_128365_("topRight", topRight.m_41739_(new CompoundTag()));
        nbt.m_128365_("topRightUpper", topRightUpper.m_41739_(new CompoundTag()));
        nbt.m_128365_("topRightLower", topRightLower.m_41739_(new CompoundTag()));
        nbt.m_128365_("right", right.m_41739_(new CompoundTag()));
        return nbt;
    }

    /**
     * The constructor is positional, so the argument order must follow the record components.
     * Swapping two lines would silently move drills between arms on every load.
     */
    public static BackpackDrillSlotsComponent fromNbt(CompoundTag nbt) {
        return new BackpackDrillSlotsComponent(
            ItemStack.m_41712_(nbt.m_128469_("topLeft")),
            ItemStack.m_41712_(nbt.m_128469_("topLeftUpper")),
            ItemStack.m_41712_(nbt.m_128469_("topLeftLower")),
            ItemStack.m_41712_(nbt.m_128469_("left")),
            ItemStack.m_41712_(nbt.m_128469_("topRight")),
            ItemStack.m_41712_(nbt.m_128469_("topRightUpper")),
            ItemStack.m_41712_(nbt.m_128469_("topRightLower")),
            ItemStack.m_41712_(nbt.m_128469_("right"))
        );
    }

    /**
     * The switch has no default branch, so adding a BackpackArm constant stops compilation until
     * it is mapped here and in setDrillForArm.
     */
    public ItemStack getDrillForArm(BackpackArm arm) {
        return switch (arm) {
            case TOP_LEFT -> topLeft;
            case TOP_LEFT_UPPER -> topLeftUpper;
            case TOP_LEFT_LOWER -> topLeftLower;
            case LEFT -> left;
            case TOP_RIGHT -> topRight;
            case TOP_RIGHT_UPPER -> topRightUpper;
            case TOP_RIGHT_LOWER -> topRightLower;
            case RIGHT -> right;
        };
    }

    /**
     * Builds a new record that differs from this one in a single position. For example,
     * setDrillForArm(LEFT, d) passes d as the fourth argument and copies the other seven stacks
     * unchanged.
     */
    public BackpackDrillSlotsComponent setDrillForArm(BackpackArm arm, ItemStack drill) {
        return switch (arm) {
            case TOP_LEFT -> new BackpackDrillSlotsComponent(
                drill, topLeftUpper, topLeftLower, left,
                topRight, topRightUpper, topRightLower, right
            );
            case TOP_LEFT_UPPER -> new BackpackDrillSlotsComponent(
                topLeft, drill, topLeftLower, left,
                topRight, topRightUpper, topRightLower, right
            );
            case TOP_LEFT_LOWER -> new BackpackDrillSlotsComponent(
                topLeft, topLeftUpper, drill, left,
                topRight, topRightUpper, topRightLower, right
            );
            case LEFT -> new BackpackDrillSlotsComponent(
                topLeft, topLeftUpper, topLeftLower, drill,
                topRight, topRightUpper, topRightLower, right
            );
            case TOP_RIGHT -> new BackpackDrillSlotsComponent(
                topLeft, topLeftUpper, topLeftLower, left,
                drill, topRightUpper, topRightLower, right
            );
            case TOP_RIGHT_UPPER -> new BackpackDrillSlotsComponent(
                topLeft, topLeftUpper, topLeftLower, left,
                topRight, drill, topRightLower, right
            );
            case TOP_RIGHT_LOWER -> new BackpackDrillSlotsComponent(
                topLeft, topLeftUpper, topLeftLower, left,
                topRight, topRightUpper, drill, right
            );
            case RIGHT -> new BackpackDrillSlotsComponent(
                topLeft, topLeftUpper, topLeftLower, left,
                topRight, topRightUpper, topRightLower, drill
            );
        };
    }

    /**
     * Lists the stacks in component order, topLeft first and right last; List.of gives a list that
     * rejects modification and null elements.
     */
    public List<ItemStack> asList() {
        return List.of(topLeft, topLeftUpper, topLeftLower, left, topRight, topRightUpper, topRightLower, right);
    }

    /**
     * True as soon as any one of the eight stacks fails its m_41619_ check; false only when all
     * eight pass it.
     */
    public boolean hasAnyDrills() {
        return !topLeft.m_41619_() || !topLeftUpper.m_41619_() || !topLeftLower.m_41619_() || !left.m_41619_()
            || !topRight.m_41619_() || !topRightUpper.m_41619_() || !topRightLower.m_41619_() || !right.m_41619_();
    }
}
