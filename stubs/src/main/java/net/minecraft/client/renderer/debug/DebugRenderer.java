// Stand-in for Minecraft's DebugRenderer: draws the enabled debug overlays; none are enabled in the stand-in.
package net.minecraft.client.renderer.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

public class DebugRenderer {
    public void render(PoseStack pose, MultiBufferSource.BufferSource buffers, double camX, double camY, double camZ) {}
}
