/*
 * Drives the client through real key and mouse input to check the storage list's move button. The
 * test stands the player on a platform with ConnectAndTransferTest.standOnPlatform, fills the
 * backpack and presses B to bring up the list. It filters the list by search text, then calls
 * moveRow with no modifier, with shift, and with shift plus control, checking the platform slots
 * after each call. moveRow, draw and click all read the recorded GUI draws, so a frame must be
 * rendered before a widget is looked up.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.client.compat.RecipeViewerSearchSync;

/** In the storage list of a connected player, the move button sends one item, a stack or all of the row's item to the platform. */
@ExtendWith(InGame.class)
class ManualTransferTest {
    final Game g = Game.get();

    @AfterEach
    void clear() {
        g.minecraft.setScreen(null);
        // The search text is set through a static call, so it is cleared here rather than left for
        // whichever test opens a list next.
        RecipeViewerSearchSync.setSearchText("");
        // Teardown of the platform and backpack is handed to ConnectAndTransferTest, whose
        // standOnPlatform these tests use for setup.
        new ConnectAndTransferTest().clear();
    }

    @Test
    void theMoveButtonSendsOneItemAStackOrAllOfTheSearchedRow() {
        BackpackPlatformBlockEntity platform = ConnectAndTransferTest.standOnPlatform(g);
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
        // 100 + 80 + 30 = 210 items go into the server-side backpack stack; the asserts below
        // trace the 80 diamonds.
        BackpackItem.storeItemStack(new ItemStack(Items.COBBLESTONE, 100), backpack);
        BackpackItem.storeItemStack(new ItemStack(Items.DIAMOND, 80), backpack);
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 30), backpack);
        g.tick(20);
        // B is pressed (action 1) and released (action 0), then a frame is rendered so the search
        // box's draw can be found.
        g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_B, 0, 1, 0);
        g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_B, 0, 0, 0);
        g.tick(2);
        g.renderFrame();
        GuiGraphics.Draw search = draw("Search...");
        click(search.x(), search.y());
        "dia".chars().forEach(c -> g.minecraft.keyboardHandler.charTyped(0, c, 0));
        g.tick();

        // With "dia" typed, row 0 is the diamond row, and no modifier moves one diamond into
        // platform slot 9.
        moveRow(0);
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 1), platform.getItem(9)));
        // Shift moves one stack of 64: 63 fill slot 9 up to 64 and the last one starts slot 10.
        moveRow(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertEquals(64, platform.getItem(9).getCount());
        assertEquals(1, platform.getItem(10).getCount());
        // Control with shift moves the rest: 80 - 1 - 64 = 15 join slot 10 for 16, slot 11 stays
        // empty, and the backpack keeps 100 + 30 = 130.
        moveRow(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertEquals(16, platform.getItem(10).getCount());
        assertTrue(platform.getItem(10).is(Items.DIAMOND) && platform.getItem(11).isEmpty());
        assertEquals(130, BackpackItem.getCurrentItemCount(backpack));
        // The emptied diamond entry keeps its slot, so the dirt row found by a new search moves dirt.
        click(search.x(), search.y());
        // Three Delete presses remove the three characters of "dia" before "dirt" is typed.
        for (int i = 0; i < 3; i++) g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_DELETE, 0, 1, 0);
        "dirt".chars().forEach(c -> g.minecraft.keyboardHandler.charTyped(0, c, 0));
        moveRow(0);
        // Slots 9 and 10 already hold diamonds, so the single dirt lands in slot 11.
        assertTrue(ItemStack.matches(new ItemStack(Items.DIRT, 1), platform.getItem(11)));

        // The list's auto-eject toggle turns the backpack's emptying into the outputs on.
        GuiGraphics.Draw autoEject = draw("Auto eject");
        click(autoEject.x(), autoEject.y());
        // Four ticks must empty the remaining 100 cobblestone and 29 dirt out of the backpack.
        g.tick(4);
        assertTrue(BackpackItem.isAutoEjectEnabled(backpack));
        assertEquals(0, BackpackItem.getCurrentItemCount(backpack));
    }

    /** Clicks the first row's move button, with left shift held, or left control and shift held. */
    private void moveRow(int modifier) {
        // Twenty frames are rendered so the draw list reflects the latest search and moves before
        // the button is looked up.
        for (int i = 0; i < 20; i++) g.renderFrame();
        GuiGraphics.Draw button = draw("move_to_platform");
        // 0 maps to no modifier bits, left shift to the shift bit, and any other value to shift
        // and control together.
        int mods = modifier == 0 ? 0 : modifier == GLFW.GLFW_KEY_LEFT_SHIFT ? GLFW.GLFW_MOD_SHIFT : GLFW.GLFW_MOD_SHIFT | GLFW.GLFW_MOD_CONTROL;
        // Shift goes down first and control second, and they come up in reverse order, so each
        // event's modifier bits match the keys still held.
        if (modifier != 0) g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_LEFT_SHIFT, 0, 1, GLFW.GLFW_MOD_SHIFT);
        if (modifier == GLFW.GLFW_KEY_LEFT_CONTROL) g.minecraft.keyboardHandler.keyPress(0, modifier, 0, 1, mods);
        click(button.x() + 6, button.y() + 6);
        if (modifier == GLFW.GLFW_KEY_LEFT_CONTROL) g.minecraft.keyboardHandler.keyPress(0, modifier, 0, 0, GLFW.GLFW_MOD_SHIFT);
        if (modifier != 0) g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0, 0);
        g.tick();
    }

    private GuiGraphics.Draw draw(String text) {
        // Takes the first recorded draw whose text contains the string; orElseThrow fails the test
        // when none was recorded.
        return g.minecraft.gameRenderer.guiGraphics.draws.stream().filter(d -> d.text().contains(text)).findFirst().orElseThrow();
    }

    private void click(int x, int y) {
        var w = g.minecraft.getWindow();
        // Converts GUI-scaled coordinates to window pixels, e.g. a screen width of 1708 over a
        // scaled width of 854 turns x = 100 into 200.
        g.minecraft.mouseHandler.onMove(0, x * (double) w.getScreenWidth() / w.getGuiScaledWidth(), y * (double) w.getScreenHeight() / w.getGuiScaledHeight());
        g.minecraft.mouseHandler.onPress(0, 0, 1, 0);
        g.minecraft.mouseHandler.onPress(0, 0, 0, 0);
    }
}
