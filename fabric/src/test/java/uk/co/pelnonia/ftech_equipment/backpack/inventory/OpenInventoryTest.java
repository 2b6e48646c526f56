/*
 * Checks when the open key shows the backpack screen and how that screen changes GUI scale on the
 * way in and out.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BackpackInventoryScreen;

@ExtendWith(InGame.class)
class OpenInventoryTest {
    @AfterEach
    void clean() { takeOff(); }

    @Test
    void inventoryKeyOpensTheBackpackScreenOnlyWithABackpackWorn() {
        open();
        assertNull(g().minecraft.screen);
        // Without a backpack, open() yields only an overlay message.
        assertEquals("A worn backpack is required", g().minecraft.gui.overlayMessageString.getString());

        wear();
        open();
        assertInstanceOf(BackpackInventoryScreen.class, g().minecraft.screen);
        // Opening creates both the client screen and the server menu, and a bare backpack reports
        // 0 of 1000 capacity.
        assertInstanceOf(BackpackInventoryMenu.class, g().serverPlayer.containerMenu);
        assertNotNull(drawn("0 / 1000"));
        key(GLFW.GLFW_KEY_E);
        assertNull(g().minecraft.screen);
    }

    @Test
    void theGuiScaleComesBackWhenTheServerClosesTheScreen() {
        wear();
        open();
        // Opening forces GUI scale 1. When the server closes the container, the client screen goes
        // too and the scale returns to 0, its value before opening.
        assertEquals(1, g().minecraft.options.guiScale().get());
        g().serverPlayer.closeContainer();
        g().tick(2);
        assertNull(g().minecraft.screen);
        assertEquals(0, g().minecraft.options.guiScale().get());
    }

    @Test
    void aPanelJustTooBigForGuiScale2LowersTheScale() {
        // At scale 2 a 900x540 window gives 450x270 GUI units, which the panel doesn't fit, so
        // opening drops the scale to 1.
        g().minecraft.getWindow().setWindowed(900, 540);
        g().minecraft.options.guiScale().set(2);
        g().minecraft.resizeDisplay();
        wear();
        open();
        assertEquals(1, g().minecraft.options.guiScale().get());
    }
}
