/*
 * Builds a new item pickup filter for the player's backpack from client-sent item ids and passes
 * it to BackpackItem.setItemPickupFilter. It runs only when the backpack has the item pickup
 * upgrade. Mode 1 selects whitelist and any other byte selects blacklist, as in the attack target
 * filter.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent;

public class ItemPickupFilterHandler {
    public static void handle(ServerPlayer player, byte mode, List<String> itemIds) {
        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        if (itemStack == null) {
            return;
        }
        if (!BackpackItem.hasUpgrade(itemStack, FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get())) {
            return;
        }

        BackpackItemPickupFilterComponent.FilterMode filterMode = switch (mode) {
            case 1 -> BackpackItemPickupFilterComponent.FilterMode.WHITELIST;
            default -> BackpackItemPickupFilterComponent.FilterMode.BLACKLIST;
        };

        List<Item> items = new ArrayList<>();
        for (String id : itemIds) {
            try {
                // Each id is parsed as a ResourceLocation and looked up in
                // BuiltInRegistries.f_257033_. Ids that throw are skipped by the catch. Lookups
                // giving Items.f_41852_ and items already added are also dropped, so items keep
                // the order in which they first appear.
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
                if (item != Items.f_41852_ && !items.contains(item)) {
                    items.add(item);
                }
            } catch (Exception e) {
                // Invalid item ids are skipped
            }
        }

        BackpackItem.setItemPickupFilter(itemStack, new BackpackItemPickupFilterComponent(filterMode, items));
    }
}
