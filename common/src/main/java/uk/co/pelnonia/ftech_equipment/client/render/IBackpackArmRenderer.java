package uk.co.pelnonia.ftech_equipment.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Draws the arms of a worn backpack in the world, in camera-relative coordinates. */
public interface IBackpackArmRenderer {
    void renderArms(PoseStack poseStack, MultiBufferSource bufferSource, int light, int overlay, LivingEntity entity, float tickDelta, ItemStack backpack);
}
