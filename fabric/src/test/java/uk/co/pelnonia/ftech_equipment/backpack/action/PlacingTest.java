/*
 * Each test starts a fresh game and wears a backpack with the block operations upgrade, and
 * placeDirtOnTheFloorAt stands in for the player placing a block. That placement queues build
 * instructions over the replicate grid. Ticking lets the arms take items from storage and place
 * them, or return them when a spot is no longer free. The checks count blocks in the world, items
 * in storage, the instructions left, and the recorded sounds.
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
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/** A block the player places is copied over the replicate grid: the arms place the grid's free positions from storage. */
@ExtendWith(InGame.class)
class PlacingTest {
    Game g;

    @BeforeEach
    void start() { g = Game.start(); }

    @Test
    void placingABlockMakesTheArmsPlaceTheGridFromStorage() {
        ItemStack bp = Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get());
        // Extents 1,1,1,0 around (0,0,3) cover x -1..1 and y 0..1, which is six positions; leaving
        // out the player's block gives 5 instructions.
        Arms.replicate(bp, 1, 1, 1, 0);
        // Only three dirt are stored, so only three of the five positions can be filled.
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 3), bp);
        g.tick();
        placeDirtOnTheFloorAt(0, 3);
        assertEquals(5, BackpackItem.getBuildInstructions(bp).size());

        g.tick(60);
        int placed = 0;
        for (int x = -1; x <= 1; x++) for (int y = 0; y <= 1; y++) if (g.serverLevel.getBlockState(new BlockPos(x, y, 3)).is(Blocks.DIRT)) placed++;
        // With 5 queued and 3 placed, the 2 remaining instructions stay queued until dirt is
        // available.
        assertEquals(1 + 3, placed, "the player's block and one per stored item");
        assertEquals(0, Arms.stored(bp, Items.DIRT));
        assertEquals(2, BackpackItem.getBuildInstructions(bp).size(), "positions without an item wait");
        // At least one dirt place sound was played at volume 1.0.
        assertTrue(g.serverLevel.sounds.stream().anyMatch(s -> s.sound() == Blocks.DIRT.defaultBlockState().getSoundType().getPlaceSound() && s.volume() == 1.0F));
    }

    @Test
    void replaceablePositionsAreFilled_occupiedOnesSkipped_andACarriedItemGoesBackWhenItsSpotFills() {
        ItemStack bp = Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get());
        // In a row of three, the replaceable tall grass is queued but the stone is skipped, which
        // leaves a single instruction.
        Arms.replicate(bp, 1, 1, 0, 0);
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 5), bp);
        Arms.fill(g, Blocks.TALL_GRASS, -1, 0, 3, -1, 0, 3);
        Arms.fill(g, Blocks.STONE, 1, 0, 3, 1, 0, 3);
        placeDirtOnTheFloorAt(0, 3);
        assertEquals(1, BackpackItem.getBuildInstructions(bp).size());
        g.tick(40);
        assertTrue(g.serverLevel.getBlockState(new BlockPos(-1, 0, 3)).is(Blocks.DIRT));
        assertTrue(g.serverLevel.getBlockState(new BlockPos(1, 0, 3)).is(Blocks.STONE));

        BlockPos spot = new BlockPos(6, 0, 6);
        Arms.queue(bp, Blocks.DIRT.defaultBlockState(), spot);
        // Three ticks in, an arm has taken one dirt out, so storage drops from 4 to 3.
        g.tick(3);
        assertEquals(3, Arms.stored(bp, Items.DIRT), "an arm carries one item out");
        // Filling the target while the item is being carried sends the arm back, and the dirt
        // returns to storage, bringing it to 4.
        Arms.fill(g, Blocks.STONE, 6, 0, 6, 6, 0, 6);
        assertTrue(Arms.tickUntil(g, 60, () -> Arms.arm(bp, BackpackArm.TOP_LEFT).isIdle()));
        assertEquals(4, Arms.stored(bp, Items.DIRT));
        assertTrue(BackpackItem.getBuildInstructions(bp).isEmpty());
    }

    /**
     * Uses the dirt item on the top face of the floor block at y -1, so the dirt lands at y 0
     * through the normal item-use path.
     */
    void placeDirtOnTheFloorAt(int x, int z) {
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIRT));
        BlockPos floor = new BlockPos(x, -1, z);
        g.serverPlayer.getMainHandItem().useOn(new UseOnContext(g.serverPlayer, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false)));
    }
}
