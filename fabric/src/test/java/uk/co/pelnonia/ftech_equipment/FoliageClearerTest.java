/*
 * Drives the foliage clearer through real clicks on the client's mouse handler, then checks the
 * server world. Each test stands the player at (X, 0, Z) facing +Z and places blocks relative to
 * that column. Every placed block is recorded so that cleanUp can turn it back to air, remove
 * nearby drops, empty both hands and wait out the cooldown before the next test. The tests check
 * which blocks one use clears, the single sound, the particle count, the wear and the cooldown,
 * and the cases where the use does nothing or breaks the item.
 */
package uk.co.pelnonia.ftech_equipment;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;

/** The foliage clearer, used with a right click, clears tagged foliage in a cone in front of the eyes. */
@ExtendWith(standin.game.InGame.class)
class FoliageClearerTest {
    /**
     * Column of the player's feet block; teleports add 0.5 so the player stands at its centre.
     */
    private static final int X = -12, Z = -14;
    private final Game g = Game.get();
    /**
     * Every position put() wrote, in order and with repeats, so cleanUp resets exactly these
     * blocks.
     */
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeEach
    void stand() {
        // Yaw 0 faces +Z in Minecraft, which is why put() treats b as the forward axis.
        g.serverPlayer.connection.teleport(X + 0.5, 0, Z + 0.5, 0, 0);
        // The click goes through the client's mouse handler, so these ticks let the client see the
        // new position and look before any test clicks.
        g.tick(2);
    }

    @AfterEach
    void cleanUp() {
        placed.forEach(p -> g.serverLevel.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
        // Drops from cleared blocks would otherwise stay around and be counted by the next test's
        // 30-block search.
        g.serverLevel.getEntitiesOfClass(ItemEntity.class, g.serverPlayer.getBoundingBox().inflate(30), e -> true).forEach(ItemEntity::discard);
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        g.serverPlayer.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        g.serverPlayer.connection.teleport(0.5, 0, 0.5, 0, 0);
        // The cooldown test shows the clearer usable again after 20 waited ticks plus one tick of
        // the click, so 25 ticks let the next test start off cooldown.
        g.tick(25);
    }

    /** Puts a block at (a, y, b) from the player's feet block (the player looks along +b). */
    private BlockPos put(int a, int y, int b, Block block) {
        BlockPos p = new BlockPos(X + a, y, Z + b);
        // Flag 3 both notifies neighbours and sends the change to clients.
        g.serverLevel.setBlock(p, block.defaultBlockState(), 3);
        placed.add(p);
        return p;
    }

    /**
     * Presses mouse button 1 (action 1) and then releases it (action 0); the tick before lets
     * pending state reach the client, and the tick after lets the server handle the use.
     */
    private void rightClick() {
        g.tick();
        g.minecraft.mouseHandler.onPress(0, 1, 1, 0);
        g.minecraft.mouseHandler.onPress(0, 1, 0, 0);
        g.tick();
    }

    private boolean air(BlockPos p) { return g.serverLevel.getBlockState(p).isAir(); }

    @Test
    void clearsTaggedFoliageInTheConeInFront() {
        ItemStack clearer = new ItemStack(FTechEquipment.FOLIAGE_CLEARER_ITEM.get());
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, clearer);
        // Fills a box 5 wide, 4 high and 6 deep, from 6 to 11 blocks ahead, which is 120 blocks:
        // the 6 at a = 0, y = 3 are grass and the rest are poppies.
        for (int a = -2; a <= 2; a++)
            for (int y = 0; y <= 3; y++)
                for (int b = 6; b <= 11; b++) put(a, y, b, y == 3 && a == 0 ? Blocks.GRASS : Blocks.POPPY);
        // The stone replaces the poppy at (0, 1, 8), the one box cell expected to survive, leaving
        // 113 poppies; the leaves 14 ahead test how far the clearing reaches.
        BlockPos stone = put(0, 1, 8, Blocks.STONE), leaves = put(1, 1, 14, Blocks.OAK_LEAVES);
        // Controls 7 to the side, 19 ahead and 4 behind, all of which must remain.
        BlockPos aside = put(7, 1, 6, Blocks.POPPY), tooFar = put(0, 1, 19, Blocks.POPPY), behind = put(0, 1, -4, Blocks.POPPY);
        int particles = g.serverLevel.particles.size(), sounds = g.serverLevel.sounds.size();

        rightClick();

        // Every box cell except the stone one must now be air.
        for (int a = -2; a <= 2; a++)
            for (int y = 0; y <= 3; y++)
                for (int b = 6; b <= 11; b++) assertTrue(air(new BlockPos(X + a, y, Z + b)) || a == 0 && y == 1 && b == 8);
        assertTrue(air(leaves));
        assertFalse(air(stone) || air(aside) || air(tooFar) || air(behind));
        int drops = g.serverLevel.getEntitiesOfClass(ItemEntity.class, g.serverPlayer.getBoundingBox().inflate(30), e -> e.getItem().is(Items.POPPY)).size();
        // With 113 poppies cleared and about one in eight dropping, around 14 drops are expected;
        // the bounds only rule out no drops and nearly every poppy dropping.
        assertTrue(drops > 0 && drops < 100, "about one cleared block in eight drops its loot: " + drops);
        assertEquals(sounds + 1, g.serverLevel.sounds.size());
        // The one new sound sits at the player's z, Z + 0.5 = -13.5.
        assertEquals(g.serverPlayer.blockPosition().getZ() + 0.5, g.serverLevel.sounds.get(sounds).z());
        assertEquals(particles + 70, g.serverLevel.particles.size());
        assertTrue(g.serverPlayer.getCooldowns().isOnCooldown(clearer.getItem()));
        // One point of wear for the whole use, not one per cleared block.
        assertEquals(1, g.serverPlayer.getMainHandItem().getDamageValue());
    }

