/*
 * Decides which item stacks the backpack picks up, using a mode and a list of items, and converts
 * that setting to and from a compound tag. Items are saved as registry key strings and looked up
 * again on load, and entries that cannot be resolved are dropped. The default is a blacklist with
 * an empty list, so shouldPickUp accepts every stack except those for which m_41619_ is true.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record BackpackItemPickupFilterComponent(FilterMode mode, List<Item> filterItems) {

    public enum FilterMode {
        WHITELIST,  // Only pick up items in the list
        BLACKLIST   // Pick up all items except those in the list
    }

    public static BackpackItemPickupFilterComponent getDefault() {
        return new BackpackItemPickupFilterComponent(FilterMode.BLACKLIST, new ArrayList<>());
    }

    /**
     * Check if an item should be picked up based on the filter configuration.
     */
    public boolean shouldPickUp(ItemStack candidate) {
        if (candidate.m_41619_()) return false;

        // Matching is by Item only, ignoring count and tag data. For example, in WHITELIST mode
        // with a list holding one item, any stack of that item passes and all other stacks fail.
        boolean itemInList = filterItems.contains(candidate.m_41720_());

        return mode == FilterMode.BLACKLIST ? !itemInList : itemInList;
    }

    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("mode", mode.name());

        ListTag list = new ListTag();
        for (Item item : filterItems) {
            CompoundTag itemTag = new CompoundTag();
            itemTag.m_128359_("item", BuiltInRegistries.f_257033_.m_7981_(item).toString());
            list.add(itemTag);
        }
        tag.m_128365_("items", list);

        return tag;
    }

    public static BackpackItemPickupFilterComponent fromNbt(CompoundTag tag) {
        FilterMode mode;
        // A stored mode string that matches no FilterMode constant falls back to BLACKLIST instead
        // of failing the whole load.
        try {
            mode = FilterMode.valueOf(tag.m_128461_("mode"));
        } catch (IllegalArgumentException e) {
            mode = FilterMode.BLACKLIST;
        }

        List<Item> items = new ArrayList<>();
        // 10 is the compound tag type
        ListTag list = tag.m_128437_("items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag itemTag = list.m_128728_(i);
            String itemId = itemTag.m_128461_("item");
            // Each entry is resolved on its own, so one bad id is skipped without losing the rest
            // of the list. Lookups that return Items.f_41852_ are also left out.
            try {
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId));
                if (item != Items.f_41852_) {
                    items.add(item);
                }
            } catch (Exception ignored) {
            }
        }

        return new BackpackItemPickupFilterComponent(mode, items);
    }
}
