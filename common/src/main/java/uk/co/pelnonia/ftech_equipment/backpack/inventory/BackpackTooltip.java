/*
 * Carries the items a backpack tooltip shows, keeping the list reference it is given and returning
 * that same list from getItems.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import java.util.List;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class BackpackTooltip implements TooltipComponent {
    private final List<ItemStack> items;

    public BackpackTooltip(List<ItemStack> items) {
        this.items = items;
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
