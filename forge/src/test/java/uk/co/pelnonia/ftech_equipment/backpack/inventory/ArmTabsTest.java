/*
 * On tabs 2 to 5 of the backpack inventory screen, the test clicks one control and reads the
 * matching setting back from the worn backpack. The asserts expect replicate to end up on, and
 * attack, item pickup and locomotion to end up off. The last click on tab 5 must open
 * LocomotionConfigScreen.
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
import uk.co.pelnonia.ftech_equipment.forge.client.screen.LocomotionConfigScreen;

@ExtendWith(InGame.class)
class ArmTabsTest {
    @AfterEach
    void clean() { takeOff(); }

    @Test
    void eachArmTabsToggleReachesTheBackpack() {
        wear(new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()), new ItemStack(COMBAT_UPGRADE_ITEM.get()),
            new ItemStack(ITEM_PICKUP_UPGRADE_ITEM.get()), new ItemStack(LOCOMOTION_UPGRADE_ITEM.get()));
        open();
        tab(2);
        click(L + 20, T + 45, 0);
        assertTrue(BackpackItem.getReplicateParams(worn()).enabled());
        tab(3);
        // The point clicked is the same as on tab 2, but on the combat tab it reaches the attack
        // setting instead.
        click(L + 20, T + 45, 0);
        assertFalse(BackpackItem.isAttackEnabled(worn()));
        tab(4);
        click(L + 90, T + 70, 0);
        assertFalse(BackpackItem.isItemPickupEnabled(worn()));
        tab(5);
        click(L + 100, T + 85, 0);
        assertFalse(BackpackItem.isLocomotionEnabled(worn()));
        click(L + 185, T + 85, 0);
        assertInstanceOf(LocomotionConfigScreen.class, g().minecraft.screen);
    }
}
