/*
 * Holds one item stack for each of the eight BackpackArm positions, converts them to and from a
 * compound tag, and judges whether a stack qualifies as a weapon. isValidWeapon reads the stack's
 * main-hand attribute modifiers for Attributes.f_22281_ and accepts it when an ADDITION modifier
 * reaches MIN_ATTACK_DAMAGE. setWeaponForArm returns a new record with one slot replaced, so
 * callers must store the result. The slot layout, tag keys and arm mapping match
 * BackpackDrillSlotsComponent field for field.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

public record BackpackWeaponSlotsComponent(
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
     * Shared starting value with ItemStack.f_41583_ in all eight slots.
     */
    public static final BackpackWeaponSlotsComponent EMPTY = new BackpackWeaponSlotsComponent(
        ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
        ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_
    );

    /**
     * The threshold is inclusive: a modifier amount of exactly 1.0 passes, while 0.5 does not.
     */
    private static final double MIN_ATTACK_DAMAGE = 1.0;

    /**
     * Check if an item is a valid weapon by checking its attack damage attribute.
     * A valid weapon must have an ATTACK_DAMAGE modifier with ADDITION operation >= 1.
     */
    public static boolean isValidWeapon(ItemStack stack) {
        // Null is checked before the m_41619_ call, so a missing stack is rejected rather than
        // throwing.
        if (stack == null || stack.m_41619_()) return false;

        // Only the main-hand modifiers are read, so a stack whose damage modifier applies in
        // another equipment slot is rejected.
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(EquipmentSlot.MAINHAND);
        Collection<AttributeModifier> damageModifiers = modifiers.get(Attributes.f_22281_);

        // Modifiers with any other operation are ignored however large they are. The loop returns
        // on the first ADDITION modifier of at least 1.0; for example, amounts 0.5 then 3.0 return
        // true at the second.
        for (AttributeModifier modifier : damageModifiers) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                if (modifier.m_22218_() >= MIN_ATTACK_DAMAGE) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each arm writes to its own nested tag under its component name. fromNbt reads the same eight
     * keys, so renaming a key on one side only loses that arm's weapon on reload.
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
     * Loaded stacks are not passed through isValidWeapon.
     */
    public static BackpackWeaponSlotsComponent fromNbt(CompoundTag nbt) {
        return new BackpackWeaponSlotsComponent(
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
     * With no default branch, a new BackpackArm constant breaks compilation until it is mapped
     * here and in setWeaponForArm.
     */
    public ItemStack getWeaponForArm(BackpackArm arm) {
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
     * Copies seven stacks and places weapon at the arm's position; for example, RIGHT puts it
     * last. The weapon is not checked with isValidWeapon here.
     */
    public BackpackWeaponSlotsComponent setWeaponForArm(BackpackArm arm, ItemStack weapon) {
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
     * Fixed order from topLeft to right, matching the record components; the returned list cannot
     * be modified.
     */
    public List<ItemStack> asList() {
        return List.of(topLeft, topLeftUpper, topLeftLower, left, topRight, topRightUpper, topRightLower, right);
    }

    /**
     * False only when all eight stacks pass their m_41619_ check.
     */
    public boolean hasAnyWeapons() {
        return !topLeft.m_41619_() || !topLeftUpper.m_41619_() || !topLeftLower.m_41619_() || !left.m_41619_()
            || !topRight.m_41619_() || !topRightUpper.m_41619_() || !topRightLower.m_41619_() || !right.m_41619_();
    }
}
