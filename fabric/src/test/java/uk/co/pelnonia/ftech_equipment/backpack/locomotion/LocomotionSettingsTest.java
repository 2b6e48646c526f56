/*
 * Checks the player-facing locomotion controls: the toggle key, the buttons on the backpack
 * screen's locomotion tab, the config screen's keep-off-ground button, and refusal of every
 * setting when the upgrade is missing. Key presses and clicks go through Loco, with two ticks
 * after each so the server can apply the change and report it back.
 */
package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.LocomotionConfigMenu;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.LocomotionConfigScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@ExtendWith(InGame.class)
class LocomotionSettingsTest {
    Game g;

    @BeforeEach
    void start() { g = Game.get(); }

    @Test
    void toggleKeyTurnsLocomotionOffAndOn() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        Loco.bind(FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING, GLFW.GLFW_KEY_J);
        g.tick();
        Loco.key(g, GLFW.GLFW_KEY_J, true);
        Loco.key(g, GLFW.GLFW_KEY_J, false);
        g.tick(2);
        assertFalse(BackpackItem.isLocomotionEnabled(bp));
        // Both flips report on the action bar; the first press turning locomotion off shows that
        // it starts on.
        assertEquals("Locomotion disabled", Loco.overlay(g));
        Loco.key(g, GLFW.GLFW_KEY_J, true);
        Loco.key(g, GLFW.GLFW_KEY_J, false);
        g.tick(2);
        assertTrue(BackpackItem.isLocomotionEnabled(bp));
        assertEquals("Locomotion enabled", Loco.overlay(g));
    }

    @Test
    void widgetTogglesAndOpensTheConfigScreenWhoseButtonSetsKeepOffGround() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        g.tick();
        // After B is pressed, the locomotion tab is clicked by its texture path.
        Loco.key(g, GLFW.GLFW_KEY_B, true);
        Loco.key(g, GLFW.GLFW_KEY_B, false);
        g.tick(2);
        Loco.clickText(g, "tabs/locomotion");
        Loco.clickText(g, "Disable");
        assertFalse(BackpackItem.isLocomotionEnabled(bp));
        Loco.clickText(g, "Enable");
        assertTrue(BackpackItem.isLocomotionEnabled(bp));

        Loco.clickText(g, "Configure");
        assertInstanceOf(LocomotionConfigScreen.class, g.minecraft.screen);
        assertInstanceOf(LocomotionConfigMenu.class, g.serverPlayer.containerMenu);
        // Each button label shows the current keep-off-ground state, so clicking "ON" turns it off
        // and the label then reads "OFF".
        Loco.clickText(g, "Keep Off Ground: ON");
        assertFalse(BackpackItem.isLocomotionKeepOffGround(bp));
        Loco.clickText(g, "Keep Off Ground: OFF");
        assertTrue(BackpackItem.isLocomotionKeepOffGround(bp));
    }

    @Test
    void everySettingNeedsTheUpgrade() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        // The upgrade is removed after wearing, so the locomotion settings keep their initial
        // values.
        BackpackItem.setUpgradeSlot(bp, 0, ItemStack.EMPTY);
        Loco.bind(FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING, GLFW.GLFW_KEY_J);
        g.tick();
        Loco.key(g, GLFW.GLFW_KEY_J, true);
        Loco.key(g, GLFW.GLFW_KEY_J, false);
        g.tick(2);
        assertEquals("Locomotion Module required", Loco.overlay(g));
        // Packets sent directly, bypassing the key, must also be refused. Both flags stay true,
        // the player's container stays the inventory menu, and no screen opens.
        FTechEquipmentNetworking.sendLocomotionToggle(false);
        FTechEquipmentNetworking.sendLocomotionKeepOffGroundToggle(false);
        FTechEquipmentNetworking.sendOpenLocomotionConfigScreen();
        g.tick(2);
        assertTrue(BackpackItem.isLocomotionEnabled(bp));
        assertTrue(BackpackItem.isLocomotionKeepOffGround(bp));
        assertSame(g.serverPlayer.inventoryMenu, g.serverPlayer.containerMenu);
        assertNull(g.minecraft.screen);
    }
}
