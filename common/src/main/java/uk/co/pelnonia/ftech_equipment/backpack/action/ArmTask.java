/*
 * Result of findTask: where the arm should go, what it holds and its starting NBT state; the
 * two-argument constructor supplies an empty CompoundTag.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * A task returned by ArmAction.findTask().
 */
public record ArmTask(
    Vec3 targetPos,
    ItemStack holdingStack,
    CompoundTag actionState
) {
    public ArmTask(Vec3 targetPos, ItemStack holdingStack) {
        this(targetPos, holdingStack, new CompoundTag());
    }
}
