/*
 * Wraps a single long, lastUpdatedInventory, which round-trips through a compound tag under that
 * one key; getDefault starts it at 0.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.nbt.CompoundTag;

public record BackpackComponent(long lastUpdatedInventory) {

    public CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128356_("lastUpdatedInventory", lastUpdatedInventory);
        return nbt;
    }

    public static BackpackComponent fromNbt(CompoundTag nbt) {
        return new BackpackComponent(nbt.m_128454_("lastUpdatedInventory"));
    }

    public static BackpackComponent getDefault() {
        return new BackpackComponent(0);
    }


}
