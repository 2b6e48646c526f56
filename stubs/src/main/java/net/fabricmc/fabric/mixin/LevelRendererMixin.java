// Stand-in for Fabric API's world render mixin into LevelRenderer: WorldRenderEvents.AFTER_ENTITIES once the entities are
// drawn (the first checkPoseStack call of renderLevel) and LAST at its end.
package net.fabricmc.fabric.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    /**
     * The context holds only the pose stack, tick delta, camera, level and buffer source; Fabric
     * API's context also gives the world renderer, projection matrix, frustum and more.
     */
    private static WorldRenderContextImpl fabric$context(PoseStack pose, float tickDelta, Camera camera) {
        Minecraft mc = Minecraft.getInstance();
        return new WorldRenderContextImpl(pose, tickDelta, camera, mc.level, mc.renderBuffers().bufferSource());
    }

    @Inject(method = "renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/LevelRenderer;checkPoseStack(Lcom/mojang/blaze3d/vertex/PoseStack;)V", ordinal = 0))
    private void fabric$afterEntities(PoseStack pose, float tickDelta, long nanos, boolean outline, Camera camera, GameRenderer gameRenderer,
                                      LightTexture light, Matrix4f projection, CallbackInfo ci) {
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(fabric$context(pose, tickDelta, camera));
    }

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void fabric$last(PoseStack pose, float tickDelta, long nanos, boolean outline, Camera camera, GameRenderer gameRenderer,
                             LightTexture light, Matrix4f projection, CallbackInfo ci) {
        WorldRenderEvents.LAST.invoker().onLast(fabric$context(pose, tickDelta, camera));
    }
}
