// Stand-in for Minecraft's EntityRenderDispatcher: renders entities at camera-relative positions with their block's
// light. Only players have a renderer in the stand-in (no other entity renderers are registered).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private PlayerRenderer playerRenderer;

    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        if (!(entity instanceof AbstractClientPlayer player)) return;
        if (playerRenderer == null) playerRenderer = new PlayerRenderer(new EntityRendererProvider.Context(), false);
        pose.pushPose();
        pose.translate(x, y, z);
        playerRenderer.render(player, yaw, partialTick, pose, buffers, light);
        pose.popPose();
    }

    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        return LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
    }
}
