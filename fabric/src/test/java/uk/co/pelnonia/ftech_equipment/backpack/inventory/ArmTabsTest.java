/*
 * Drives the backpack screen like a player through the block-operations, combat, item-pickup and
 * locomotion tabs. Each click is checked against the worn backpack's stored state or against the
 * screen it opens. Clicks go through the Ui helpers, so coordinates are offsets from the panel's
 * top left (L, T) at GUI scale 1. The target filter, pickup filter and locomotion screens replace
 * the backpack screen, so Escape closes each one and open() brings the backpack screen back before
 * the next tab.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.AttackTargetFilterScreen;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.ItemPickupFilterScreen;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.LocomotionConfigScreen;

@ExtendWith(InGame.class)
class ArmTabsTest {
    @AfterEach
    void clean() { takeOff(); }

    @Test
    void blockOperationsCombatItemPickupAndLocomotionTabs() {
        wear(new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()), new ItemStack(COMBAT_UPGRADE_ITEM.get()),
            new ItemStack(ITEM_PICKUP_UPGRADE_ITEM.get()), new ItemStack(LOCOMOTION_UPGRADE_ITEM.get()), new ItemStack(RANGE_UPGRADE_ITEM.get()));
        give(0, new ItemStack(ROBOTIC_DRILL_ITEM.get()));
        give(1, new ItemStack(Items.DIAMOND_SWORD));
        open();
        // Tabs follow the installed upgrades after the inventory and upgrades tabs, so tab 2 is
        // block operations here; the expected component is what the three clicks below leave
        // behind.
        tab(2);
        click(L + 20, T + 45, 0);
        click(L + 99, T + 73, 0);
        click(L + 99, T + 127, 0);
        assertEquals(new BackpackBuildInstructionsReplicateParamsComponent(true, 1, 1, 2, 0), BackpackItem.getReplicateParams(worn()));
        // Clicking hotbar slot 0 puts the drill on the cursor, and the next click drops it into
        // the TOP_LEFT_UPPER arm slot.
        hotbar(0);
        click(L + 263, T + 43, 0);
        assertTrue(BackpackItem.getDrillForArm(worn(), BackpackArm.TOP_LEFT_UPPER).is(ROBOTIC_DRILL_ITEM.get()));

        tab(3);
        click(L + 20, T + 45, 0);
        // Attack starts enabled, so the first click on this tab switches it off.
        assertFalse(BackpackItem.isAttackEnabled(worn()));
        hotbar(1);
        click(L + 263, T + 43, 0);
        assertTrue(BackpackItem.getWeaponForArm(worn(), BackpackArm.TOP_LEFT_UPPER).is(Items.DIAMOND_SWORD));
        click(L + 20, T + 130, 0);
        assertInstanceOf(AttackTargetFilterScreen.class, g().minecraft.screen);

        // Escape closes the filter screen altogether, which is why open() follows.
        key(GLFW.GLFW_KEY_ESCAPE);
        open();
        tab(4);
        click(L + 90, T + 70, 0);
        assertFalse(BackpackItem.isItemPickupEnabled(worn()));
        click(L + 80, T + 140, 0);
        assertInstanceOf(ItemPickupFilterScreen.class, g().minecraft.screen);

        key(GLFW.GLFW_KEY_ESCAPE);
        open();
        tab(5);
        // The label follows the stored flag, so it must change from Enabled to Disabled with the
        // click below.
        assertNotNull(drawn("Locomotion: Enabled"));
        click(L + 100, T + 85, 0);
        assertFalse(BackpackItem.isLocomotionEnabled(worn()));
        assertNotNull(drawn("Locomotion: Disabled"));
        click(L + 185, T + 85, 0);
        assertInstanceOf(LocomotionConfigScreen.class, g().minecraft.screen);
    }
}
