/*
 * Records one stored backpack entry, an item stack with a separate count and slot number, and
 * converts it to and from a CompoundTag. The stack is written as a nested tag under "item", and
 * count and slot are stored as plain integers.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public record BackpackItemComponent(
    ItemStack item,
    int count,
    int slot
) {
    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();

        nbt.m_128365_("item", item.m_41739_(new CompoundTag()));
        nbt.m_128405_("count", count);
        nbt.m_128405_("slot", slot);

        return nbt;
    }

    public static BackpackItemComponent fromNbt(CompoundTag nbt) {
        return new BackpackItemComponent(
            ItemStack.m_41712_(nbt.m_128469_("item")),
            nbt.m_128451_("count"),
            nbt.m_128451_("slot")
        );
    }
}
