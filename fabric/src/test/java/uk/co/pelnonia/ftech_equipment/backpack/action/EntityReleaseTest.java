package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.InGame;

/** Release key: held down it charges (action-bar percent, up to 40 ticks); let go, a charge from 6 ticks throws every held
 *  entity along the look with speed 0.8..2.8 and lift 0.12..0.67 from the charge, a shorter one drops them; the arms retract. */
@ExtendWith(InGame.class)
class EntityReleaseTest {
    @AfterEach
    void reset() { Grabbing.reset(); }

    /** Velocity after the throw tick, which applies one tick of air drag and gravity to the set velocity. */
    private static void assertThrown(Grabbing t, Pig pig, double charge) {
        Vec3 look = t.g.serverPlayer.getLookAngle();
        double speed = (0.8 + 2.0 * charge) * 0.91;
        Vec3 v = pig.getDeltaMovement();
        assertEquals(look.x * speed, v.x, 1e-6);
        assertEquals(look.z * speed, v.z, 1e-6);
        assertEquals((0.12 + 0.55 * charge - 0.08) * 0.98, v.y, 1e-6);
    }

    @Test
    void releaseKeyThrowsEveryHeldEntityAlongTheLook() {
        Grabbing t = new Grabbing(true);
        Pig first = t.spawn(EntityType.PIG, 4.5);
        t.grab(12);
        Pig second = t.spawn(EntityType.PIG, 4.5);
        t.grab(12);
        t.key(Grabbing.RELEASE, true);
        t.g.tick(21);
        assertEquals("Throw charge: 50%", t.g.minecraft.gui.overlayMessageString.getString());
        t.key(Grabbing.RELEASE, false);
        t.g.tick();
        assertThrown(t, first, 0.5);
        assertThrown(t, second, 0.5);
        assertEquals(0, t.arm(0).direction());
        assertTrue(t.arm(1).actionState().isEmpty());
        double z = first.getZ();
        t.g.tick(10);
        assertTrue(first.getZ() > z + 3);
        assertTrue(t.arm(0).isIdle() && t.arm(1).isIdle());
        assertTrue(t.onClient(first).getZ() > z + 3, "the client follows the server again");
    }

    @Test
    void shortChargeDropsAndChargeIsCappedAtFortyTicks() {
        Grabbing t = new Grabbing(true);
        Pig pig = t.spawn(EntityType.PIG, 4.5);
        t.grab(12);
        double z = pig.getZ();
        t.release(6);
        assertEquals(0, pig.getDeltaMovement().horizontalDistance(), "5 ticks: dropped");
        t.g.tick(10);
        assertEquals(0, pig.getY(), 1e-6);
        assertEquals(z, pig.getZ(), 1e-6);
        assertTrue(t.arm(0).isIdle());

        t.grab(12);
        t.release(7);
        assertThrown(t, pig, 6 / 40.0);
        t.g.tick(30);

        pig.moveTo(0.5, 0, 4.5, 0, 0);
        t.grab(12);
        t.key(Grabbing.RELEASE, true);
        t.g.tick(60);
        assertEquals("Throw charge: 100%", t.g.minecraft.gui.overlayMessageString.getString());
        t.key(Grabbing.RELEASE, false);
        t.g.tick();
        assertThrown(t, pig, 1.0);
    }
}
