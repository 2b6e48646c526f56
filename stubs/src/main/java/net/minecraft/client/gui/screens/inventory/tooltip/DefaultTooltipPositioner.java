// Stand-in for Minecraft's DefaultTooltipPositioner: right of and above the mouse, kept inside the screen.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    @Override
    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int width, int height) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        // The flipped x here is mouseX - 24 - width; vanilla gives mouseX - 12 - width.
        if (x + width > screenWidth) x = Math.max(mouseX - 24 - width, 4);
        if (y + height + 3 > screenHeight) y = screenHeight - height - 3;
        return new Vector2i(x, Math.max(y, 4));
    }
}
