// Stand-in for Minecraft's PlayerRenderer: a living-entity renderer with the humanoid player model (default skin).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import com.mojang.blaze3d.vertex.PoseStack;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation SKIN = new ResourceLocation("textures/entity/player/wide/steve.png");

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(0)), 64, 64).bakeRoot(), slim), 0.5F);
    }

    @Override
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Only crouching is copied onto the model here; Minecraft's renderer also sets arm poses
        // and part visibility from the player.
        model.crouching = player.isCrouching();
        super.render(player, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Always the default wide skin in this stub, whereas Minecraft's PlayerRenderer returns the
     * player's own skin texture.
     */
    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) { return SKIN; }
}
