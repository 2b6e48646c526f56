/*
 * Wears a backpack with chosen upgrades, replicate parameters and two queued cobblestone
 * instructions, holds an item, and looks down at a fixed floor block. It then reads one frame's
 * recorded line draws. Each drawn vertex is turned back into a world block and grouped by colour,
 * and every outline must appear both with ARM_PREVIEW_LINES and with RenderType.lines(). The tests
 * check that queued positions always show, and that the replicate grid shows only with the block
 * operations upgrade, replication enabled, a suitable held item and room in the queue.
 */
package uk.co.pelnonia.ftech_equipment.client.render;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.math.Axis;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.fabric.client.FTechEquipmentFabricClient;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;

/** Queued build instructions (blue) and the replicate grid (pale yellow) outlined with ARM_PREVIEW_LINES and the line layer. */
@ExtendWith(standin.game.InGame.class)
class BuildPreviewTest {
    /**
     * Colour keys as the r, g, b lists that outlines() groups vertices by.
     */
    private static final List<Integer> YELLOW = List.of(255, 255, 127), BLUE = List.of(76, 76, 255);
    /**
     * FLOOR is the block looked at from the setUp pose. GRASS is the block above it, replaceable
     * when grass is placed there.
     */
    private static final BlockPos FLOOR = new BlockPos(12, -1, 13), GRASS = new BlockPos(12, 0, 13);
    /**
     * The two positions queued as cobblestone instructions, which should always be outlined in
     * BLUE.
     */
    private static final List<BlockPos> QUEUED = List.of(new BlockPos(10, 0, 16), new BlockPos(14, 1, 16));
    private final Game g = Game.get();

    private void takeOff() {
        ItemStack worn = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
        // The worn stack is emptied in place, and the tick lets the client see the backpack is
        // gone.
        if (worn != null) worn.setCount(0);
        g.tick();
    }

    @AfterEach
    void cleanUp() {
        takeOff();
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Flag 3 updates the block and notifies clients, so the client's hit result no longer sees
        // grass.
        g.serverLevel.setBlock(GRASS, Blocks.AIR.defaultBlockState(), 3);
        // Moving back to the origin keeps the view away from the floor the next test looks at.
        g.serverPlayer.connection.teleport(0.5, 0, 0.5, 0, 0);
        g.tick(2);
    }

