/*
 * Runs locomotion with a backpack carrying the locomotion upgrade in back slot 0, then drives the
 * client with key presses, ticks and clicks on drawn text. Each motion test first waits, for at
 * most 60 ticks, until enough arms grab. The client's position and velocity are then compared with
 * the server's position and the synced velocity, so any gap between the client tick and the sync
 * fails the test. clickText finds targets by drawn text and clicks just inside their top left
 * corner.
 */
package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;
import top.theillusivec4.curios.api.CuriosApi;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.LocomotionConfigMenu;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.LocomotionConfigScreen;

/** Locomotion on Forge: the backpack in the Curios back slot, the Forge client tick, screens and the common mixins. */
@ExtendWith(InGame.class)
class LocomotionForgeTest {
    /**
     * The harness, fetched again before each test.
     */
    Game g;
    /**
     * The backpack as found on the server player after equipping; grabbing() and the flag checks
     * read it.
     */
    ItemStack bp;

    @BeforeEach
    void start() {
        g = Game.get();
        ItemStack b = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        BackpackItem.setUpgradeSlot(b, 0, new ItemStack(FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get()));
        // map is used only for its effect of equipping the stack; on an absent Curios inventory
        // the lambda does not run.
        CuriosApi.getCuriosInventory(g.serverPlayer).map(h -> { h.setEquippedCurio("back", 0, b); return h; });
        bp = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
    }

    /**
     * The number of arms currently grabbing on the worn backpack.
     */
    int grabbing() { return LocomotionController.countGrabbingArms(bp); }

    @Test
    void armsGrabAndTheClientTickPushesThePlayerAndSyncsItsVelocity() {
        // At least two arms must be grabbing before the push starts.
        assertTrue(tickUntil(60, () -> grabbing() >= 2));
        key(GLFW.GLFW_KEY_W, true);
        // After W is held for 15 ticks, forward z speed must be above 0.4 and the player above y
        // 2.
        g.tick(15);
        key(GLFW.GLFW_KEY_W, false);
        assertTrue(g.clientPlayer.getDeltaMovement().z > 0.4, g.clientPlayer.getDeltaMovement().toString());
        assertTrue(g.clientPlayer.getY() > 2);
        // The synced velocity must equal the client's exactly, and the client and server positions
        // must agree.
        assertEquals(g.clientPlayer.getDeltaMovement(), LocomotionController.getSyncedVelocity(g.serverPlayer));
        assertEquals(g.clientPlayer.position(), g.serverPlayer.position());
    }

    @Test
    void drivingABoatLiftsTheBoatAndSyncsItsVelocity() {
        // The boat is placed at block centre (0.5, 0, 0.5) and ticked once before the player is
        // forced to ride it.
        Boat boat = new Boat(g.serverLevel, 0.5, 0, 0.5);
        g.serverLevel.addFreshEntity(boat);
        g.tick();
        g.serverPlayer.startRiding(boat, true);
        assertTrue(tickUntil(60, () -> grabbing() >= 1));
        g.tick(30);
        // The client's copy of the vehicle must rise above y 2 and match the server boat's
        // position and the synced velocity.
        Entity client = g.clientPlayer.getVehicle();
        assertTrue(client.getY() > 2, client.position().toString());
        assertEquals(client.position(), boat.position());
        assertEquals(client.getDeltaMovement(), LocomotionController.getSyncedVelocity(g.serverPlayer));
    }

    @Test
    void commonMixinsApply() {
        // Waits until an arm grabs and the server player is off the ground.
        assertTrue(tickUntil(60, () -> grabbing() > 0 && !g.serverPlayer.onGround()));
        // While airborne, the server player still digs stone at speed 1.0.
        assertEquals(1.0f, g.serverPlayer.getDestroySpeed(Blocks.STONE.defaultBlockState()));
        key(GLFW.GLFW_KEY_W, true);
        g.tick(15);
        key(GLFW.GLFW_KEY_W, false);
        // After walking, the client's walk animation speed stays under 0.1.
        assertTrue(g.clientPlayer.walkAnimation.speed() < 0.1f);
    }

    @Test
    void widgetTogglesAndOpensTheConfigScreenWhoseButtonSetsKeepOffGround() {
        g.tick();
        key(GLFW.GLFW_KEY_B, true);
        key(GLFW.GLFW_KEY_B, false);
        g.tick(2);
        // The locomotion tab is found by its icon's texture path.
        clickText("tabs/locomotion");
        clickText("Disable");
        assertFalse(BackpackItem.isLocomotionEnabled(bp));
        clickText("Enable");
        assertTrue(BackpackItem.isLocomotionEnabled(bp));
        clickText("Configure");
        assertInstanceOf(LocomotionConfigScreen.class, g.minecraft.screen);
        // Both the client screen and the server menu must be the locomotion config ones.
        assertInstanceOf(LocomotionConfigMenu.class, g.serverPlayer.containerMenu);
        // The label shows the current state, so clicking ON turns the option off and the label
        // becomes OFF.
        clickText("Keep Off Ground: ON");
        assertFalse(BackpackItem.isLocomotionKeepOffGround(bp));
        clickText("Keep Off Ground: OFF");
        assertTrue(BackpackItem.isLocomotionKeepOffGround(bp));
    }

    /**
     * Presses or releases a key in window 1 with no modifiers: action 1 is press, 0 is release.
     */
    void key(int glfwKey, boolean down) { g.minecraft.keyboardHandler.keyPress(1L, glfwKey, 0, down ? 1 : 0, 0); }

    /**
     * Checks done before each tick and once more at the end. It returns true without ticking if
     * done already holds, and false if it still fails after max ticks.
     */
    boolean tickUntil(int max, BooleanSupplier done) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) g.tick();
        return done.getAsBoolean();
    }

    /**
     * Renders a frame and takes the first draw with non-null text containing s, or fails with "not
     * drawn". It then left-clicks 2 GUI pixels right of and below that draw's top left, and ticks
     * twice.
     */
    void clickText(String s) {
        g.renderFrame();
        GuiGraphics.Draw d = g.minecraft.gameRenderer.guiGraphics.draws.stream().filter(x -> x.text() != null && x.text().contains(s)).findFirst().orElseThrow(() -> new AssertionError("not drawn: " + s));
        // Converts GUI pixels to window pixels, so a 1708-pixel window with an 854-wide GUI gives
        // 2.
        double scale = (double) g.minecraft.getWindow().getScreenWidth() / g.minecraft.getWindow().getGuiScaledWidth();
        g.minecraft.mouseHandler.onMove(1L, (d.x() + 2) * scale, (d.y() + 2) * scale);
        g.minecraft.mouseHandler.onPress(1L, 0, 1, 0);
        g.minecraft.mouseHandler.onPress(1L, 0, 0, 0);
        g.tick(2);
    }
}
