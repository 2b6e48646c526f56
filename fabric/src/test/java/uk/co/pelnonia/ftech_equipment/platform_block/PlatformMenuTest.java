/*
 * Places a platform with PlaceAndBreakTest.place, stocks one platform slot and one player slot,
 * then right-clicks again from the same pose to open the menu. It checks that the server menu and
 * the client screen share a container id and slot layout, then shift-clicks the player's stack
 * through real input. clear closes both sides, empties the player slot and leaves blocks and drops
 * to PlaceAndBreakTest's teardown.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;

/** Right-clicking the platform opens its menu over its slots, and the client shows the platform screen. */
@ExtendWith(InGame.class)
class PlatformMenuTest {
    final Game g = Game.get();

    @AfterEach
    void clear() {
        g.minecraft.setScreen(null);
        g.serverPlayer.closeContainer();
        // Slot 9 is the only player slot the test fills, so only it is reset.
        g.serverPlayer.getInventory().setItem(9, ItemStack.EMPTY);
        new PlaceAndBreakTest().clear();
    }

    @Test
    void usingThePlatformOpensItsMenuAndScreenOverItsSlots() {
        PlaceAndBreakTest.place(g);
        BackpackPlatformBlockEntity platform = (BackpackPlatformBlockEntity) g.serverLevel.getBlockEntity(PlaceAndBreakTest.ANCHOR);
        platform.setItem(12, new ItemStack(Items.DIAMOND, 7));
        g.serverPlayer.getInventory().setItem(9, new ItemStack(Items.DIRT, 5));
        // The pose from place still aims at the platform, so this right-click uses it and opens
        // the menu.
        g.minecraft.mouseHandler.onPress(0, 1, 1, 0);
        g.minecraft.mouseHandler.onPress(0, 1, 0, 0);
        g.tick(2);

        BackpackPlatformMenu menu = assertInstanceOf(BackpackPlatformMenu.class, g.serverPlayer.containerMenu);
        BackpackPlatformScreen screen = assertInstanceOf(BackpackPlatformScreen.class, g.minecraft.screen);
        assertEquals(menu.containerId, screen.getMenu().containerId);
        // 18 platform slots followed by the player's 36.
        assertEquals(18 + 36, screen.getMenu().slots.size());
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 7), screen.getMenu().slots.get(12).getItem()));

        // Shift-clicking the dirt in the player's inventory puts it into the platform's first input slot.
        g.renderFrame();
        // Slot textures are drawn in slot order, so the 54 draws line up with the menu's 18 + 36
        // slots.
        List<GuiGraphics.Draw> slots = g.minecraft.gameRenderer.guiGraphics.draws.stream().filter(d -> d.text().endsWith("slot.png")).toList();
        assertEquals(54, slots.size());
        // Draw 18 is the first after the platform's 18, the slot showing inventory index 9 where
        // the dirt was put.
        GuiGraphics.Draw dirt = slots.get(18);
        g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_LEFT_SHIFT, 0, 1, GLFW.GLFW_MOD_SHIFT);
        var w = g.minecraft.getWindow();
        // Adding 9 aims at the centre of the 18-pixel slot before scaling to window pixels.
        g.minecraft.mouseHandler.onMove(0, (dirt.x() + 9) * (double) w.getScreenWidth() / w.getGuiScaledWidth(),
            (dirt.y() + 9) * (double) w.getScreenHeight() / w.getGuiScaledHeight());
        g.minecraft.mouseHandler.onPress(0, 0, 1, GLFW.GLFW_MOD_SHIFT);
        g.minecraft.mouseHandler.onPress(0, 0, 0, GLFW.GLFW_MOD_SHIFT);
        g.minecraft.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0, 0);
        g.tick();
        // The dirt must end up whole in slot 0, with the player slot left empty.
        assertTrue(ItemStack.matches(new ItemStack(Items.DIRT, 5), platform.getItem(0)));
        assertTrue(g.serverPlayer.getInventory().getItem(9).isEmpty());
    }
}
