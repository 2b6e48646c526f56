// Stand-in for Trinkets' TrinketFeatureRenderer: the render layer that draws an entity's equipped trinkets with their renderers.
package dev.emi.trinkets;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.emi.trinkets.api.TrinketsApi;
import dev.emi.trinkets.api.client.TrinketRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public class TrinketFeatureRenderer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public TrinketFeatureRenderer(RenderLayerParent<T, M> parent) { super(parent); }

    @Override
    public void render(PoseStack matrices, MultiBufferSource buffers, int light, T entity, float limbAngle, float limbDistance,
                       float tickDelta, float animationProgress, float headYaw, float headPitch) {
        TrinketsApi.getTrinketComponent(entity).ifPresent(c -> c.getAllEquipped().forEach(p ->
            TrinketRendererRegistry.getRenderer(p.getB().getItem()).ifPresent(r -> {
                matrices.pushPose();
                r.render(p.getB(), p.getA(), getParentModel(), matrices, buffers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
                matrices.popPose();
            })));
    }
}
