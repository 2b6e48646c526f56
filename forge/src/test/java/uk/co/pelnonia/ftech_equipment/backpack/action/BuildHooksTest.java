/*
 * Tests that a worn backpack's arms repeat a player's block break and block place across a row.
 * The backpack gets a block operations upgrade, a drill on the TOP_LEFT arm and replicate
 * parameters. The test then breaks one stone block of a three-block row and places one
 * cobblestone, checking the whole row each time. The same backpack count is read at both
 * checkpoints, so the test also fixes how the backpack's inventory changes across the two actions.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import top.theillusivec4.curios.api.CuriosApi;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;

/** The Forge start's server tick, break and place hooks drive the arms of a backpack worn in the Curios back slot. */
@ExtendWith(InGame.class)
class BuildHooksTest {
    Game g;

    /**
     * Each test gets its own Game from Game.start(), so world and player state from one test does
     * not carry into the next.
     */
    @BeforeEach
    void start() { g = Game.start(); }

    @Test
    void brokenAndPlacedBlocksAreReplicatedByTheArms() {
        ItemStack bp = new ItemStack(BACKPACK_ITEM.get());
        BackpackItem.setUpgradeSlot(bp, 0, new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()));
        BackpackItem.setDrillForArm(bp, BackpackArm.TOP_LEFT, new ItemStack(ROBOTIC_DRILL_ITEM.get()));
        // The expectations below, where a whole row from x = -1 to 1 follows an action on the
        // block at x = 0, depend on these values.
        BackpackItem.setReplicateParams(bp, new BackpackBuildInstructionsReplicateParamsComponent(true, 1, 1, 0, 0));
        // The map is an identity step, and orElseThrow fails the test outright if the player has
        // no Curios inventory.
        CuriosApi.getCuriosInventory(g.serverPlayer).map(c -> c).orElseThrow().setEquippedCurio("back", 0, bp);
        // Flag 3 is the standard neighbour-update plus client-sync flag.
        for (int x = -1; x <= 1; x++) g.serverLevel.setBlock(new BlockPos(x, 0, 3), Blocks.STONE.defaultBlockState(), 3);
        g.tick();

        // Only the middle block is broken by the player, so the blocks at x = -1 and x = 1 can
        // only be cleared by the arms.
        g.serverPlayer.gameMode.destroyBlock(new BlockPos(0, 0, 3));
        g.tick(60);
        for (int x = -1; x <= 1; x++) assertTrue(g.serverLevel.getBlockState(new BlockPos(x, 0, 3)).isAir(), "x " + x);
        assertEquals(2, count(bp));

        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COBBLESTONE));
        BlockPos floor = new BlockPos(0, -1, 3);
        // Clicking the UP face of the floor at (0, -1, 3) puts the cobblestone at (0, 0, 3), the
        // middle of the row cleared above.
        g.serverPlayer.getMainHandItem().useOn(new UseOnContext(g.serverPlayer, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
        g.tick(60);
        for (int x = -1; x <= 1; x++) assertTrue(g.serverLevel.getBlockState(new BlockPos(x, 0, 3)).is(Blocks.COBBLESTONE), "x " + x);
        assertEquals(0, count(bp));
    }

    /**
     * Sums the counts of all entries in the readonly inventory, so an empty inventory gives 0.
     */
    static int count(ItemStack bp) { return BackpackItem.getReadonlyInventory(bp, true).stream().mapToInt(c -> c.count()).sum(); }
}
