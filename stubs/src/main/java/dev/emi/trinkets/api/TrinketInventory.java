// Stand-in for Trinkets' TrinketInventory: the stacks of one slot type on one entity.
package dev.emi.trinkets.api;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Trinkets' own TrinketInventory, this one does not implement Minecraft's Container
 * interface.
 */
public class TrinketInventory {
    private final SlotType slotType;
    private final NonNullList<ItemStack> stacks;

    public TrinketInventory(SlotType slotType) {
        this.slotType = slotType;
        this.stacks = NonNullList.withSize(slotType.amount(), ItemStack.EMPTY);
    }

    public SlotType getSlotType() { return slotType; }

    public int getContainerSize() { return stacks.size(); }

    public ItemStack getItem(int index) { return stacks.get(index); }

    public void setItem(int index, ItemStack stack) { stacks.set(index, stack); }
}
