/*
 * Checks, in a running game, when a locomotion backpack's arms grab blocks, what they hold, and
 * when they let go or move to another block. Each test wears a backpack with the locomotion
 * upgrade and ticks until arms grab. It then reads each arm's direction, progress, target block
 * and action-state flags through Loco. One case covers frost walker letting arms grab and freeze
 * water; another covers an arm moving to a nearer surface after the player is moved.
 */
package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.LocomotionAction;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@ExtendWith(InGame.class)
class LocomotionGrabTest {
    Game g;

    @BeforeEach
    void start() { g = Game.get(); }

    @Test
    void armsGrabTheWallAndFloorBesideThePlayerAndHold() {
        // A stone wall nine wide and nine tall at z = 3 gives the arms a surface beside the player
        // as well as the floor below.
        Loco.fill(g, Blocks.STONE, -4, 0, 3, 4, 8, 3);
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length >= 2));
        boolean wall = false;
        for (BackpackArmComponent c : Loco.grabbingArms(bp)) {
            BlockPos b = Loco.grabBlock(c);
            // A held grab reads direction 2 at full progress. Its block is either the floor layer
            // at y = -1 or the wall, and the arm's tip sits within one block of that block's
            // centre.
            assertEquals(2, c.direction());
            assertEquals(1.0f, c.progress());
            assertTrue(b.getY() == -1 || b.getZ() == 3, b.toString());
            assertTrue(c.extendedPos().distanceTo(b.getCenter()) < 1, c + " " + b);
            wall |= b.getZ() == 3;
        }
        assertTrue(wall);
        assertEquals(Loco.grabbingArms(bp).length, LocomotionController.countGrabbingArms(bp));
    }

    @Test
    void armsLetGoWhenTheirBlockGoesOrLocomotionIsTurnedOff() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length >= 2));
        BackpackArm arm = Arrays.stream(BackpackArm.values()).filter(a -> Loco.grabbing(Loco.arm(bp, a))).findFirst().get();
        g.serverLevel.setBlock(Loco.grabBlock(Loco.arm(bp, arm)), Blocks.AIR.defaultBlockState(), 3);
        g.tick();
        assertEquals(0, Loco.arm(bp, arm).direction());
        assertFalse(Loco.grabbing(Loco.arm(bp, arm)));

        FTechEquipmentNetworking.sendLocomotionToggle(false);
        g.tick();
        assertEquals(0, LocomotionController.countGrabbingArms(bp));
        for (BackpackArm a : BackpackArm.values()) assertEquals(0, Loco.arm(bp, a).direction(), a.name());
        // After locomotion is turned off, every arm must settle idle within 40 ticks and stay idle
        // for 20 more, so none grabs again while off.
        assertTrue(Loco.tickUntil(g, 40, () -> Loco.allIdle(bp)));
        g.tick(20);
        assertTrue(Loco.allIdle(bp));
    }

    @Test
    void frostWalkerLetsArmsGrabWaterAndFreezeIt() {
        Loco.fill(g, Blocks.WATER, 92, 0, 92, 108, 0, 108);
        Loco.place(g, 100.5, 10, 100.5);
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        // A 17-by-17 water layer lies under a player at y = 10. Without frost walker, no arm grabs
        // during 8 ticks of falling.
        g.tick(8);
        assertTrue(Loco.allIdle(bp));

        ItemStack frost = Loco.upgrade();
        frost.enchant(Enchantments.FROST_WALKER, 2);
        BackpackItem.setUpgradeSlot(bp, 0, frost);
        Loco.place(g, 100.5, 10, 100.5);
        assertTrue(Loco.tickUntil(g, 20, () -> Loco.grabbingArms(bp).length > 0));
        BackpackArmComponent water = Loco.grabbingArms(bp)[0];
        assertTrue(water.actionState().getBoolean(LocomotionAction.KEY_IS_WATER_SURFACE_TARGET));
        BlockPos b = Loco.grabBlock(water);
        assertTrue(g.serverLevel.getBlockState(b).is(Blocks.FROSTED_ICE), b.toString());
        int ice = 0;
        // The count scans a 9-by-9 square of the grabbed layer, centred on the grabbed block.
        for (BlockPos p : BlockPos.betweenClosed(b.offset(-4, 0, -4), b.offset(4, 0, 4))) if (g.serverLevel.getBlockState(p).is(Blocks.FROSTED_ICE)) ice++;
        assertEquals(45, ice); // Frost Walker II: a disc of radius 2 + 2 on the grabbed layer
    }

    @Test
    void aHoldingArmHopsToACloserSurfaceAsThePlayerMovesAway() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length >= 2));
        // Moves the player to x = 9.5 at its current height, away from where the arms hold.
        Loco.place(g, 9.5, g.clientPlayer.getY(), 0.5);
        boolean hopped = false;
        // Indexed by ordinal, so it must be at least as long as BackpackArm.values().
        BackpackArmComponent[] before = new BackpackArmComponent[8];
        for (int t = 0; t < 20 && !hopped; t++) {
            for (BackpackArm a : BackpackArm.values()) before[a.ordinal()] = Loco.arm(bp, a);
            g.tick();
            for (BackpackArm a : BackpackArm.values()) {
                BackpackArmComponent was = before[a.ordinal()], now = Loco.arm(bp, a);
                // A hop is an arm that held (direction 2) on one tick and is extending (direction
                // 1) under locomotion on the next. Its target must differ, and its progress must
                // have restarted below 0.6.
                if (Loco.grabbing(was) && was.direction() == 2 && LocomotionAction.ID.equals(now.actionType()) && now.direction() == 1) {
                    assertNotEquals(Loco.grabBlock(was), Loco.grabBlock(now));
                    assertTrue(now.progress() < 0.6f);
                    hopped = true;
                }
            }
        }
        assertTrue(hopped);
    }
}
