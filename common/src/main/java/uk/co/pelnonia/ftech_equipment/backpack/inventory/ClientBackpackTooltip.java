/*
 * Draws a backpack tooltip on the client: a background panel, then a 3x3 grid of slots filled from
 * the BackpackTooltip's items in row-major order.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;

public class ClientBackpackTooltip implements ClientTooltipComponent {
    private final Minecraft client;
    private final List<ItemStack> items;

    private static final int SLOT_SIZE = 18;
    private static final int GRID_COLS = 3;
    private static final int GRID_ROWS = 3;
    private static final int GRID_SPACING = 1;
    private static final int BOTTOM_SPACING = 5; // Bottom border thickness

    public ClientBackpackTooltip(BackpackTooltip tooltip) {
        this.items = tooltip.getItems();
        this.client = Minecraft.m_91087_();
    }

    /**
     * The item list must hold at least nine entries, because indices 0 to 8 are read without a
     * size check. Null or empty entries leave the slot border drawn but blank.
     */
    @Override
    public void m_183452_(Font font, int x, int y, GuiGraphics guiGraphics) {
        // Render container background panel
        guiGraphics.m_280411_(
            FTechClientUtils.GUI_BACKGROUND_TEXTURE,
            x, y, m_142069_(client.f_91062_), m_142103_() - BOTTOM_SPACING + 1,
            BOTTOM_SPACING, BOTTOM_SPACING, 1, 1, 32, 32
        );

        // Render items in a 3x3 grid
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int index = row * GRID_COLS + col;

                // Each cell is 19px (an 18px slot plus 1px of spacing) from a 2px inset. Column 2
                // sits at x + 2 + 38 = x + 40, and its border, drawn 1px up and left, ends at x +
                // 57.
                int slotX = 2 + x + col * (SLOT_SIZE + GRID_SPACING);
                int slotY = 2 + y + row * (SLOT_SIZE + GRID_SPACING);

                // Draw slot border
                guiGraphics.m_280163_(
                    FTechClientUtils.GUI_SLOT_TEXTURE,
                    slotX - 1, slotY - 1, 0, 0,
                    18, 18, 18, 18
                );

                // Render item
                ItemStack storedStack = this.items.get(index);
                if (storedStack != null && !storedStack.m_41619_()) {
                    guiGraphics.m_280480_(storedStack, slotX, slotY);
                    // Render item decorations (stack count, durability bar, cooldown overlay)
                    guiGraphics.m_280370_(client.f_91062_, storedStack, slotX, slotY);
                }
            }
        }
    }

    @Override
    public int m_142103_() {
        // A height of 62 gives a background panel of 62 - 5 + 1 = 58px, matching the grid, with
        // the rest left as space below.
        return 62;
    }

    @Override
    public int m_142069_(Font font) {
        // The fixed width of 58 covers the grid's right edge at x + 57, and the font argument is
        // not used.
        return 58;
    }
}
