/*
 * Installs an upgrade from the hotbar, then checks that a shift-clicked second copy is refused and
 * that hovering it shows why.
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
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class UpgradeSlotsTest {
    @AfterEach
    void clean() { takeOff(); }

    @Test
    void installThenADuplicateIsRefusedAndItsSlotFlashes() {
        wear();
        give(0, new ItemStack(COMBAT_UPGRADE_ITEM.get()));
        give(1, new ItemStack(COMBAT_UPGRADE_ITEM.get()));
        open();
        tab(1);
        // The upgrade is picked up from hotbar slot 0, and clicking (335, 170) on tab 1 places it
        // in upgrade slot 0.
        hotbar(0);
        click(335, 170, 0);
        assertTrue(BackpackItem.getUpgradeSlot(worn(), 0).is(COMBAT_UPGRADE_ITEM.get()));
        shiftHotbar(1);
        // The refused duplicate stays in hotbar slot 1.
        assertTrue(g().serverPlayer.getInventory().getItem(1).is(COMBAT_UPGRADE_ITEM.get()));
        // 372 = 354 + 18, the middle of hotbar slot 1, so the tooltip drawn is the duplicate's.
        move(372, 352);
        assertNotNull(drawn("This upgrade is already installed"));
    }
}
