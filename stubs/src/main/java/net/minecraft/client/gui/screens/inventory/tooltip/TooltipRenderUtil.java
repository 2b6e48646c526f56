// Stand-in for Minecraft's TooltipRenderUtil: the tooltip's dark background and its purple gradient frame.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphics;

public class TooltipRenderUtil {
    public static void renderTooltipBackground(GuiGraphics g, int x, int y, int width, int height, int z) {
        g.fillGradient(x - 3, y - 4, x + width + 3, y + height + 4, z, 0xF0100010, 0xF0100010);
        g.fillGradient(x - 4, y - 3, x - 3, y + height + 3, z, 0xF0100010, 0xF0100010);
        g.fillGradient(x + width + 3, y - 3, x + width + 4, y + height + 3, z, 0xF0100010, 0xF0100010);
        g.fillGradient(x - 3, y - 2, x - 2, y + height + 2, z, 0x505000FF, 0x5028007F);
        g.fillGradient(x + width + 2, y - 2, x + width + 3, y + height + 2, z, 0x505000FF, 0x5028007F);
        g.fillGradient(x - 3, y - 3, x + width + 3, y - 2, z, 0x505000FF, 0x505000FF);
        g.fillGradient(x - 3, y + height + 2, x + width + 3, y + height + 3, z, 0x5028007F, 0x5028007F);
    }
}
