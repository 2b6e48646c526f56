// Stand-in for Minecraft's GameRenderer: one frame = the level seen from the main camera (set up at the player's eyes,
// its rotation on the pose stack) through LevelRenderer.renderLevel, then the open screen through GuiGraphics.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    /** The last frame's GUI draws (stand-in record). */
    public GuiGraphics guiGraphics;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera getMainCamera() { return mainCamera; }

    /** Sets minecraft.hitResult: the block (outline shapes) or the nearer pickable entity the player looks at within reach. */
    public void pick(float partialTick) {
        if (minecraft.player == null || minecraft.level == null) return;
        Entity e = minecraft.player;
        double reach = minecraft.player.isCreative() ? 5.0 : 4.5;
        Vec3 eye = e.getEyePosition(partialTick), view = e.getViewVector(partialTick), end = eye.add(view.scale(reach));
        HitResult hit = minecraft.level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, e));
        double dist = hit.getType() == HitResult.Type.MISS ? reach : hit.getLocation().distanceTo(eye);
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(e, eye, end, e.getBoundingBox().expandTowards(view.scale(reach)).inflate(1),
                t -> !t.isSpectator() && t.isPickable(), dist * dist);
        minecraft.hitResult = entityHit != null ? entityHit : hit;
    }

    /** After a frame, RenderSystem.DRAWN, the item renderer's `rendered` and guiGraphics hold what this frame drew. */
    public void render(float partialTick, long nanoTime, boolean renderLevel) {
        RenderSystem.DRAWN.clear();
        minecraft.getItemRenderer().rendered.clear();
        if (renderLevel && minecraft.level != null && minecraft.player != null) renderLevel(partialTick, nanoTime, new PoseStack());
        GuiGraphics graphics = guiGraphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        if (minecraft.screen != null) {
            Window window = minecraft.getWindow();
            int mouseX = (int) (minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            minecraft.screen.renderWithTooltip(graphics, mouseX, mouseY, partialTick);
        }
        graphics.flush();
    }

    public void renderLevel(float partialTick, long nanoTime, PoseStack pose) {
        CameraType type = minecraft.options.getCameraType();
        mainCamera.setup(minecraft.level, minecraft.player, !type.isFirstPerson(), type.isMirrored(), partialTick);
        pose.mulPose(Axis.XP.rotationDegrees(mainCamera.getXRot()));
        pose.mulPose(Axis.YP.rotationDegrees(mainCamera.getYRot() + 180));
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70), 854f / 480f, 0.05f, 256);
        minecraft.levelRenderer.renderLevel(pose, partialTick, nanoTime, true, mainCamera, this, lightTexture, projection);
        minecraft.renderBuffers().bufferSource().endBatch(); // what was drawn at the very end of the level pass (the GUI flush in the game)
    }
}
