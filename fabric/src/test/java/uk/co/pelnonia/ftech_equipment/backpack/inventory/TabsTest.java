/*
 * Checks that the tab row follows the installed upgrades, and that a shift-click from the hotbar
 * sends the item to the part the open tab shows: arm slots, upgrade slots or storage.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class TabsTest {
    @AfterEach
    void clean() { takeOff(); }

    /**
     * Keeps only the file names of drawn tab icons, in draw order.
     */
    static List<String> tabs() {
        return frame().stream().map(d -> d.text()).filter(t -> t.contains("textures/gui/tabs/")).map(t -> t.substring(t.lastIndexOf('/') + 1)).toList();
    }

    @Test
    void tabsFollowTheUpgradesAndShiftClicksGoWhereTheOpenTabSays() {
        wear(new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()), new ItemStack(COMBAT_UPGRADE_ITEM.get()));
        give(0, new ItemStack(ROBOTIC_DRILL_ITEM.get()));
        give(1, new ItemStack(Items.DIAMOND_SWORD));
        give(2, new ItemStack(ITEM_PICKUP_UPGRADE_ITEM.get()));
        give(3, new ItemStack(Items.COBBLESTONE, 64));
        open();
        // Two upgrades give the inventory and upgrades tabs plus one tab for each upgrade.
        assertEquals(List.of("inventory.png", "upgrades.png", "block_operations.png", "combat.png"), tabs());

        tab(2);
        // The drill goes to the TOP_LEFT arm on the block-operations tab and the sword to the same
        // arm on the combat tab. The upgrade item goes to upgrade slot 2, after the two filled
        // slots, on the upgrades tab, and the cobblestone goes into storage on the inventory tab.
        shiftHotbar(0);
        assertTrue(BackpackItem.getDrillForArm(worn(), BackpackArm.TOP_LEFT).is(ROBOTIC_DRILL_ITEM.get()));
        tab(3);
        shiftHotbar(1);
        assertTrue(BackpackItem.getWeaponForArm(worn(), BackpackArm.TOP_LEFT).is(Items.DIAMOND_SWORD));
        tab(1);
        shiftHotbar(2);
        assertTrue(BackpackItem.getUpgradeSlot(worn(), 2).is(ITEM_PICKUP_UPGRADE_ITEM.get()));
        tab(0);
        shiftHotbar(3);
        assertEquals(64, BackpackItem.getCurrentItemCount(worn()));
        assertTrue(g().serverPlayer.getInventory().isEmpty());
        // Installing the pickup upgrade adds its tab at the end of the row.
        assertEquals(List.of("inventory.png", "upgrades.png", "block_operations.png", "combat.png", "item_pickup.png"), tabs());
    }
}
