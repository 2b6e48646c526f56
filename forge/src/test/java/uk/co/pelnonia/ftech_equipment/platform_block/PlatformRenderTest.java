/*
 * Holds the platform item with stone placed north of the anchor and renders one frame. The preview
 * vertices drawn through RenderSystem are then mapped back to block positions and grouped by
 * colour.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;

/** Forge's LevelRenderMixin draws the placement preview: the footprint green where it fits, red where it is blocked. */
@ExtendWith(InGame.class)
class PlatformRenderTest {
    final Game g = Game.get();

    @AfterEach
    void clear() { Platforms.clear(g); }

    @Test
    void holdingThePlatformPreviewsItsFootprint() {
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BackpackPlatformInit.BACKPACK_PLATFORM_ITEM.get()));
        g.serverLevel.setBlock(Platforms.ANCHOR.north(), Blocks.STONE.defaultBlockState(), 3);
        // This is the same pose Platforms.place uses, so the preview targets the anchor.
        g.clientPlayer.moveTo(12.5, 0, -9.5, 180, 39);
        g.tick();
        g.renderFrame();

        BlockPos a = Platforms.ANCHOR;
        // Vertices with green 255 and blue 102 must cover the three free cells. The stone cell is
        // drawn with green and blue 76.
        assertEquals(Set.of(a, a.west(), a.west().north()), previewed(255, 102));
        assertEquals(Set.of(a.north()), previewed(76, 76));
    }

    private Set<BlockPos> previewed(int green, int blue) {
        var cam = g.minecraft.gameRenderer.getMainCamera();
        // Undoes the camera's pitch and yaw rotation so vertex positions become world offsets from
        // the camera.
        Matrix4f toWorld = new Matrix4f().rotateX((float) Math.toRadians(cam.getXRot())).rotateY((float) Math.toRadians(cam.getYRot() + 180)).invert();
        // Alpha 102 selects the preview vertices. Each offset plus the camera position gives the
        // block that contains it.
        return RenderSystem.DRAWN.stream().flatMap(d -> d.vertices().stream()).filter(x -> x.g() == green && x.b() == blue && x.a() == 102)
            .map(x -> toWorld.transformPosition(new Vector3f(x.x(), x.y(), x.z()))).map(p -> BlockPos.containing(cam.getPosition().add(p.x, p.y, p.z)))
            .collect(Collectors.toSet());
    }
}
