/*
 * Renders a backpack and a diamond through the item renderer in the GUI context, capturing draws
 * in RenderSystem.DRAWN. It compares the captured draw with the backpack model written straight
 * into a buffer. Both renders use the same light and overlay, with the expected pose flipped on x
 * and y, so any change in the renderer's transform shows up as per-vertex mismatches.
 */
package uk.co.pelnonia.ftech_equipment.client.render;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;

/** The backpack item is drawn by the built-in item renderer with the backpack model, upright, in the item's block space. */
@ExtendWith(standin.game.InGame.class)
class BackpackItemRenderTest {
    @Test
    void drawsTheBackpackItemWithTheBackpackModel() {
        Game g = Game.get();
        MultiBufferSource.BufferSource buffers = g.minecraft.renderBuffers().bufferSource();
        // Both renders use this same packed light, since light is compared vertex by vertex.
        int light = 0xA000B0;
        // Cleared first so only draws from the renders below are counted.
        RenderSystem.DRAWN.clear();
        // The diamond is rendered too, yet only one captured draw is expected.
        for (ItemStack stack : List.of(new ItemStack(FTechEquipment.BACKPACK_ITEM.get()), new ItemStack(Items.DIAMOND)))
            g.minecraft.getItemRenderer().renderStatic(stack, ItemDisplayContext.GUI, light, OverlayTexture.NO_OVERLAY, new PoseStack(), buffers, g.clientLevel, 0);
        // Flushes buffered geometry before DRAWN is read.
        buffers.endBatch();

        BufferBuilder model = new BufferBuilder(256);
        model.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
        PoseStack upright = new PoseStack();
        // Scaling by (-1, -1, 1) flips x and y, giving the upright pose the captured vertices must
        // match.
        upright.scale(-1, -1, 1);
        new BackpackModel(BackpackModel.createBodyLayer().bakeRoot()).renderToBuffer(upright, model, light, OverlayTexture.NO_OVERLAY, 1, 1, 1, 1);
        List<BufferBuilder.Vertex> expected = model.end();

        assertEquals(1, RenderSystem.DRAWN.size(), "only the backpack has a built-in renderer");
        RenderSystem.Draw draw = RenderSystem.DRAWN.get(0);
        assertTrue(draw.type().state.texture().toString().contains("f_tech_equipment:textures/entity/trinket/backpack.png"));
        // Vertex count and order must match, with positions within 1e-4 and exact texture
        // coordinates, light and overlay.
        assertEquals(expected.size(), draw.vertices().size());
        for (int i = 0; i < expected.size(); i++) {
            BufferBuilder.Vertex e = expected.get(i), v = draw.vertices().get(i);
            assertEquals(e.x(), v.x(), 1e-4);
            assertEquals(e.y(), v.y(), 1e-4);
            assertEquals(e.z(), v.z(), 1e-4);
            assertEquals(List.of(e.u(), e.v(), e.light(), e.overlay()), List.of(v.u(), v.v(), v.light(), v.overlay()));
        }
    }
}
