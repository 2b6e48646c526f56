// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: draws items with a built-in (entity) model. The vanilla
// ones it knows (chests, skulls, banners, shields, tridents) are outside the stand-in, so it draws nothing itself;
// loaders and mods hook renderByItem.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BlockEntityWithoutLevelRenderer {
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {}
}
