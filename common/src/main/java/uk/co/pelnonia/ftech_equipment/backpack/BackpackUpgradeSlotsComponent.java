/*
 * Holds the backpack's upgrade stacks as a list indexed 0 to SLOT_COUNT minus one, with conversion
 * to and from a compound tag. Updates are copy-on-write: setSlot returns a new component and
 * leaves this one untouched.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public record BackpackUpgradeSlotsComponent(List<ItemStack> slots) {
    public static final int SLOT_COUNT = 9;
    public static final BackpackUpgradeSlotsComponent EMPTY = new BackpackUpgradeSlotsComponent(
        List.of(ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, 
                ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_)
    );

    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        ListTag list = new ListTag();
        for (ItemStack slot : slots) {
            list.add(slot.m_41739_(new CompoundTag()));
        }
        nbt.m_128365_("slots", list);
        return nbt;
    }

    public static BackpackUpgradeSlotsComponent fromNbt(CompoundTag nbt) {
        ListTag list = nbt.m_128437_("slots", 10);
        List<ItemStack> slots = new ArrayList<>();
        // Always produces exactly SLOT_COUNT entries. For example, a saved list of four tags gives
        // slots 0 to 3 from the tag and fills slots 4 to 8 with ItemStack.f_41583_; saved entries
        // beyond the ninth are ignored.
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (i < list.size()) {
                slots.add(ItemStack.m_41712_(list.m_128728_(i)));
            } else {
                slots.add(ItemStack.f_41583_);
            }
        }
        return new BackpackUpgradeSlotsComponent(slots);
    }

    public ItemStack getSlot(int index) {
        // An index outside 0 to 8 returns ItemStack.f_41583_ instead of throwing.
        if (index < 0 || index >= SLOT_COUNT) return ItemStack.f_41583_;
        return slots.get(index);
    }

    /**
     * Copies the list before replacing one entry, so neither this instance nor EMPTY's
     * unmodifiable list is altered. An out-of-range index returns this unchanged.
     */
    public BackpackUpgradeSlotsComponent setSlot(int index, ItemStack stack) {
        if (index < 0 || index >= SLOT_COUNT) return this;
        List<ItemStack> newSlots = new ArrayList<>(slots);
        newSlots.set(index, stack);
        return new BackpackUpgradeSlotsComponent(newSlots);
    }

    public List<ItemStack> asList() {
        // Returns a separate mutable list, so callers can edit it without affecting this
        // component.
        return new ArrayList<>(slots);
    }
}
