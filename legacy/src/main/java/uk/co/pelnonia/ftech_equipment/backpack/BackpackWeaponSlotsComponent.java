/*
 * Holds the item stacks mounted on eight named backpack arm slots as an immutable record, one
 * component per BackpackArm constant. getWeaponForArm reads one slot and setWeaponForArm returns a
 * new record with only that slot replaced, so callers must keep the returned value. toNbt and
 * fromNbt write and read the eight stacks under fixed string keys, which must match between the
 * two methods for a round trip. EMPTY fills every slot with the shared class_1799.field_8037
 * value.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import java.util.List;

import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_2487;

/**
 * The component order here is also the positional order used by every constructor call in
 * setWeaponForArm and by asList, so reordering components means updating all of them.
 */
public record BackpackWeaponSlotsComponent(
        class_1799 topLeft,
        class_1799 topLeftUpper,
        class_1799 topLeftLower,
        class_1799 left,
        class_1799 topRight,
        class_1799 topRightUpper,
        class_1799 topRightLower,
        class_1799 right
)
{
    /**
     * Starting value with all eight slots set to the same shared class_1799.field_8037 constant.
     */
    public static final BackpackWeaponSlotsComponent EMPTY = new BackpackWeaponSlotsComponent(
            class_1799.field_8037,
            class_1799.field_8037,
            class_1799.field_8037,
            class_1799.field_8037,
            class_1799.field_8037,
            class_1799.field_8037,
            class_1799.field_8037,
            class_1799.field_8037
    );

    /**
     * Rejects null, and stacks for which method_7960 is true, before reading the item. It then
     * accepts only items that are instances of class_1829 or class_1743; because instanceof is
     * used, subclasses of either also pass.
     */
    public static boolean isValidWeapon(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        class_1792 item = stack.method_7909();

        return item instanceof class_1829 ||
                item instanceof class_1743;
    }

    /**
     * Each slot is written into its own fresh compound and nested under its own key, so the result
     * always holds eight entries, empty slots included.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();

        nbt.method_10566("topLeft", topLeft.method_7953(new class_2487()));
        nbt.method_10566("topLeftUpper", topLeftUpper.method_7953(new class_2487()));
        nbt.method_10566("topLeftLower", topLeftLower.method_7953(new class_2487()));
        nbt.method_10566("left", left.method_7953(new class_2487()));

        nbt.method_10566("topRight", topRight.method_7953(new class_2487()));
        nbt.method_10566("topRightUpper", topRightUpper.method_7953(new class_2487()));
        nbt.method_10566("topRightLower", topRightLower.method_7953(new class_2487()));
        nbt.method_10566("right", right.method_7953(new class_2487()));

        return nbt;
    }

    /**
     * Reads back the eight keys toNbt writes, one nested compound per slot, in the record's
     * component order.
     */
    public static BackpackWeaponSlotsComponent fromNbt(class_2487 nbt) {
        return new BackpackWeaponSlotsComponent(
                class_1799.method_7915(nbt.method_10562("topLeft")),
                class_1799.method_7915(nbt.method_10562("topLeftUpper")),
                class_1799.method_7915(nbt.method_10562("topLeftLower")),
                class_1799.method_7915(nbt.method_10562("left")),
                class_1799.method_7915(nbt.method_10562("topRight")),
                class_1799.method_7915(nbt.method_10562("topRightUpper")),
                class_1799.method_7915(nbt.method_10562("topRightLower")),
                class_1799.method_7915(nbt.method_10562("right"))
        );
    }

    /**
     * Switch expressions over an enum with no default must cover every constant, so adding an arm
     * to BackpackArm requires a new case here and in setWeaponForArm.
     */
    public class_1799 getWeaponForArm(BackpackArm arm) {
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
     * Copies the other seven slots unchanged into a new record and leaves this one untouched. For
     * example, setWeaponForArm(LEFT, s) on EMPTY yields a record whose fourth component is s.
     * weapon is not checked, so whatever is passed is stored as given.
     */
    public BackpackWeaponSlotsComponent setWeaponForArm(BackpackArm arm, class_1799 weapon) {
        return switch (arm) {
            case TOP_LEFT -> new BackpackWeaponSlotsComponent(
                    weapon, topLeftUpper, topLeftLower, left,
                    topRight, topRightUpper, topRightLower, right
            );

            case TOP_LEFT_UPPER -> new BackpackWeaponSlotsComponent(
                    topLeft, weapon, topLeftLower, left,
                    topRight, topRightUpper, topRightLower, right
            );
            case TOP_LEFT_LOWER -> new BackpackWeaponSlotsComponent(
                    topLeft, topLeftUpper, weapon, left,
                    topRight, topRightUpper, topRightLower, right
            );
            case LEFT -> new BackpackWeaponSlotsComponent(
                    topLeft, topLeftUpper, topLeftLower, weapon,
                    topRight, topRightUpper, topRightLower, right
            );
            case TOP_RIGHT -> new BackpackWeaponSlotsComponent(
                    topLeft, topLeftUpper, topLeftLower, left,
                    weapon, topRightUpper, topRightLower, right
            );
            case TOP_RIGHT_UPPER -> new BackpackWeaponSlotsComponent(
                    topLeft, topLeftUpper, topLeftLower, left,
                    topRight, weapon, topRightLower, right
            );
            case TOP_RIGHT_LOWER -> new BackpackWeaponSlotsComponent(
                    topLeft, topLeftUpper, topLeftLower, left,
                    topRight, topRightUpper, weapon, right
            );
            case RIGHT -> new BackpackWeaponSlotsComponent(
                    topLeft, topLeftUpper, topLeftLower, left,
                    topRight, topRightUpper, topRightLower, weapon
            );
        };
    }

    /**
     * Lists the slots in constructor order through List.of, which throws on null elements, so this
     * fails if any slot was set to null.
     */
    public List<class_1799> asList() {
        return List.of(topLeft, topLeftUpper, topLeftLower, left,
                topRight, topRightUpper, topRightLower, right);
    }

    /**
     * True when at least one of the eight slots is not empty according to method_7960. The checks
     * short-circuit from left to right, and a null slot throws here.
     */
    public boolean hasAnyWeapons() {
        return !topLeft.method_7960() || !topLeftUpper.method_7960() || !topLeftLower.method_7960() || !left.method_7960() ||
                !topRight.method_7960() || !topRightUpper.method_7960() || !topRightLower.method_7960() || !right.method_7960();
    }
}
