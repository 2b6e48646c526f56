/*
 * Renders real frames and reads back what was drawn. RenderSystem.DRAWN holds each draw's render
 * type and vertices, the item renderer's rendered list holds item draws, and
 * BufferBuilder.nativeBytes tracks native memory taken. world turns view-space vertices back into
 * world positions from the main camera, so hoses and preview cubes can be checked in block and
 * world coordinates. One test calls HoseRenderUtil.renderTube directly with its own buffer.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.platform_block.client.HoseRenderUtil;

/** Client drawing: hoses from a connected platform to the backpack with items moving along them, and the placement preview. */
@ExtendWith(InGame.class)
class PlatformRenderTest {
    final Game g = Game.get();

    @AfterEach
    void clear() { new ConnectAndTransferTest().clear(); }

    @Test
    void hosesRunFromThePlatformHolesToTheBackpackWithItemsAlongThem() {
        BackpackPlatformBlockEntity platform = ConnectAndTransferTest.standOnPlatform(g);
        // Stands the player over the anchor at y 1, facing north with a level view.
        g.clientPlayer.moveTo(12, 1, -12, 180, 0);
        g.tick(20);
        platform.setItem(0, new ItemStack(Items.COBBLESTONE, 5));
        g.tick(2);
        // Thirty frames give the hoses and the moving cobblestone time to be drawn.
        for (int i = 0; i < 30; i++) g.renderFrame();

        List<Vec3> hose = world(RenderSystem.DRAWN.stream().filter(d -> d.type() == HoseRenderUtil.HOSE_RENDER_TYPE).toList().get(0).vertices());
        // The two holes sit at x = 12 ± 0.72; a 0.09 tolerance admits the ring vertices drawn
        // around each hole.
        for (Vec3 hole : List.of(new Vec3(11.28, 0.906, -12.031), new Vec3(12.72, 0.906, -12.031)))
            assertTrue(hose.stream().anyMatch(v -> v.distanceTo(hole) < 0.09), hole.toString());
        // The hose's highest vertex must be 1 + 1.2 + 0.08 = 2.28, within 0.02.
        assertEquals(1 + 1.2 + 0.08, hose.stream().mapToDouble(v -> v.y).max().getAsDouble(), 0.02);
        assertTrue(g.minecraft.getItemRenderer().rendered.stream()
            .anyMatch(r -> r.stack().is(Items.COBBLESTONE) && r.context() == ItemDisplayContext.GROUND));

        // After stepping off to z -8.5, forty frames must show no hose draw at all.
        g.clientPlayer.moveTo(12.5, 0, -8.5, 180, 0);
        g.tick(30);
        for (int i = 0; i < 40; i++) g.renderFrame();
        assertTrue(RenderSystem.DRAWN.stream().noneMatch(d -> d.type() == HoseRenderUtil.HOSE_RENDER_TYPE));
    }

    @Test
    void aHoseWhoseFirstSegmentRunsStraightUpKeepsItsRadius() {
        BufferBuilder tube = new BufferBuilder(256);
        // The path runs straight up from the origin and then bends; the tube radius is 0.08.
        HoseRenderUtil.renderTube(new PoseStack(), tube, List.of(Vec3.ZERO, new Vec3(0, 1, 0), new Vec3(1, 2, 0)), 0.08f, 1, 1, 1, 1);
        // The ring around the start point lies in the y = 0 plane, so every vertex there must be
        // 0.08 from the vertical axis.
        List<BufferBuilder.Vertex> firstRing = tube.vertices.stream().filter(v -> v.y() == 0).toList();
        assertFalse(firstRing.isEmpty());
        firstRing.forEach(v -> assertEquals(0.08, Math.hypot(v.x(), v.z()), 1e-3));
    }

    @Test
    void itemsFlyingThroughTheHosesTakeNoNewBuffersEachFrame() {
        BackpackPlatformBlockEntity platform = ConnectAndTransferTest.standOnPlatform(g);
        g.tick(20);
        platform.setItem(0, new ItemStack(Items.COBBLESTONE, 5));
        g.tick(2);
        g.renderFrame();
        // The baseline is read after one frame, so the next five frames must take no further
        // native bytes while cobblestone is drawn.
        long taken = BufferBuilder.nativeBytes;
        for (int i = 0; i < 5; i++) g.renderFrame();
        assertTrue(g.minecraft.getItemRenderer().rendered.stream().anyMatch(r -> r.stack().is(Items.COBBLESTONE)));
        assertEquals(taken, BufferBuilder.nativeBytes);
    }

    @Test
    void holdingThePlatformPreviewsItsFootprintGreenWhereItFitsAndRedWhereNot() {
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BackpackPlatformInit.BACKPACK_PLATFORM_ITEM.get()));
        g.serverLevel.setBlock(PlaceAndBreakTest.ANCHOR.north(), Blocks.STONE.defaultBlockState(), 3);
        g.clientPlayer.moveTo(12.5, 0, -9.5, 180, 39);
        g.tick();
        g.renderFrame();

        BlockPos a = PlaceAndBreakTest.ANCHOR;
        // Green 255 and blue 102 mark the three free cells; 76 and 76 mark the north cell blocked
        // by stone.
        assertEquals(Set.of(a, a.west(), a.west().north()), previewed(255, 102));
        assertEquals(Set.of(a.north()), previewed(76, 76));
    }

    /** Blocks whose preview cube was drawn in the given green and blue (red 76 or 255 tells them apart). */
    private Set<BlockPos> previewed(int green, int blue) {
        // Alpha 102 picks the preview vertices out of every draw.
        List<BufferBuilder.Vertex> v = RenderSystem.DRAWN.stream().flatMap(d -> d.vertices().stream()).filter(x -> x.g() == green && x.b() == blue && x.a() == 102).toList();
        // BlockPos.containing floors each coordinate, collapsing a cube's vertices to its block.
        return world(v).stream().map(BlockPos::containing).collect(Collectors.toSet());
    }

    /** World positions of vertices drawn in the camera's view space. */
    private List<Vec3> world(List<BufferBuilder.Vertex> vertices) {
        var cam = g.minecraft.gameRenderer.getMainCamera();
        // The camera's pitch and yaw + 180 rotation is inverted to map view space back to world
        // axes, and the camera position is then added.
        Matrix4f toWorld = new Matrix4f().rotateX((float) Math.toRadians(cam.getXRot())).rotateY((float) Math.toRadians(cam.getYRot() + 180)).invert();
        return vertices.stream().map(x -> toWorld.transformPosition(new Vector3f(x.x(), x.y(), x.z()))).map(p -> cam.getPosition().add(p.x, p.y, p.z)).toList();
    }
}