    /** Wears a backpack with these upgrades and replicate params and queued instructions, holds the item, looks down at the floor. */
    private void setUp(boolean enabled, Item held, Item... upgrades) {
        // Any earlier backpack comes off first, so each setUp call in one test starts from a clean
        // slot.
        takeOff();
        ItemStack backpack = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        // Upgrades fill slots from 0 in the order given.
        for (int i = 0; i < upgrades.length; i++) BackpackItem.setUpgradeSlot(backpack, i, new ItemStack(upgrades[i]));
        BackpackItem.setReplicateParams(backpack, new BackpackBuildInstructionsReplicateParamsComponent(enabled, 1, 1, 1, 0));
        BackpackItem.addBuildInstructions(backpack, QUEUED.stream().map(p -> new BackpackBuildInstructionComponent(Blocks.COBBLESTONE.defaultBlockState(), p)).toList());
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, backpack);
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(held));
        // Yaw 0 and pitch 60 from (12.5, 0, 12.5) point the eye down onto the top face of FLOOR at
        // (12, -1, 13).
        g.serverPlayer.connection.teleport(12.5, 0, 12.5, 0, 60);
        // Three ticks carry the equip, held item and teleport to the client and update its hit
        // result before the frame is rendered.
        g.tick(3);
        g.renderFrame();
    }

    /** The blocks outlined in this frame with the render type, by colour; each outline is 12 lines (24 vertices). */
    private Map<List<Integer>, Set<BlockPos>> outlines(RenderType type) {
        Camera cam = g.minecraft.gameRenderer.getMainCamera();
        // Inverts the camera rotation (pitch, then yaw plus 180) so view-space vertices can be
        // turned back into world positions.
        Quaternionf undo = Axis.XP.rotationDegrees(cam.getXRot()).mul(Axis.YP.rotationDegrees(cam.getYRot() + 180)).conjugate();
        Map<List<Integer>, Set<BlockPos>> out = new HashMap<>();
        int vertices = 0;
        for (RenderSystem.Draw d : RenderSystem.DRAWN) if (d.type() == type) for (BufferBuilder.Vertex v : d.vertices()) {
            vertices++;
            // Each vertex is placed in the block that contains its world position and grouped by
            // its colour.
            out.computeIfAbsent(List.of(v.r(), v.g(), v.b()), k -> new HashSet<>())
                .add(BlockPos.containing(new Vec3(undo.transform(new Vector3f(v.x(), v.y(), v.z()))).add(cam.getPosition())));
        }
        // Every outline must contribute exactly 24 vertices, all inside one block. Two queued
        // blocks, for example, need 48 vertices. Overlapping outlines in one block, or stray
        // vertices, fail this check.
        assertEquals(24 * out.values().stream().mapToInt(Set::size).sum(), vertices);
        return out;
    }

    private Map<List<Integer>, Set<BlockPos>> drawn() {
        Map<List<Integer>, Set<BlockPos>> preview = outlines(FTechEquipmentFabricClient.ARM_PREVIEW_LINES);
        // The preview layer and the plain line layer must outline the same blocks in the same
        // colours.
        assertEquals(preview, outlines(RenderType.lines()), "each outline again with the line layer");
        return preview;
    }

    @Test
    void outlinesQueuedInstructionsAndTheReplicateGrid() {
        setUp(true, Items.COBBLESTONE, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get(), FTechEquipment.QUEUE_UPGRADE_ITEM.get());

        // The grid comes from the same BackpackItem call the preview uses, anchored on the block
        // above the looked-at face.
        Set<BlockPos> grid = Set.copyOf(BackpackItem.getReplicateBlocks(FLOOR.above(), g.clientPlayer));
        assertTrue(grid.size() > 1 && grid.contains(FLOOR.above()), "the grid is placed on the face looked at");
        // Nothing is drawn beyond the replicate grid and the queued instructions.
        assertEquals(Map.of(YELLOW, grid, BLUE, Set.copyOf(QUEUED)), drawn());
    }

    @Test
    void showsTheGridOnlyWithABlockItemOrDrillsAndRoomInTheQueue() {
        g.serverLevel.setBlock(GRASS, Blocks.GRASS.defaultBlockState(), 3);
        setUp(true, Items.COBBLESTONE, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get(), FTechEquipment.QUEUE_UPGRADE_ITEM.get());
        // With grass placed, the ray stops at the grass block instead of the floor.
        assertEquals(GRASS, ((BlockHitResult) g.minecraft.hitResult).getBlockPos());
        assertTrue(drawn().get(YELLOW).contains(GRASS), "replaceable grass is built over, not above");

        setUp(true, Items.DIAMOND, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get(), FTechEquipment.QUEUE_UPGRADE_ITEM.get());
        // A held diamond is neither a block item nor a drill, so only the queued outlines remain.
        assertEquals(Map.of(BLUE, Set.copyOf(QUEUED)), drawn(), "no block item and no drills");

        setUp(true, Items.COBBLESTONE, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get());
        // Without the queue upgrade, two queued instructions already leave no room, so the grid is
        // hidden.
        assertEquals(Map.of(BLUE, Set.copyOf(QUEUED)), drawn(), "without the queue upgrade only an empty queue takes more");
    }

    @Test
    void drawsNothingWithoutBlockOperationsOrWithReplicationOff() {
        setUp(true, Items.COBBLESTONE, FTechEquipment.QUEUE_UPGRADE_ITEM.get());
        // Without the block operations upgrade, not even the queued instructions are outlined.
        assertEquals(Map.of(), drawn());

        setUp(false, Items.COBBLESTONE, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get(), FTechEquipment.QUEUE_UPGRADE_ITEM.get());
        // With replication disabled nothing is outlined, even though instructions are queued.
        assertEquals(Map.of(), drawn());
    }
}
