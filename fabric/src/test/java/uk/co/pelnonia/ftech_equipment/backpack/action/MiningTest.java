/*
 * Each test starts a fresh game, then uses the Arms helpers to wear a backpack, mount a drill, set
 * the replicate grid, fill blocks and queue instructions. Breaking a block through the server
 * player's game mode queues build instructions on the worn backpack, and ticking lets the drill
 * arm work through that queue. The checks read the world, the backpack storage, the drill's
 * damage, and the break-progress and sound records that the level keeps.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.BackpackArm.TOP_LEFT;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;

/** A block the player breaks is copied over the replicate grid: the drill arms mine the grid's blocks into storage. */
@ExtendWith(InGame.class)
class MiningTest {
    /**
     * Used as the target state of queued break instructions, both by Arms.queue here and by the
     * grid the player's break creates.
     */
    static final BlockState BREAK = Blocks.STRUCTURE_VOID.defaultBlockState();
    Game g;

    @BeforeEach
    void start() { g = Game.start(); }

    @Test
    void breakingABlockMinesTheReplicateGridIntoStorage() {
        ItemStack bp = Arms.drill(Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get()), TOP_LEFT);
        // One block each way around the broken block at (0,1,3) gives a 3 by 3 grid over x -1..1
        // and y 0..2. Leaving out the player's own block gives 9 - 1 = 8 instructions.
        Arms.replicate(bp, 1, 1, 1, 1);
        Arms.fill(g, Blocks.STONE, -1, 0, 3, 1, 2, 3);
        Arms.fill(g, Blocks.DIRT, 1, 2, 3, 1, 2, 3);
        BlockPos wet = new BlockPos(-1, 0, 3);
        // Flag 3 both updates neighbours and sends the change to clients. A waterlogged leaves
        // block checks that mining leaves water behind rather than air.
        g.serverLevel.setBlock(wet, Blocks.OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.WATERLOGGED, true), 3);
        g.tick();
        g.serverPlayer.gameMode.destroyBlock(new BlockPos(0, 1, 3));
        assertEquals(8, BackpackItem.getBuildInstructions(bp).size());

        // The loop is bounded at 300 ticks and stops once the queue is empty. From the second tick
        // on, the arm's progress must stay above 0.01, so the arm never fully retracts between
        // blocks.
        for (int i = 0; i < 300 && !BackpackItem.getBuildInstructions(bp).isEmpty(); i++) {
            g.tick();
            assertTrue(i == 0 || Arms.arm(bp, TOP_LEFT).progress() > 0.01f, "a retracting drill arm is sent on to the next block");
        }
        for (int x = -1; x <= 1; x++) for (int y = 0; y <= 2; y++) if (!wet.equals(new BlockPos(x, y, 3))) assertTrue(g.serverLevel.getBlockState(new BlockPos(x, y, 3)).isAir());
        assertTrue(g.serverLevel.getBlockState(wet).is(Blocks.WATER), "a waterlogged block leaves its water");
        // Of the nine stone blocks, dirt replaced one, the leaves replaced one and the player
        // broke one, so 9 - 3 = 6 cobblestone drops reach storage.
        assertEquals(6, Arms.stored(bp, Items.COBBLESTONE));
        assertEquals(1, Arms.stored(bp, Items.DIRT));
        // The drill takes one point of damage per block it mines: 6 stone + 1 dirt + 1 leaves = 8.
        assertEquals(8, BackpackItem.getDrillForArm(bp, TOP_LEFT).getDamageValue());
        // The crack overlay must have reached stage 5 under the drill's break id at some point
        // during the dig.
        assertTrue(g.serverLevel.breakProgress.stream().anyMatch(p -> p.id() == 1000 && p.progress() == 5), "crack overlay");
        // The final recorded progress of -1 removes the overlay once the digging is done.
        assertEquals(-1, g.serverLevel.breakProgress.get(g.serverLevel.breakProgress.size() - 1).progress());
        assertTrue(g.serverLevel.sounds.stream().anyMatch(s -> s.sound() == Blocks.STONE.defaultBlockState().getSoundType().getHitSound()));
    }

    @Test
    void takingTheDrillAwayMidDigClearsTheCrackOverlay() {
        ItemStack bp = Arms.drill(Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get()), TOP_LEFT);
        Arms.fill(g, Blocks.STONE, 0, 0, 3, 0, 0, 3);
        Arms.queue(bp, BREAK, new BlockPos(0, 0, 3));
        // Waits up to 80 ticks until the crack overlay has started on the queued stone.
        assertTrue(Arms.tickUntil(g, 80, () -> g.serverLevel.breakProgress.stream().anyMatch(p -> p.id() == 1000 && p.progress() >= 0)));
        // Taking the drill out mid-dig must send the arm back to idle, leave the block standing
        // and clear the overlay.
        BackpackItem.setDrillForArm(bp, TOP_LEFT, ItemStack.EMPTY);
        assertTrue(Arms.tickUntil(g, 60, () -> Arms.arm(bp, TOP_LEFT).isIdle()));
        assertFalse(g.serverLevel.getBlockState(new BlockPos(0, 0, 3)).isAir());
        assertEquals(-1, g.serverLevel.breakProgress.get(g.serverLevel.breakProgress.size() - 1).progress());
    }

    @Test
    void nothingIsQueuedWithoutUpgradeDrillOrReplication_andABatchWaitsForAnEmptyQueueWithoutTheQueueUpgrade() {
        ItemStack bp = Arms.drill(Arms.wear(g), TOP_LEFT);
        // Extents 1,1,0,0 make a row of three, so breaking the middle block queues the 2 outer
        // ones.
        Arms.replicate(bp, 1, 1, 0, 0);
        assertEquals(0, breakRow(bp), "no block operations upgrade");
        BackpackItem.setUpgradeSlot(bp, 0, new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()));
        BackpackItem.setDrillForArm(bp, TOP_LEFT, ItemStack.EMPTY);
        assertEquals(0, breakRow(bp), "no drill");
        Arms.drill(bp, TOP_LEFT);
        // The same extents with enabled set to false must queue nothing.
        BackpackItem.setReplicateParams(bp, new BackpackBuildInstructionsReplicateParamsComponent(false, 1, 1, 0, 0));
        assertEquals(0, breakRow(bp), "replication off");
        Arms.replicate(bp, 1, 1, 0, 0);
        assertEquals(2, breakRow(bp));

        // A pending instruction far away stays in the queue, so breakRow adds nothing until the
        // queue upgrade goes into slot 1.
        Arms.queue(bp, BREAK, new BlockPos(0, 5, 12));
        assertEquals(0, breakRow(bp), "a pending batch blocks the next");
        BackpackItem.setUpgradeSlot(bp, 1, new ItemStack(QUEUE_UPGRADE_ITEM.get()));
        assertEquals(2, breakRow(bp));
    }

    /** Breaks the middle of a row of three stone blocks in front of the player; the instructions queued (then cleared). */
    int breakRow(ItemStack bp) {
        Arms.fill(g, Blocks.STONE, -1, 0, 3, 1, 0, 3);
        List<BackpackBuildInstructionComponent> before = BackpackItem.getBuildInstructions(bp);
        g.serverPlayer.gameMode.destroyBlock(new BlockPos(0, 0, 3));
        // Counts only what the break added. The earlier list is then put back, so a pending batch
        // survives the call.
        int n = BackpackItem.getBuildInstructions(bp).size() - before.size();
        BackpackItem.clearBuildInstructions(bp);
        BackpackItem.addBuildInstructions(bp, before);
        return n;
    }

    @Test
    void armsMineOnlyBlocksInReachAndSight_andASpentDrillLeavesItsSlot() {
        ItemStack bp = Arms.drill(Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get()), TOP_LEFT);
        // far, at z 11, is out of reach; hidden, at z 5, sits behind the stone at z 4; a and b
        // stand at either side of the player.
        BlockPos far = new BlockPos(0, 0, 11), hidden = new BlockPos(0, 0, 5), a = new BlockPos(2, 0, 0), b = new BlockPos(-2, 0, 0);
        Arms.fill(g, Blocks.STONE, 0, 0, 4, 0, 0, 5);
        Arms.fill(g, Blocks.DIRT, 0, 0, 11, 0, 0, 11);
        Arms.fill(g, Blocks.DIRT, 2, 0, 0, 2, 0, 0);
        Arms.fill(g, Blocks.DIRT, -2, 0, 0, -2, 0, 0);
        ItemStack drill = BackpackItem.getDrillForArm(bp, TOP_LEFT);
        // The drill is one point from breaking, so it wears out after its first block and its slot
        // empties.
        drill.setDamageValue(drill.getMaxDamage() - 1);
        BackpackItem.setDrillForArm(bp, TOP_LEFT, drill);
        Arms.queue(bp, BREAK, far, hidden, a, b);

        g.tick(80);
        assertFalse(g.serverLevel.getBlockState(far).isAir(), "out of reach");
        assertFalse(g.serverLevel.getBlockState(hidden).isAir(), "out of sight");
        assertNotEquals(g.serverLevel.getBlockState(a).isAir(), g.serverLevel.getBlockState(b).isAir(), "the spent drill mined one block");
        assertTrue(BackpackItem.getDrillForArm(bp, TOP_LEFT).isEmpty());
        // Of the four queued blocks only one was mined, so 4 - 1 = 3 instructions remain.
        assertEquals(3, BackpackItem.getBuildInstructions(bp).size());
    }
}