    @Test
    void costsDurabilityOnlyWhenClearingAndWaitsOutItsCooldown() {
        ItemStack clearer = new ItemStack(FTechEquipment.FOLIAGE_CLEARER_ITEM.get());
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, clearer);
        rightClick();
        // A click that clears nothing still starts the cooldown, and the next clicks rely on that.
        assertEquals(0, clearer.getDamageValue(), "nothing cleared, no wear");
        assertTrue(g.serverPlayer.getCooldowns().isOnCooldown(clearer.getItem()));

        BlockPos grass = put(0, 1, 4, Blocks.GRASS);
        rightClick();
        // This click falls inside the cooldown started by the first one.
        assertFalse(air(grass), "still cooling down");
        // Twenty more ticks end the cooldown, so the following click clears the grass and costs
        // its single point of wear.
        g.tick(20);
        rightClick();
        assertTrue(air(grass));
        assertEquals(1, clearer.getDamageValue());
    }

    @Test
    void clearsNothingWhereThePlayerMayNotBuild() {
        // Without build rights the use must leave the world unchanged, even though the grass 4
        // ahead is within reach.
        g.serverPlayer.getAbilities().mayBuild = false;
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FTechEquipment.FOLIAGE_CLEARER_ITEM.get()));
        BlockPos grass = put(0, 1, 4, Blocks.GRASS);
        rightClick();
        assertFalse(air(grass));
    }

    @Test
    void worksOnABlockAndFromTheOffHandWhereItBreaks() {
        ItemStack clearer = new ItemStack(FTechEquipment.FOLIAGE_CLEARER_ITEM.get());
        // Only one durability point is left, so this use wears the item out.
        clearer.setDamageValue(clearer.getMaxDamage() - 1);
        g.serverPlayer.setItemInHand(InteractionHand.OFF_HAND, clearer);
        // At pitch 30 (looking down) from eye height 1.62, the view ray drops about 0.58 per block
        // and meets the stone's near face 1.5 blocks ahead at about y 0.75, so the click is a use
        // on a block.
        put(0, 0, 2, Blocks.STONE);
        BlockPos grass = put(0, 1, 3, Blocks.GRASS);
        g.serverPlayer.connection.teleport(X + 0.5, 0, Z + 0.5, 0, 30);
        g.tick(2);
        // Only events logged after this count are compared.
        int events = g.serverLevel.entityEvents.size();

        rightClick();

        assertTrue(air(grass));
        assertTrue(g.serverPlayer.getOffhandItem().isEmpty(), "worn out");
        // Of the player's new events, only id 48 is expected, which the message ties to the
        // off-hand item breaking.
        assertEquals(List.of((byte) 48), g.serverLevel.entityEvents.subList(events, g.serverLevel.entityEvents.size()).stream()
            .filter(e -> e.entity() == g.serverPlayer).map(e -> e.id()).toList(), "the off hand's item broke");
    }
}
