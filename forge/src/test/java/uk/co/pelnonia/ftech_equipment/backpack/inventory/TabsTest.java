/*
 * Checks the backpack screen's tabs. Only tabs for installed upgrades are drawn, a shift-click
 * from the hotbar goes into what the open tab holds, and the server's menu falls back to tab 0
 * when the open tab's upgrade is taken out.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import net.minecraft.world.item.ItemStack;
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

    @Test
    void aShiftClickGoesWhereTheOpenTabSays() {
        wear(new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()));
        give(0, new ItemStack(ROBOTIC_DRILL_ITEM.get()));
        open();
        // The block operations tab is drawn because that upgrade is installed; the combat tab is
        // not.
        assertNotNull(drawn("textures/gui/tabs/block_operations.png"));
        assertNull(drawn("textures/gui/tabs/combat.png"));
        // tab(2) clicks (315, 124), the middle of tab 2, which holds the drill arm slots.
        tab(2);
        shiftHotbar(0);
        // The shift-clicked drill lands in the top left arm's slot.
        assertTrue(BackpackItem.getDrillForArm(worn(), BackpackArm.TOP_LEFT).is(ROBOTIC_DRILL_ITEM.get()));
    }

    @Test
    void removingTheOpenTabsUpgradeTurnsTheServersMenuToStorage() {
        wear(new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()));
        open();
        tab(2);
        // The upgrade is removed straight from the worn stack, not through the screen, and two
        // ticks pass before the menu is read.
        BackpackItem.setUpgradeSlot(worn(), 0, ItemStack.EMPTY);
        g().tick(2);
        assertEquals(0, ((BackpackInventoryMenu) g().serverPlayer.containerMenu).getCurrentTab());
    }
}
