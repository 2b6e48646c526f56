/*
 * Moves items between a worn backpack's storage and the player through the storage list of the
 * backpack screen. Clicks are either fixed offsets from the panel origin (L, T) or rows found
 * among the drawn items. Counts are read back from the server's worn stack after each step.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class StorageTest {
    @AfterEach
    void clean() { takeOff(); }

    @Test
    void takeAStackStoreItBackAndToggleAutoEject() {
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 70), wear());
        open();
        assertNotNull(drawn("70 / 1000"));
        // Clicking the first row takes one full stack, so 70 dirt leaves 64 carried and 6 stored.
        click(300, T + 30, 0);
        assertEquals(64, g().serverPlayer.containerMenu.getCarried().getCount());
        assertEquals(6, BackpackItem.getCurrentItemCount(worn()));
        // A click here while 64 are carried stores them again, and 6 + 64 = 70.
        click(300, T + 130, 0);
        assertEquals(70, BackpackItem.getCurrentItemCount(worn()));
        // The control at (L + 330, T + 168) turns auto-eject on.
        click(L + 330, T + 168, 0);
        assertTrue(BackpackItem.isAutoEjectEnabled(worn()));
    }

    /** Shift-clicks store once, though client and server each wear a copy of the backpack; emptied entries keep their rows. */
    @Test
    void shiftClickStoresOnceAndARowClickedAfterAnEntryEmptiesTakesThatRowsItem() {
        ItemStack b = wear();
        BackpackItem.storeItemStack(new ItemStack(Items.DIAMOND, 5), b);
        BackpackItem.storeItemStack(new ItemStack(Items.OAK_LOG, 12), b);
        give(0, new ItemStack(Items.COBBLESTONE, 40));
        open();
        shiftHotbar(0);
        // 5 diamonds, 12 logs and 40 cobblestone make 57. Storing the cobblestone twice would read
        // 97.
        assertEquals(57, BackpackItem.getCurrentItemCount(worn()));
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        // Hotbar slot 0 was emptied by the shift-click above, so the 5 diamonds land there.
        clickRow("minecraft:diamond");
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 5), g().serverPlayer.getInventory().getItem(0)));
        // This click focuses a text input. Typing o and then backspace edits it and leaves it as
        // it was before the oak log row is looked up.
        click(300, T + 13, 0);
        g().minecraft.keyboardHandler.charTyped(1, 'o', 0);
        key(GLFW.GLFW_KEY_BACKSPACE);
        // The row is found by its drawn item, so the emptied diamond entry keeping its row cannot
        // shift the click onto the wrong item.
        clickRow("minecraft:oak_log");
        assertTrue(ItemStack.matches(new ItemStack(Items.OAK_LOG, 12), g().serverPlayer.containerMenu.getCarried()));
    }

    /**
     * Finds the first item draw whose x is L + 18 = 245 and whose text ends with the id, then
     * clicks at x 300, 7 pixels below its top. Throws if no such row is drawn.
     */
    static void clickRow(String id) {
        Draw row = frame().stream().filter(d -> d.kind().equals("item") && d.x() == L + 18 && d.text().endsWith(id)).findFirst().orElseThrow();
        click(300, row.y() + 7, 0);
    }
}
