/*
 * Each test starts a fresh game and wears a backpack through Arms with chosen upgrades and a
 * drill. It then stores items, sends replicate params, or queues break instructions, and ticks.
 * The checks cover the storage limit, the grid size the range upgrades allow, and the mining time
 * per block, which is read from the arm's action state.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.BackpackArm.TOP_LEFT;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/** What the upgrades and the drill change: storage capacity, the replicate range, breaking time. */
@ExtendWith(InGame.class)
class UpgradesTest {
    static final BlockState BREAK = Blocks.STRUCTURE_VOID.defaultBlockState();
    Game g;

    @BeforeEach
    void start() { g = Game.start(); }

    @Test
    void storageUpgradesRaiseTheCapacity_andMinedDropsBeyondItFallAtTheBlock() {
        ItemStack bp = Arms.drill(Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get(), STORAGE_UPGRADE_1_ITEM.get()), TOP_LEFT);
        // Offering 1501 dirt returns 1 left over, so the capacity is 1500.
        assertEquals(1, BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 1501), bp), "capacity 1000 + 500");
        // Taking one dirt back leaves exactly one free place in storage.
        BackpackItem.retrieveItemStack(new ItemStack(Items.DIRT), bp);
        BlockPos a = new BlockPos(3, 0, 4), b = new BlockPos(-3, 0, 4);
        Arms.fill(g, Blocks.STONE, 3, 0, 4, 3, 0, 4);
        Arms.fill(g, Blocks.STONE, -3, 0, 4, -3, 0, 4);
        // The first cobblestone fills that last place; the second drops as an item entity at its
        // block, inside the box checked below.
        Arms.queue(bp, BREAK, a, b);
        g.tick(60);
        assertTrue(g.serverLevel.getBlockState(a).isAir() && g.serverLevel.getBlockState(b).isAir());
        assertEquals(1, Arms.stored(bp, Items.COBBLESTONE));
        assertEquals(1, g.serverLevel.getEntitiesOfClass(ItemEntity.class, new AABB(-5, -1, 2, 6, 2, 7), e -> e.getItem().is(Items.COBBLESTONE)).size());
    }

    @Test
    void rangeUpgradesRaiseTheReplicateLimit() {
        ItemStack bp = Arms.drill(Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get(), RANGE_UPGRADE_ITEM.get(), RANGE_UPGRADE_ITEM.get()), TOP_LEFT);
        // Asking for 5 each way is cut to 3 by the two range upgrades, so breaking (0,3,5) queues
        // a 7 by 7 grid minus the broken block: 48.
        FTechEquipmentNetworking.sendBuildInstructionsReplicateParams(true, 5, 5, 5, 5);
        g.tick();
        Arms.fill(g, Blocks.STONE, -3, 0, 5, 3, 6, 5);
        g.serverPlayer.gameMode.destroyBlock(new BlockPos(0, 3, 5));
        assertEquals(7 * 7 - 1, BackpackItem.getBuildInstructions(bp).size(), "1 + 1 per range upgrade each way");
    }

    @Test
    void breakingTimeFollowsHardnessAndEfficiency_andUnbreakableBlocksAreSkipped() {
        ItemStack bp = Arms.drill(Arms.wear(g), TOP_LEFT);
        BlockPos stone = new BlockPos(2, 0, 2), dirt = new BlockPos(-2, 0, 2), bedrock = new BlockPos(0, 0, 3), fast = new BlockPos(0, 0, -3);
        Arms.fill(g, Blocks.STONE, 2, 0, 2, 2, 0, 2);
        Arms.fill(g, Blocks.DIRT, -2, 0, 2, -2, 0, 2);
        Arms.fill(g, Blocks.BEDROCK, 0, 0, 3, 0, 0, 3);
        Arms.queue(bp, BREAK, stone, dirt, bedrock);
        Map<BlockPos, Integer> ticks = new HashMap<>();
        // Records the arm's total mining ticks, keyed by the block its extended tip is in,
        // whenever that total is positive.
        Runnable watch = () -> {
            BackpackArmComponent arm = Arms.arm(bp, TOP_LEFT);
            int total = arm.actionState().getInt(MiningAction.KEY_MINING_TOTAL_TICKS);
            if (total > 0) ticks.put(BlockPos.containing(arm.extendedPos()), total);
        };
        // The condition runs each tick, so it samples the arm before the queue empties or 120
        // ticks pass.
        Arms.tickUntil(g, 120, () -> { watch.run(); return BackpackItem.getBuildInstructions(bp).isEmpty(); });
        assertEquals(6, ticks.get(stone), "ceil(30 * 1.5 / 8)");
        assertEquals(2, ticks.get(dirt), "ceil(30 * 0.5 / 8)");
        // Bedrock never gets a positive mining total, so it is skipped and stays in place.
        assertFalse(ticks.containsKey(bedrock));
        assertTrue(g.serverLevel.getBlockState(bedrock).is(Blocks.BEDROCK));

        ItemStack drill = BackpackItem.getDrillForArm(bp, TOP_LEFT);
        // Efficiency II raises the speed to 13, so stone takes ceil(30 × 1.5 / 13) = ceil(3.46) =
        // 4 ticks.
        drill.enchant(Enchantments.BLOCK_EFFICIENCY, 2);
        BackpackItem.setDrillForArm(bp, TOP_LEFT, drill);
        Arms.fill(g, Blocks.STONE, 0, 0, -3, 0, 0, -3);
        Arms.queue(bp, BREAK, fast);
        Arms.tickUntil(g, 60, () -> { watch.run(); return BackpackItem.getBuildInstructions(bp).isEmpty(); });
        assertEquals(4, ticks.get(fast), "Efficiency II: speed 8 + 2 * 2 + 1");
    }
}
