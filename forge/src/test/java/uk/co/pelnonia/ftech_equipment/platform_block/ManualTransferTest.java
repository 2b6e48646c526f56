/*
 * Fills a worn backpack with three kinds of item, opens the storage view with the B key while on a
 * platform, types a search and clicks the first row's move button. It then checks the platform
 * slots and the backpack's item count.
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

/** Forge's storage list: with a search active, the move button sends the searched row's item (a stack with shift) to the platform. */
@ExtendWith(InGame.class)
class ManualTransferTest {
    final Game g = Game.get();

    @AfterEach
    void clear() {
        // The search text is shared state, so it is reset after each test along with the platform
        // area.
        RecipeViewerSearchSync.setSearchText("");
        Platforms.clear(g);
    }

    @Test
    void theMoveButtonSendsTheSearchedRowsItem() {
        BackpackPlatformBlockEntity platform = Platforms.standOnPlatform(g);
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
        BackpackItem.storeItemStack(new ItemStack(Items.COBBLESTONE, 100), backpack);
        BackpackItem.storeItemStack(new ItemStack(Items.DIAMOND, 80), backpack);
        // That makes 210 items in all: 100 cobblestone, 80 diamond and 30 dirt.
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 30), backpack);
        g.tick(20);
        // B is pressed (action 1) and then released (action 0). The frame rendered afterwards
        // records the draws searched below.
        g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_B, 0, 1, 0);
        g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_B, 0, 0, 0);
        g.tick(2);
        g.renderFrame();
        GuiGraphics.Draw search = draw("Search");
        Platforms.click(g, search.x(), search.y());
        "dia".chars().forEach(c -> g.minecraft.keyboardHandler.charTyped(0, c, 0));
        g.tick();

        moveRow(true);
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 64), platform.getItem(9)));
        // A shift move takes one full stack of 64 diamonds, leaving 210 - 64 = 146 in the
        // backpack.
        assertEquals(146, BackpackItem.getCurrentItemCount(backpack));
        moveRow(true);
        // The emptied diamond entry keeps its slot, so the dirt row found by a new search moves dirt.
        Platforms.click(g, search.x(), search.y());
        // Three Delete presses, one per character of "dia", come before typing the new search.
        for (int i = 0; i < 3; i++) g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_DELETE, 0, 1, 0);
        "dirt".chars().forEach(c -> g.minecraft.keyboardHandler.charTyped(0, c, 0));
        moveRow(false);
        // Without shift only a single dirt item moves.
        assertTrue(ItemStack.matches(new ItemStack(Items.DIRT, 1), platform.getItem(11)));
    }

    /** Clicks the first row's move button, with left shift held or not. */
    private void moveRow(boolean shift) {
        for (int i = 0; i < 20; i++) g.renderFrame();
        GuiGraphics.Draw button = draw("move_to_platform");
        // Shift is held through the click by a press carrying the shift modifier, and it is
        // released right after.
        if (shift) g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_LEFT_SHIFT, 0, 1, GLFW.GLFW_MOD_SHIFT);
        // The +6 offsets put the click inside the button rather than on its corner.
        Platforms.click(g, button.x() + 6, button.y() + 6);
        if (shift) g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0, 0);
        g.tick();
    }

    private GuiGraphics.Draw draw(String text) {
        // Returns the first recorded draw whose text contains the string. orElseThrow fails the
        // test when none does.
        return g.minecraft.gameRenderer.guiGraphics.draws.stream().filter(d -> d.text().contains(text)).findFirst().orElseThrow();
    }
}
