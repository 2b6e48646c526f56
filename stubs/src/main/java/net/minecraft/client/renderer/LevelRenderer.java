// Stand-in for Minecraft's LevelRenderer: renderLevel draws one frame of the client level: entities (players with
// their layers; not the camera's own entity in first person), checkPoseStack, block entities through their registered
// renderers (pose translated to block - camera), checkPoseStack, end of batches, the debug renderer, end of batches.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final RenderBuffers renderBuffers;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final DebugRenderer debugRenderer = new DebugRenderer();

    public LevelRenderer(Minecraft minecraft, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.renderBuffers = renderBuffers;
    }

    /**
     * Unlike Minecraft, this draws no sky, terrain, particles or weather, and culls nothing by
     * frustum: every entity and every block entity of the level is passed on, so only renderer
     * view distances limit what is drawn.
     */
    public void renderLevel(PoseStack pose, float partialTick, long nanoTime, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        ClientLevel level = minecraft.level;
        if (level == null) return;
        RenderSystem.enableDepthTest();
        blockEntityRenderDispatcher.prepare(camera);
        Vec3 cam = camera.getPosition();
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        for (Entity entity : level.entitiesForRendering()) {
            if (entity != camera.getEntity() || camera.isDetached()) renderEntity(entity, cam.x, cam.y, cam.z, partialTick, pose, buffers);
        }
        checkPoseStack(pose);
        for (BlockEntity be : level.blockEntities()) {
            BlockPos pos = be.getBlockPos();
            pose.pushPose();
            pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            blockEntityRenderDispatcher.render(be, partialTick, pose, buffers);
            pose.popPose();
        }
        checkPoseStack(pose);
        buffers.endBatch();
        debugRenderer.render(pose, buffers, cam.x, cam.y, cam.z);
        buffers.endBatch();
    }

    private void renderEntity(Entity entity, double camX, double camY, double camZ, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        Vec3 p = entity.getPosition(partialTick);
        entityRenderDispatcher.render(entity, p.x - camX, p.y - camY, p.z - camZ, entity.getViewYRot(partialTick), partialTick, pose, buffers,
                entityRenderDispatcher.getPackedLightCoords(entity, partialTick));
    }

    private void checkPoseStack(PoseStack pose) {
        if (!pose.clear()) throw new IllegalStateException("Pose stack not empty");
    }

    /**
     * Unlike Minecraft, this uses only the level's block and sky brightness; the game also gives
     * emissive blocks full brightness and raises block light to the block's own light emission.
     */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }
}
