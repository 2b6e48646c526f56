// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 hotbar), 4 armor slots (36-39) and offhand (40).
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stacks are placed as in Minecraft's Inventory, but held items get no per-tick update here and
 * newly added stacks never get the pop-time animation.
 */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }
    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < 9; }
    public float getDestroySpeed(BlockState state) { return items.get(selected).getDestroySpeed(state); }
    public Component getDisplayName() { return Component.translatable("container.inventory"); }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack here, ItemStack stack) {
        return !here.isEmpty() && ItemStack.isSameItemSameTags(here, stack) && here.isStackable()
            && here.getCount() < here.getMaxStackSize() && here.getCount() < getMaxStackSize();
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(40), stack)) return 40;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    public boolean add(ItemStack stack) { return add(-1, stack); }

    /** Adds as much of the stack as fits (into slot, or anywhere when -1), shrinking it; true when all of it went in. */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot >= 0) {
                items.set(slot, stack.copy());
                stack.setCount(0);
                return true;
            }
            if (!player.getAbilities().instabuild) return false;
            stack.setCount(0);
            return true;
        }
        int before;
        do {
            before = stack.getCount();
            stack.setCount(slot == -1 ? addResource(stack) : addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }

    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack here = getItem(slot);
        if (here.isEmpty()) {
            here = stack.copyWithCount(0);
            setItem(slot, here);
        }
        int n = Math.min(count, Math.min(here.getMaxStackSize(), getMaxStackSize()) - here.getCount());
        here.grow(n);
        return count - n;
    }

    /** Puts the stack back into the inventory, dropping what does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot == -1) slot = getFreeSlot();
            if (slot == -1) {
                player.drop(stack, false);
                return;
            }
            // After each successful add, Minecraft's version also sends a slot-update packet to a
            // ServerPlayer; this stub sends none.
            add(slot, stack.split(stack.getMaxStackSize() - getItem(slot).getCount()));
        }
    }

    private NonNullList<ItemStack> part(int slot) { return slot < 36 ? items : slot < 40 ? armor : offhand; }
    private static int local(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int getContainerSize() { return 41; }
    @Override public boolean isEmpty() { return compartments.stream().allMatch(l -> l.stream().allMatch(ItemStack::isEmpty)); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < 41 ? part(slot).get(local(slot)) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < 41) part(slot).set(local(slot), stack); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack here = getItem(slot);
        return here.isEmpty() || amount <= 0 ? ItemStack.EMPTY : here.split(amount);
    }

    /**
     * Does nothing here, while Minecraft's Inventory increments a timesChanged counter on each
     * change.
     */
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player p) { return !player.isRemoved() && p.distanceToSqr(player) <= 64.0; }
    @Override public void clearContent() { for (NonNullList<ItemStack> l : compartments) l.replaceAll(s -> ItemStack.EMPTY); }
}
