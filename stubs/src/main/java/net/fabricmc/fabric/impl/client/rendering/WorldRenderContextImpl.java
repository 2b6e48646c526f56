// Stand-in for Fabric API's WorldRenderContextImpl: the context LevelRendererMixin hands to WorldRenderEvents.
package net.fabricmc.fabric.impl.client.rendering;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;

public record WorldRenderContextImpl(PoseStack matrixStack, float tickDelta, Camera camera, ClientLevel world, MultiBufferSource consumers)
        implements WorldRenderContext {
}
