/*
 * Checks the item-pickup filter end to end. Items clicked from the player's inventory into the
 * filter screen's cells are stored on the worn backpack, and the pickup arms then collect or leave
 * dropped items as that filter says. Direct calls to the server handler show how it cleans item
 * ids and reads the mode byte, and that it ignores both edits and open requests once the upgrade
 * is removed.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent.FilterMode;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.ItemPickupFilterScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;
import uk.co.pelnonia.ftech_equipment.networking.handler.ItemPickupFilterHandler;

@ExtendWith(InGame.class)
class ItemPickupFilterTest {
    @BeforeEach
    void start() { Game.start(); }

    @Test
    void filterEditedInTheScreenIsSavedAndObeyedByThePickupArms() {
        ItemStack worn = wear(new ItemStack(FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get()));
        give(0, new ItemStack(Items.COBBLESTONE, 5));
        give(1, new ItemStack(Items.DIRT, 5));
        open();
        tab(2);
        // Only the pickup upgrade is installed, so tab 2 is its tab.
        click(drawn("Configure Filter"), 0);
        assertInstanceOf(ItemPickupFilterScreen.class, g().minecraft.screen);

        // cobble and dirt are the player's stacks as drawn in the filter screen; cell is the first
        // drawn slot texture, used as the first filter cell.
        Draw cobble = drawn("minecraft:cobblestone"), dirt = drawn("minecraft:dirt"), cell = drawn("f_tech:textures/gui/slot.png");
        click(cobble, 0);
        click(cell, 0);
        // Cells are 18 pixels apart with their centres 9 in, so this reaches the cell three
        // columns right and one row down from the first.
        click(cell.x() + 9 + 18 * 3, cell.y() + 9 + 18, 0);
        click(cobble, 0);
        click(dirt, 0);
        click(cell.x() + 9 + 18 * 3, cell.y() + 9 + 18, 0);
        click(dirt, 0);
        // The filter is stored on each edit, so the list can be read before Done.
        assertEquals(List.of(Items.COBBLESTONE, Items.DIRT), BackpackItem.getItemPickupFilter(worn).filterItems());
        // A right click on the dirt entry removes it; the mode button starts at Blacklist and
        // switches the stored mode to WHITELIST.
        click(drawn("1 minecraft:dirt"), 1);
        click(drawn("Mode: Blacklist"), 0);
        click(drawn("Done"), 0);
        assertNull(g().minecraft.screen);
        assertEquals(new BackpackItemPickupFilterComponent(FilterMode.WHITELIST, List.of(Items.COBBLESTONE)), BackpackItem.getItemPickupFilter(worn));

        // Under a cobblestone whitelist the cobblestone drop is collected and the dirt drop stays.
        // The backpack held nothing before, so its count of 2 is the collected stack.
        ItemEntity cobbleDrop = new ItemEntity(g().serverLevel, 3.5, 0, 0.5, new ItemStack(Items.COBBLESTONE, 2), 0, 0, 0);
        ItemEntity dirtDrop = new ItemEntity(g().serverLevel, -2.5, 0, 0.5, new ItemStack(Items.DIRT, 2), 0, 0, 0);
        g().serverLevel.addFreshEntity(cobbleDrop);
        g().serverLevel.addFreshEntity(dirtDrop);
        g().tick(100);
        assertFalse(cobbleDrop.isAlive());
        assertTrue(dirtDrop.isAlive());
        assertEquals(2, BackpackItem.getCurrentItemCount(worn));
    }

    @Test
    void serverKeepsKnownItemsOnceAndNeedsTheUpgrade() {
        ItemStack worn = wear(new ItemStack(FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get()));
        // Air, an unknown id and a malformed id are dropped, and the second dirt is skipped,
        // leaving dirt then stone in first-seen order.
        Game.toServer(p -> ItemPickupFilterHandler.handle(p, (byte) 1,
            List.of("minecraft:air", "minecraft:no_such_item", "Not An Id!", "minecraft:dirt", "minecraft:stone", "minecraft:dirt")));
        g().tick();
        assertEquals(new BackpackItemPickupFilterComponent(FilterMode.WHITELIST, List.of(Items.DIRT, Items.STONE)), BackpackItem.getItemPickupFilter(worn));
        // Mode byte 7 stores BLACKLIST, while byte 1 stores WHITELIST.
        Game.toServer(p -> ItemPickupFilterHandler.handle(p, (byte) 7, List.of("minecraft:dirt")));
        g().tick();
        BackpackItemPickupFilterComponent blacklist = new BackpackItemPickupFilterComponent(FilterMode.BLACKLIST, List.of(Items.DIRT));
        assertEquals(blacklist, BackpackItem.getItemPickupFilter(worn));

        // Without the upgrade the server ignores both the edit and the open request: the blacklist
        // stays and no screen appears after two ticks.
        BackpackItem.setUpgradeSlot(worn, 0, ItemStack.EMPTY);
        Game.toServer(p -> ItemPickupFilterHandler.handle(p, (byte) 1, List.of()));
        FTechEquipmentNetworking.sendOpenFilterScreen();
        g().tick(2);
        assertEquals(blacklist, BackpackItem.getItemPickupFilter(worn));
        assertNull(g().minecraft.screen);
    }
}
