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
import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera getMainCamera() { return mainCamera; }

    /** After a frame, RenderSystem.DRAWN and the item renderer's `rendered` hold what this frame drew. */
    public void render(float partialTick, long nanoTime, boolean renderLevel) {
        RenderSystem.DRAWN.clear();
        minecraft.getItemRenderer().rendered.clear();
        if (renderLevel && minecraft.level != null && minecraft.player != null) renderLevel(partialTick, nanoTime, new PoseStack());
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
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
