/*
 * Tests feed client input through the Grabbing set-up and then check the server side. Key presses
 * go through the keyboard handler and scrolls through the mouse handler, and each scroll is
 * followed by one tick. The held offset is read back from the arm's server-side action state, and
 * the pig's centre is compared with a computed hold point. Grabbing.reset after each test unbinds
 * the keys and restarts the game, so no offset or grab carries over between tests.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.action.Grabbing.SHIFT;
import static uk.co.pelnonia.ftech_equipment.backpack.action.Grabbing.center;
import static uk.co.pelnonia.ftech_equipment.backpack.action.Grabbing.holdPoint;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.InGame;

/** Shift + mouse scroll while holding moves the hold point along the look, one 0.35 step per scroll, clamped to -1.75..6;
 *  the client start hands the scroll to the program and a consumed scroll does not reach the hotbar. */
@ExtendWith(InGame.class)
class EntityHoldDistanceTest {
    @AfterEach
    void reset() { Grabbing.reset(); }

    /**
     * Shift is down only around the scroll call and is let go before the tick, so the shift check
     * must happen when the scroll arrives; the tick then lets the server move the held entity.
     */
    private static void scroll(Grabbing t, boolean shift, double amount) {
        t.key(SHIFT, shift);
        t.g.minecraft.mouseHandler.onScroll(1L, 0, amount);
        t.key(SHIFT, false);
        t.g.tick();
    }

    @Test
    void shiftScrollMovesHeldPigAlongTheLook() {
        Grabbing t = new Grabbing(true);
        Pig pig = t.spawn(EntityType.PIG, 4.5);
        t.grab(12);
        int slot = t.g.clientPlayer.getInventory().selected;
        // An amount of 3.0 still gives a single 0.35 step, so the step is taken per scroll event
        // and not scaled by the amount.
        scroll(t, true, 3.0);
        assertEquals(slot, t.g.clientPlayer.getInventory().selected, "the consumed scroll does not reach the hotbar");
        assertEquals(0.35, t.arm(0).actionState().getDouble("holdDistanceOffset"), 1e-9);
        // With the pig spawned at z 4.5, the default forward distance is 3.15, so one step puts
        // the pig at 3.15 + 0.35 = 3.5 along the look.
        assertEquals(0, holdPoint(t.g.serverPlayer, 3.5, 0, 0.55).distanceTo(center(pig)), 1e-6);
        // A negative amount steps back once: 0.35 - 0.35 = 0, which returns the pig to the 3.15
        // base.
        scroll(t, true, -0.5);
        assertEquals(0, holdPoint(t.g.serverPlayer, 3.15, 0, 0.55).distanceTo(center(pig)), 1e-6);
    }

    @Test
    void offsetIsClampedSharedByNewGrabsAndScrollIsOnlyTakenWhenItApplies() {
        Grabbing t = new Grabbing(true);
        Pig pig = t.spawn(EntityType.PIG, 4.5);
        int slot = t.g.clientPlayer.getInventory().selected;
        scroll(t, true, 1);
        // With nothing held, a positive scroll moves the hotbar one slot down, and slot 0 wraps to
        // 8 through (slot + 8) % 9.
        assertEquals((slot + 8) % 9, t.g.clientPlayer.getInventory().selected, "nothing held: the hotbar scrolls");
        t.grab(12);
        t.g.clientPlayer.setXRot(0);
        // Twenty steps would give 20 × 0.35 = 7.0, which is capped at 6, so the pig ends 3.15 + 6
        // = 9.15 ahead along the now level look.
        for (int i = 0; i < 20; i++) scroll(t, true, 1);
        assertEquals(6.0, t.arm(0).actionState().getDouble("holdDistanceOffset"), 1e-9);
        assertEquals(0, holdPoint(t.g.serverPlayer, 9.15, 0, 0.55).distanceTo(center(pig)), 1e-6);

        // The zombie at z 5 is taken by the second arm, and that arm starts with the offset
        // already in effect.
        t.spawn(EntityType.ZOMBIE, 5);
        t.grab(12);
        assertEquals(6.0, t.arm(1).actionState().getDouble("holdDistanceOffset"), 1e-9, "a new hold takes the current offset");
        // Thirty steps down from 6 would reach 6 - 10.5, which is floored at -1.75; both arms
        // share the one offset.
        for (int i = 0; i < 30; i++) scroll(t, true, -1);
        assertEquals(-1.75, t.arm(0).actionState().getDouble("holdDistanceOffset"), 1e-9);
        assertEquals(-1.75, t.arm(1).actionState().getDouble("holdDistanceOffset"), 1e-9);

        slot = t.g.clientPlayer.getInventory().selected;
        scroll(t, false, 1);
        assertEquals((slot + 8) % 9, t.g.clientPlayer.getInventory().selected, "no shift: the hotbar scrolls");
        // With the grab key held, shift+scroll is consumed but not applied: the hotbar stays where
        // the unshifted scroll left it, and the offset stays at -1.75.
        t.key(Grabbing.GRAB, true);
        scroll(t, true, 1);
        assertEquals((slot + 8) % 9, t.g.clientPlayer.getInventory().selected, "grab key down: swallowed");
        assertEquals(-1.75, t.arm(0).actionState().getDouble("holdDistanceOffset"), 1e-9, "and not applied");
    }
}
