/*
 * Draws the backpack item with a BackpackModel and a fixed backpack texture in place of the
 * renderer's normal item drawing. Every other item falls through to the original method unchanged.
 */
package uk.co.pelnonia.ftech_equipment.forge.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.client.render.BackpackModel;

@Mixin(BlockEntityWithoutLevelRenderer.class)
public class BlockEntityWithoutLevelRendererMixin {
    @Inject(method = "renderByItem", at = @At("HEAD"), cancellable = true)
    private void f_tech_onRender(
        ItemStack stack,
        ItemDisplayContext displayContext,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int light,
        int overlay,
        CallbackInfo info
    ) {
        // Compares against the registered backpack item by identity, so this only applies to that
        // exact item.
        if (stack.m_41720_() == FTechEquipment.BACKPACK_ITEM.get()) {
            // A new model is built from its layer definition on every render call.
            final BackpackModel itemBackpackModel = new BackpackModel(BackpackModel.createBodyLayer().m_171564_());
            final ResourceLocation backpackTexture = new ResourceLocation("f_tech_equipment", "textures/entity/trinket/backpack.png");

            poseStack.m_85836_();

            // Moves the origin to the center of the unit item space, then mirrors X and Y around
            // that point.
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_85841_(-1, -1, 1);

            final VertexConsumer vertexConsumer = bufferSource.m_6299_(itemBackpackModel.m_103119_(backpackTexture));
            // All four colour factors are 1, so the texture is drawn with no tint and at full
            // alpha.
            itemBackpackModel.m_7695_(
                poseStack,
                vertexConsumer,
                light,
                overlay,
                1,
                1,
                1,
                1
            );
            // This pop matches the push above, so callers get their pose stack back unchanged.
            poseStack.m_85849_();
            // Cancelling skips the original renderByItem for this stack, so the item is drawn only
            // once.
            info.cancel();
        }
    }
}
