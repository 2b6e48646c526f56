// Stand-in for Minecraft's ItemRenderer: records each item rendered (stack, display context, position of the pose
// origin, light, overlay) in `rendered`; with no baked item models loaded, every item is drawn by the built-in path
// (BlockEntityWithoutLevelRenderer.renderByItem), where loaders' and mods' item renderers hook in.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Vector3f;

public class ItemRenderer {
    public record Rendered(ItemStack stack, ItemDisplayContext context, Vector3f position, int light, int overlay) {}

    public final List<Rendered> rendered = new ArrayList<>();
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer;

    public ItemRenderer(BlockEntityWithoutLevelRenderer blockEntityRenderer) { this.blockEntityRenderer = blockEntityRenderer; }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) {
        render(stack, context, false, pose, buffers, light, overlay);
    }

    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (stack.isEmpty()) return;
        rendered.add(new Rendered(stack, context, pose.last().pose().transformPosition(new Vector3f()), light, overlay));
        pose.pushPose();
        pose.translate(-0.5F, -0.5F, -0.5F);
        blockEntityRenderer.renderByItem(stack, context, pose, buffers, light, overlay);
        pose.popPose();
    }
}
