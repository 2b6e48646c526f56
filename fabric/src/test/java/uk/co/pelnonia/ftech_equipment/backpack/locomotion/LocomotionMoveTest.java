/*
 * Checks how a locomotion backpack moves its wearer. The cases are movement keys pushing a
 * grabbing player, hovering and up-down steering with keep-off-ground on and off, the push beside
 * a low wall, and server handling of client-reported velocity. They also cover fall distance and
 * riding as a passenger or as a boat driver. Keys go in through the client keyboard, and effects
 * are read on both client and server players. Several checks compare client values with
 * LocomotionController.getSyncedVelocity, so movement computed on the client must reach the
 * server.
 */
package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@ExtendWith(InGame.class)
class LocomotionMoveTest {
    Game g;

    @BeforeEach
    void start() { g = Game.get(); }

    @Test
    void movementKeysPushTheGrabbingPlayerAndTheServerGetsItsVelocity() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length >= 2));
        double z = g.clientPlayer.getZ();
        Loco.key(g, GLFW.GLFW_KEY_W, true);
        g.tick(15);
        Loco.key(g, GLFW.GLFW_KEY_W, false);
        assertTrue(g.clientPlayer.getDeltaMovement().z > 0.4, g.clientPlayer.getDeltaMovement().toString());
        assertTrue(g.clientPlayer.getZ() - z > 3);
        // The client's velocity must reach the server unchanged, both as the synced value and as
        // the server player's motion, and the two positions must match.
        assertEquals(g.clientPlayer.getDeltaMovement(), LocomotionController.getSyncedVelocity(g.serverPlayer));
        assertTrue(g.serverPlayer.getDeltaMovement().z > 0.4);
        assertEquals(g.clientPlayer.position(), g.serverPlayer.position());
    }

    @Test
    void keepOffGroundHoversWhileJumpAndSneakSteerUpAndDown() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        // Keep-off-ground starts on, so after 80 ticks the player must hover between y 3 and 10
        // and hold that height within 1 block for 20 more ticks.
        g.tick(80);
        double hover = g.clientPlayer.getY();
        assertTrue(hover > 3 && hover < 10, "hover " + hover);
        g.tick(20);
        assertEquals(hover, g.clientPlayer.getY(), 1);
        Loco.key(g, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        g.tick(20);
        Loco.key(g, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertTrue(g.clientPlayer.getY() < hover - 2, "sneak " + g.clientPlayer.getY());

        FTechEquipmentNetworking.sendLocomotionKeepOffGroundToggle(false);
        // With keep-off-ground off, a player placed at y = 6 must hold still vertically, within
        // 0.03, rather than rise or fall.
        Loco.place(g, 0.5, 6, 0.5);
        g.tick(10);
        assertFalse(BackpackItem.isLocomotionKeepOffGround(bp));
        assertEquals(0, g.clientPlayer.getDeltaMovement().y, 0.03);
        double y = g.clientPlayer.getY();
        Loco.key(g, GLFW.GLFW_KEY_SPACE, true);
        g.tick(10);
        Loco.key(g, GLFW.GLFW_KEY_SPACE, false);
        assertTrue(g.clientPlayer.getY() > y + 1, "jump " + g.clientPlayer.getY());
        Loco.key(g, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        g.tick(20);
        Loco.key(g, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertTrue(g.clientPlayer.getDeltaMovement().y < -0.3, "sneak " + g.clientPlayer.getDeltaMovement());
    }

    @Test
    void hoverPushBesideAWallAtFootLevelStaysWithinItsOnGroundMaximum() {
        // A one-block-high stone row at x = 2 acts as the wall at foot level.
        Loco.fill(g, Blocks.STONE, 2, 0, -2, 2, 0, 2);
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length >= 1));
        g.tick();
        double vy = g.clientPlayer.getDeltaMovement().y;
        // The first upward push after the grab is bounded by UPWARD_FORCE times
        // GROUND_CLEARANCE_THRESHOLD, the on-ground maximum.
        assertTrue(vy > 0 && vy <= LocomotionController.UPWARD_FORCE * LocomotionController.GROUND_CLEARANCE_THRESHOLD, "push " + vy);
    }

    @Test
    void theServerAppliesNoReportedVelocityWithoutTheLocomotionUpgrade() {
        Loco.wear(g);
        g.tick();
        // Without the upgrade, a reported upward velocity of 2 must be ignored; the 0.5 tolerance
        // leaves room for ordinary motion.
        FTechEquipmentNetworking.sendVelocitySync(0, 2, 0);
        g.tick();
        assertEquals(0, g.serverPlayer.getDeltaMovement().y, 0.5);
        assertEquals(0, LocomotionController.getSyncedVelocity(g.serverPlayer).y, 0.5);
    }

    @Test
    void noGrabbingArmNoPushAndFallsDoNotCountWhileLocomotionIsOn() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        // Placed at y = 40, where no arm grabs within 10 ticks, the player falls under gravity.
        // Ten ticks at 0.08 give about −0.8, with 0.2 allowed for air drag.
        Loco.place(g, 200.5, 40, 200.5);
        g.tick(10);
        assertEquals(0, LocomotionController.countGrabbingArms(bp));
        assertEquals(-0.08 * 10, g.clientPlayer.getDeltaMovement().y, 0.2);
        // Fall distance stays 0 while locomotion is on; five ticks after it is turned off, it
        // exceeds 3.
        assertEquals(0, g.serverPlayer.fallDistance);
        FTechEquipmentNetworking.sendLocomotionToggle(false);
        g.tick(5);
        assertTrue(g.serverPlayer.fallDistance > 3, "fall " + g.serverPlayer.fallDistance);
    }

    @Test
    void ridingAsAPassengerTurnsLocomotionOffWithAMessage() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        Pig pig = EntityType.PIG.create(g.serverLevel);
        pig.moveTo(3.5, 0, 3.5, 0, 0);
        g.serverLevel.addFreshEntity(pig);
        g.tick();
        g.serverPlayer.startRiding(pig, true);
        // Riding a pig makes the player a passenger, which must switch locomotion off and show the
        // reason on the action bar.
        g.tick(3);
        assertTrue(g.clientPlayer.isPassenger());
        assertFalse(BackpackItem.isLocomotionEnabled(bp));
        assertEquals("Locomotion disabled while riding as a passenger", g.minecraft.gui.overlayMessageString.getString());
    }

    @Test
    void drivingABoatLiftsAndPushesTheBoat() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        Boat boat = new Boat(g.serverLevel, 0.5, 0, 0.5);
        g.serverLevel.addFreshEntity(boat);
        g.tick();
        g.serverPlayer.startRiding(boat, true);
        g.tick(2);
        Boat client = (Boat) g.clientPlayer.getVehicle();
        // The client player must be the boat's controlling passenger, unlike in the pig case, so
        // locomotion stays on.
        assertSame(g.clientPlayer, client.getControllingPassenger());
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length >= 1));
        g.tick(30);
        assertTrue(client.getY() > 2, "boat " + client.position());
        double z = client.getZ();
        Loco.key(g, GLFW.GLFW_KEY_W, true);
        g.tick(10);
        Loco.key(g, GLFW.GLFW_KEY_W, false);
        assertTrue(client.getZ() > z + 1, "boat " + client.position());
        assertTrue(BackpackItem.isLocomotionEnabled(bp));
        // Client and server boats must agree in position, and the boat's client velocity must be
        // what the server received.
        assertEquals(client.position(), boat.position());
        assertEquals(client.getDeltaMovement(), LocomotionController.getSyncedVelocity(g.serverPlayer));
    }
}
