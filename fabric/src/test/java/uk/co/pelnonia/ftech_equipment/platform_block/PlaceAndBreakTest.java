/*
 * Checks placing, blocked placing and breaking of the platform, asserting on both the server and
 * the client level. place puts the platform item in the server player's hand, sets the client
 * player's pose and right-clicks, so the hit lands at ANCHOR. PlatformMenuTest and
 * PlatformRenderTest reuse place, ANCHOR and clear. clear wipes the block box and every item
 * entity in AREA, so drops() counts only what the current test produced.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.f_tech.machines.machine_shell.MachineShellBlock;
import uk.co.pelnonia.f_tech.machines.machine_shell.MachineShellBlockInit;

/** Placing the platform item fills its 2x1x2 footprint with shells; breaking it clears them and drops what it held. */
@ExtendWith(InGame.class)
class PlaceAndBreakTest {
    /**
     * The footprint is ANCHOR, its west neighbour (11, 0, -12), its north neighbour (12, 0, -13)
     * and (11, 0, -13).
     */
    static final BlockPos ANCHOR = new BlockPos(12, 0, -12);
    /**
     * Spans x 8..16 and z -16..-6, so it covers the footprint and the player's spot at z -9.5
     * where drops may land.
     */
    static final AABB AREA = new AABB(8, -1, -16, 16, 4, -6);
    final Game g = Game.get();

    /** Right-clicks with the platform item, standing south of the anchor and looking north at the floor in front of it. */
    static void place(Game g) {
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BackpackPlatformInit.BACKPACK_PLATFORM_ITEM.get()));
        g.clientPlayer.moveTo(12.5, 0, -9.5, 180, 39);
        g.tick();
        // Button 1 is the right mouse button, pressed then released, so the held platform item is
        // used once.
        g.minecraft.mouseHandler.onPress(0, 1, 1, 0);
        g.minecraft.mouseHandler.onPress(0, 1, 0, 0);
        // Two ticks pass before callers assert, giving the placement time to show on both levels.
        g.tick(2);
    }

    @AfterEach
    void clear() {
        // Flag 3 both notifies neighbours and sends the change to clients, so the client level is
        // cleared too.
        BlockPos.betweenClosed(new BlockPos(8, 0, -16), new BlockPos(15, 3, -7)).forEach(p -> g.serverLevel.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
        g.serverLevel.getEntitiesOfClass(ItemEntity.class, AREA).forEach(ItemEntity::discard);
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        g.tick();
    }

    @Test
    void placingFacesThePlayerAndFillsTheFootprintWithShellsPointingBack() {
        place(g);

        BlockState anchor = g.serverLevel.getBlockState(ANCHOR);
        assertTrue(anchor.is(BackpackPlatformInit.BACKPACK_PLATFORM_BLOCK.get()));
        // The platform faces south, back toward the player standing at z -9.5.
        assertEquals(Direction.SOUTH, anchor.getValue(BackpackPlatformBlock.FACING));
        for (BlockPos shell : List.of(ANCHOR.west(), ANCHOR.north(), ANCHOR.west().north())) {
            BlockState s = g.serverLevel.getBlockState(shell);
            assertTrue(s.is(MachineShellBlockInit.MACHINE_SHELL_BLOCK.get()), shell.toString());
            // A shell's X/Y/Z_OFFSET values minus this constant give the step back to the anchor;
            // for the west shell the X value minus off is +1.
            int off = MachineShellBlock.SHELL_INT_PROPERTY_OFFSET;
            assertEquals(ANCHOR, shell.offset(s.getValue(MachineShellBlock.X_OFFSET) - off, s.getValue(MachineShellBlock.Y_OFFSET) - off,
                s.getValue(MachineShellBlock.Z_OFFSET) - off));
            // Each shell's state must match on the client, proving placement reached it.
            assertEquals(s, g.clientLevel.getBlockState(shell));
        }
        // Placing uses up the single item in hand.
        assertTrue(g.serverPlayer.getMainHandItem().isEmpty());
        assertInstanceOf(BackpackPlatformBlockEntity.class, g.clientLevel.getBlockEntity(ANCHOR));
    }

    @Test
    void aBlockedFootprintIsNotPlaced() {
        // Stone in the north cell blocks one footprint cell, so nothing is placed.
        g.serverLevel.setBlock(ANCHOR.north(), Blocks.STONE.defaultBlockState(), 3);
        place(g);

        assertTrue(g.serverLevel.getBlockState(ANCHOR).isAir());
        assertTrue(g.clientLevel.getBlockState(ANCHOR).isAir());
        assertTrue(g.serverLevel.getBlockState(ANCHOR.west()).isAir());
        // The failed placement keeps the single item in hand.
        assertEquals(1, g.serverPlayer.getMainHandItem().getCount());
    }

    @Test
    void breakingRemovesTheShellsAndDropsContentsAndThePlatform() {
        place(g);
        ((BackpackPlatformBlockEntity) g.serverLevel.getBlockEntity(ANCHOR)).setItem(0, new ItemStack(Items.COBBLESTONE, 5));
        ((BackpackPlatformBlockEntity) g.serverLevel.getBlockEntity(ANCHOR)).setItem(12, new ItemStack(Items.DIAMOND, 2));
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // Game.toServer runs the break through the server player's game mode.
        Game.toServer(p -> p.gameMode.destroyBlock(ANCHOR));
        g.tick();

        for (BlockPos p : List.of(ANCHOR, ANCHOR.west(), ANCHOR.north(), ANCHOR.west().north())) {
            assertTrue(g.serverLevel.getBlockState(p).isAir(), p.toString());
            assertTrue(g.clientLevel.getBlockState(p).isAir(), p.toString());
        }
        // Strings sort character by character, so the count leads the order: "1 b…" before "2 d…"
        // before "5 c…".
        assertEquals(List.of("1 backpack_platform", "2 diamond", "5 cobblestone"), drops());

        // Broken through a shell, the platform drops itself.
        clear();
        place(g);
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        Game.toServer(p -> p.gameMode.destroyBlock(ANCHOR.north()));
        g.tick();
        assertTrue(g.serverLevel.getBlockState(ANCHOR).isAir());
        assertTrue(g.serverLevel.getBlockState(ANCHOR.west()).isAir());
        // This time the platform held nothing, so only the platform item itself drops.
        assertEquals(List.of("1 backpack_platform"), drops());
    }

    private List<String> drops() {
        // Each item entity in AREA becomes "count path", sorted so the assert ignores spawn order.
        return g.serverLevel.getEntitiesOfClass(ItemEntity.class, AREA).stream().map(e -> e.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath()).sorted().toList();
    }
}
