package uk.co.pelnonia.ftech_equipment.client.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Arm renderers by backpack item. A later registration for the same item replaces the earlier. */
public final class BackpackRendererRegistry {
    private static final Map<Item, IBackpackArmRenderer> ARM_RENDERERS = new HashMap<>();

    private BackpackRendererRegistry() {}

    public static void registerArmRenderer(Item item, IBackpackArmRenderer renderer) {
        ARM_RENDERERS.put(item, renderer);
    }

    @Nullable
    public static IBackpackArmRenderer getArmRenderer(ItemStack backpack) {
        return ARM_RENDERERS.get(backpack.m_41720_());
    }
}
