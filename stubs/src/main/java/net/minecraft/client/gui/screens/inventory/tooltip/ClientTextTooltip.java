// Stand-in for Minecraft's ClientTextTooltip: one line of tooltip text (recorded with the tooltip by GuiGraphics).
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public record ClientTextTooltip(Component text) implements ClientTooltipComponent {
    @Override
    public int getHeight() { return 10; }

    @Override
    public int getWidth(Font font) { return font.width(text); }
}
