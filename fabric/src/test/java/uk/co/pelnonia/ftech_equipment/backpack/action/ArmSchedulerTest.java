/*
 * Checks the arm scheduler through server ticks on a worn backpack. It covers which action an idle
 * arm takes, that only one arm starts per tick, and how fast arms extend, hold and retract. It
 * also checks that the client's copy follows and that finished arms return to idle, putting their
 * items and tools back. Arm state is read from the backpack stack each time through Arms.arm, so
 * every assertion sees what the last tick wrote.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.BackpackArm.*;
import static uk.co.pelnonia.ftech_equipment.backpack.action.Arms.arm;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/** The server tick's arm scheduler: tasks by action priority, one arm starting at a time, motion and rest, kept in the stack's NBT. */
@ExtendWith(InGame.class)
class ArmSchedulerTest {
    /**
     * Set afresh by Game.start() before each test.
     */
    Game g;

    @BeforeEach
    void start() { g = Game.start(); }

    @Test
    void armsTakeTasksByPriorityExtendRetractAndComeBackIdle() {
        ItemStack bp = Arms.drill(Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get(), ITEM_PICKUP_UPGRADE_ITEM.get()), TOP_LEFT);
        BlockPos stone = new BlockPos(0, 0, 3);
        Arms.fill(g, Blocks.STONE, 0, 0, 3, 0, 0, 3);
        // One mining task at the stone; together with the diamond placed below, there are two
        // pending tasks feeding the progress rate.
        Arms.queue(bp, Blocks.STRUCTURE_VOID.defaultBlockState(), stone);
        g.serverLevel.addFreshEntity(new ItemEntity(g.serverLevel, -2.5, 0, 2.5, new ItemStack(Items.DIAMOND)));

        g.tick();
        // The drill arm, first in the balanced order, could also pick up: mining (10) outranks pickup (0).
        assertEquals(MiningAction.ID, arm(bp, TOP_LEFT).actionType());
        // A newly started arm sits at 0.01 and extends (direction 1).
        assertEquals(0.01f, arm(bp, TOP_LEFT).progress());
        assertEquals(1, arm(bp, TOP_LEFT).direction());
        assertTrue(arm(bp, TOP_RIGHT).isIdle(), "one arm starts per tick while another is just leaving");
        g.tick();
        assertEquals(PickupAction.ID, arm(bp, TOP_RIGHT).actionType());
        // Starting from 0.01, one tick adds 0.1 + 2 × 0.005 = 0.11, giving 0.12.
        assertEquals(0.12f, arm(bp, TOP_LEFT).progress(), 1e-5, "0.1 + 0.005 per pending task (1 block, 1 item)");
        // Read from the client player's backpack, so this checks that the server's arm state
        // reached the client within the tick.
        BackpackArmComponent client = arm(getBackpackOnPlayer(g.clientPlayer), TOP_LEFT);
        assertEquals(0.12f, client.progress(), 1e-5);
        assertEquals(MiningAction.ID, client.actionType());

        // Allows up to 200 ticks for both arms to finish and return; the stone then yields one
        // cobblestone and the diamond ends up stored.
        assertTrue(Arms.tickUntil(g, 200, () -> arm(bp, TOP_LEFT).isIdle() && arm(bp, TOP_RIGHT).isIdle()));
        assertTrue(g.serverLevel.getBlockState(stone).isAir());
        assertEquals(1, Arms.stored(bp, Items.COBBLESTONE));
        assertEquals(1, Arms.stored(bp, Items.DIAMOND));
        assertTrue(BackpackItem.getDrillForArm(bp, TOP_LEFT).is(ROBOTIC_DRILL_ITEM.get()), "the drill goes back to its slot");
    }

    @Test
    void armsMoveByTheirActionsMotionAndDirection() {
        ItemStack bp = Arms.wear(g, COMBAT_UPGRADE_ITEM.get());
        BackpackItem.setWeaponForArm(bp, TOP_LEFT, new ItemStack(Items.IRON_SWORD));
        Zombie zombie = EntityType.ZOMBIE.create(g.serverLevel);
        zombie.moveTo(0.5, 0, 5.5, 0, 0);
        g.serverLevel.addFreshEntity(zombie);
        Vec3 far = new Vec3(3, 2, 0);
        // The second and third arguments are progress and direction: LEFT is parked at 0.6 with
        // direction 2, and RIGHT is at 0.5 with direction 0 and 3 dirt in hand.
        BackpackItem.setArmData(LEFT, bp, new BackpackArmComponent(far, 0.6f, 2, ItemStack.EMPTY, null, new CompoundTag()));
        BackpackItem.setArmData(RIGHT, bp, new BackpackArmComponent(far, 0.5f, 0, new ItemStack(Items.DIRT, 3), null, new CompoundTag()));

        g.tick(3);
        assertEquals(AttackAction.ID, arm(bp, TOP_LEFT).actionType());
        // 0.01 on the first tick plus 0.2 on each of the next two gives 0.41.
        assertEquals(0.41f, arm(bp, TOP_LEFT).progress(), 1e-5, "a swing arm always moves 0.2 a tick");
        assertEquals(0.6f, arm(bp, LEFT).progress(), "direction 2 holds the arm");
        // 0.5 minus 0.1 for each of the 3 ticks.
        assertEquals(0.2f, arm(bp, RIGHT).progress(), 1e-5, "retracting 0.1 a tick with no pending work");
        g.tick(2);
        // Two more retract steps reach 0, where the arm counts as idle.
        assertTrue(arm(bp, RIGHT).isIdle());
        assertTrue(arm(bp, RIGHT).holdingStack().isEmpty());
        assertEquals(3, Arms.stored(bp, Items.DIRT), "a retracted arm stores what it holds");
    }
}
