// Stand-in for Fabric API's WorldRenderContext: what a world render event sees.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import org.jetbrains.annotations.Nullable;

public interface WorldRenderContext {
    PoseStack matrixStack();

    float tickDelta();

    ClientLevel world();

    @Nullable MultiBufferSource consumers();
}
