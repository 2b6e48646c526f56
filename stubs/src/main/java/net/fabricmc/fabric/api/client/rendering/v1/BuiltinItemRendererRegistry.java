// Stand-in for Fabric API's BuiltinItemRendererRegistry: items drawn by code, called from BlockEntityWithoutLevelRenderer.renderByItem (its mixin).
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

public final class BuiltinItemRendererRegistry {
    public static final BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry();
    private final Map<Item, DynamicItemRenderer> renderers = new HashMap<>();

    private BuiltinItemRendererRegistry() {}

    public void register(ItemLike item, DynamicItemRenderer renderer) {
        if (renderers.putIfAbsent(item.asItem(), renderer) != null) throw new IllegalArgumentException("Item " + item.asItem() + " already has a builtin renderer");
    }

    public @Nullable DynamicItemRenderer get(ItemLike item) { return renderers.get(item.asItem()); }

    @FunctionalInterface
    public interface DynamicItemRenderer {
        void render(ItemStack stack, ItemDisplayContext mode, PoseStack matrices, MultiBufferSource vertexConsumers, int light, int overlay);
    }
}
