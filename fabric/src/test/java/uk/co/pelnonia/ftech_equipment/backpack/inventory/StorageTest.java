/*
 * Works the backpack's storage list the way a player would. Items stored straight onto the worn
 * stack appear as rows that can be found by icon position, filtered by the search box or by EMI's
 * search, and taken, returned or shift-moved with clicks. The capacity line changes colour as the
 * backpack fills. row() and clickRow() locate and click list rows, and stored() reads the
 * server-side counts that each click should change.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.InGame;
import dev.emi.emi.api.EmiApi;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class StorageTest {
    @AfterEach
    void clean() { takeOff(); }

    /** The list row showing this item (its icon is drawn at x L + 18), or null. */
    static Draw row(String id) {
        return frame().stream().filter(d -> d.kind().equals("item") && d.x() == L + 18 && d.text().endsWith(id)).findFirst().orElse(null);
    }

    /**
     * x 300 lies inside the list, and 7 below the icon's top is near the row's middle, so the
     * click lands on that row.
     */
    static void clickRow(String id, int button) { click(300, row(id).y() + 7, button); }

    /**
     * Sums counts over every stored component of this item, so the result is the item's total
     * however many entries hold it.
     */
    static int stored(ItemStack backpack, net.minecraft.world.item.Item item) {
        return BackpackItem.getReadonlyInventory(backpack, false).stream().filter(c -> c.item().is(item)).mapToInt(BackpackItemComponent::count).sum();
    }

    @Test
    void listSearchTakeStoreShiftAndAutoEject() {
        ItemStack b = wear();
        BackpackItem.storeItemStack(new ItemStack(Items.COBBLESTONE, 100), b);
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 5), b);
        open();
        assertNotNull(drawn("105 / 1000"));
        Draw cobble = row("minecraft:cobblestone");
        // The stored count is drawn as text 5 pixels below the top of the row's icon.
        assertTrue(frame().stream().anyMatch(d -> d.text().equals("100") && d.y() == cobble.y() + 5));

        // (300, T + 13) is the search box, and a left click focuses it.
        click(300, T + 13, 0);
        "dirt".chars().forEach(c -> g().minecraft.keyboardHandler.charTyped(1, c, 0));
        assertNull(row("minecraft:cobblestone"));
        // A left click takes the whole entry onto the cursor, a right click while carrying puts
        // one back, and a click on empty list space at T + 130 stores everything carried.
        clickRow("minecraft:dirt", 0);
        assertEquals(5, g().serverPlayer.containerMenu.getCarried().getCount());
        assertEquals(0, stored(worn(), Items.DIRT));
        clickRow("minecraft:dirt", 1);
        assertEquals(4, g().serverPlayer.containerMenu.getCarried().getCount());
        assertEquals(1, stored(worn(), Items.DIRT));
        click(300, T + 130, 0);
        assertTrue(g().serverPlayer.containerMenu.getCarried().isEmpty());
        assertEquals(5, stored(worn(), Items.DIRT));

        // A right click on the search box clears it and brings cobblestone back; the shift-click
        // then moves one full stack of 64 to hotbar slot 0, leaving 100 - 64 = 36.
        click(300, T + 13, 1);
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        clickRow("minecraft:cobblestone", 0);
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertTrue(ItemStack.matches(new ItemStack(Items.COBBLESTONE, 64), g().serverPlayer.getInventory().getItem(0)));
        assertEquals(36, stored(worn(), Items.COBBLESTONE));

        // Each click on the auto-eject button flips the stored flag.
        click(L + 330, T + 168, 0);
        assertTrue(BackpackItem.isAutoEjectEnabled(worn()));
        click(L + 330, T + 168, 0);
        assertFalse(BackpackItem.isAutoEjectEnabled(worn()));
    }

    @Test
    void afterAnEntryEmptiesARowClickedAfterASearchEditTakesThatRowsItem() {
        ItemStack b = wear();
        BackpackItem.storeItemStack(new ItemStack(Items.COBBLESTONE, 20), b);
        BackpackItem.storeItemStack(new ItemStack(Items.DIAMOND, 5), b);
        BackpackItem.storeItemStack(new ItemStack(Items.OAK_LOG, 12), b);
        open();
        // Shift-clicking the diamond row empties that entry, so the row disappears and the rows
        // below move up.
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        clickRow("minecraft:diamond", 0);
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 5), g().serverPlayer.getInventory().getItem(0)));
        click(300, T + 13, 0);
        // Typing and then deleting one letter leaves the search empty but re-filters the list, and
        // the click must still take the oak log now drawn in that row.
        g().minecraft.keyboardHandler.charTyped(1, 'o', 0);
        key(GLFW.GLFW_KEY_BACKSPACE);
        clickRow("minecraft:oak_log", 0);
        assertTrue(ItemStack.matches(new ItemStack(Items.OAK_LOG, 12), g().serverPlayer.containerMenu.getCarried()));
    }

    @Test
    void capacityLineWarnsAndAFullBackpackLeavesTheRestInTheSlot() {
        ItemStack b = wear();
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 801), b);
        give(0, new ItemStack(Items.COBBLESTONE, 64));
        open();
        // At 801 of 1000 the capacity line already shows a warning colour.
        assertEquals(0xFFAA00, drawn("801 / 1000").color());
        // 801 + 150 = 951 leaves room for 49, so shift-clicking 64 cobblestone stores 49 and
        // leaves 15 in the slot, and the line shows 1000 / 1000 in another colour.
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 150), worn());
        g().tick();
        shiftHotbar(0);
        assertEquals(15, g().serverPlayer.getInventory().getItem(0).getCount());
        assertEquals(0xFF6666, drawn("1000 / 1000").color());
    }

    @Test
    void searchMatchesTagsAndModsAndFollowsARecipeViewer() {
        ItemStack b = wear();
        BackpackItem.storeItemStack(new ItemStack(Items.COBBLESTONE, 3), b);
        BackpackItem.storeItemStack(new ItemStack(Items.OAK_LOG, 2), b);
        BackpackItem.storeItemStack(new ItemStack(FTechEquipment.ROBOTIC_DRILL_ITEM.get()), b);
        open();
        // Search text set through EMI filters the list: #log matches the oak log's tag and hides
        // the other rows.
        EmiApi.setSearchText("#log");
        g().tick();
        assertNotNull(row("minecraft:oak_log"));
        assertNull(row("minecraft:cobblestone"));
        assertNull(row("f_tech_equipment:robotic_drill"));

        // A right click clears the search box. Text typed there is copied into EMI's search, and
        // @f_tech matches the drill's mod namespace.
        click(300, T + 13, 1);
        "@f_tech".chars().forEach(c -> g().minecraft.keyboardHandler.charTyped(1, c, 0));
        g().tick();
        assertEquals("@f_tech", EmiApi.getSearchText());
        assertNotNull(row("f_tech_equipment:robotic_drill"));
        assertNull(row("minecraft:oak_log"));
        // While the box has focus, neither B nor Escape closes the screen.
        key(GLFW.GLFW_KEY_B);
        key(GLFW.GLFW_KEY_ESCAPE);
        assertNotNull(g().minecraft.screen);

        EmiApi.focusSearch(true);
        EmiApi.setSearchText("cobble");
        g().tick();
        EmiApi.focusSearch(false);
        // A search set and then unfocused through EMI still drives the list, and a character typed
        // with no box focused leaves it as cobble.
        g().minecraft.keyboardHandler.charTyped(1, 'x', 0);
        assertNotNull(row("minecraft:cobblestone"));
        EmiApi.setSearchText("");
        // With the search empty, Escape closes the screen.
        key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(g().minecraft.screen);
    }
}
