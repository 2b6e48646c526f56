/*
 * Drives the backpack screen's upgrade tab with simulated clicks, then checks the worn backpack's
 * upgrade slots and the server's carried stack. Each test wears a backpack, opens the screen,
 * switches to tab 1 and clicks slots through upgradeSlot. The cases cover installing, swapping and
 * shift-removing an upgrade, refusing a second single-install upgrade, and refusing to remove a
 * storage upgrade that the stored items still need.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class UpgradeSlotsTest {
    /**
     * This runs even after a failed assertion, so a failing test does not leave the backpack worn
     * for the next one.
     */
    @AfterEach
    void clean() { takeOff(); }

    /**
     * Slots form a grid three wide on a 20-pixel pitch, starting at (335, 170). Slot 4 is column
     * 1, row 1, so it is clicked at (355, 190).
     */
    static void upgradeSlot(int i) { click(335 + 20 * (i % 3), 170 + 20 * (i / 3), 0); }

    static boolean installed(int i, Item item) { return BackpackItem.getUpgradeSlot(worn(), i).is(item); }

    /**
     * The carried stack is read from the server player's menu, so each check sees the server's
     * result of a click.
     */
    static ItemStack cursor() { return g().serverPlayer.containerMenu.getCarried(); }

    @Test
    void installRemoveSwapAndShiftRemove() {
        wear();
        give(0, new ItemStack(COMBAT_UPGRADE_ITEM.get()));
        give(1, new ItemStack(RANGE_UPGRADE_ITEM.get()));
        open();
        tab(1);
        hotbar(0);
        upgradeSlot(0);
        assertTrue(installed(0, COMBAT_UPGRADE_ITEM.get()));
        assertTrue(cursor().isEmpty());
        hotbar(1);
        // Clicking an occupied slot with another upgrade swaps them: range goes in and combat
        // comes out on the cursor.
        upgradeSlot(0);
        assertTrue(installed(0, RANGE_UPGRADE_ITEM.get()));
        assertTrue(cursor().is(COMBAT_UPGRADE_ITEM.get()));
        upgradeSlot(4);
        assertTrue(installed(4, COMBAT_UPGRADE_ITEM.get()));
        upgradeSlot(0);
        assertTrue(cursor().is(RANGE_UPGRADE_ITEM.get()));
        assertTrue(BackpackItem.getUpgradeSlot(worn(), 0).isEmpty());
        hotbar(1);
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        upgradeSlot(4);
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertTrue(BackpackItem.getUpgradeSlot(worn(), 4).isEmpty());
        assertTrue(g().serverPlayer.getInventory().getItem(0).is(COMBAT_UPGRADE_ITEM.get()));
        assertNotNull(drawn("Capacity: 0 / 1000 items"));
    }

    @Test
    void aSecondSingleInstallUpgradeIsRefusedAndItsSlotFlashes() {
        wear(new ItemStack(COMBAT_UPGRADE_ITEM.get()));
        give(0, new ItemStack(COMBAT_UPGRADE_ITEM.get()));
        open();
        tab(1);
        // The duplicate must stay in hotbar 0. A note-block xylophone sound and a tooltip mark the
        // refusal.
        shiftHotbar(0);
        assertTrue(g().serverPlayer.getInventory().getItem(0).is(COMBAT_UPGRADE_ITEM.get()));
        assertTrue(g().minecraft.getSoundManager().played.stream().anyMatch(s -> s.getLocation().getPath().equals("block.note_block.iron_xylophone")));
        move(354, 352);
        assertTrue(drawn("This upgrade is already installed") != null);

        hotbar(0);
        upgradeSlot(1);
        assertTrue(BackpackItem.getUpgradeSlot(worn(), 1).isEmpty());
        assertTrue(cursor().is(COMBAT_UPGRADE_ITEM.get()));
        move(355, 170);
        assertTrue(drawn("Empty Upgrade Slot\nThis upgrade is already installed") != null);
    }

    @Test
    void aStorageUpgradeStillNeededForCapacityStays() {
        // With 1800 dirt stored, the refusals below imply a capacity of 1500 with the tier-1
        // upgrade (1800 − 300) and 1000 with none (1800 − 800). The 1000 matches the base shown in
        // the first test.
        ItemStack b = wear(new ItemStack(STORAGE_UPGRADE_2_ITEM.get()));
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 1800), b);
        give(0, new ItemStack(STORAGE_UPGRADE_3_ITEM.get()));
        give(1, new ItemStack(STORAGE_UPGRADE_1_ITEM.get()));
        open();
        tab(1);
        hotbar(0);
        upgradeSlot(0);
        assertTrue(installed(0, STORAGE_UPGRADE_3_ITEM.get()));
        hotbar(0);
        hotbar(1);
        upgradeSlot(0);
        assertTrue(installed(0, STORAGE_UPGRADE_3_ITEM.get()));
        assertEquals("Cannot remove upgrade: 300 items over new capacity. Remove items first.", chat());
        hotbar(1);
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        // Shift-removing with no replacement is checked against that base capacity instead.
        upgradeSlot(0);
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertTrue(installed(0, STORAGE_UPGRADE_3_ITEM.get()));
        assertEquals("Cannot remove upgrade: 800 items over new capacity. Remove items first.", chat());
    }
}
