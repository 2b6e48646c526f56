// Stand-in for the parent mod's FTechClientUtils: its GUI textures and the panel and tab drawing its screens share.
package uk.co.pelnonia.f_tech.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class FTechClientUtils {
    public static final ResourceLocation GUI_BACKGROUND_TEXTURE = new ResourceLocation("f_tech", "textures/gui/background.png");
    public static final ResourceLocation GUI_SLOT_TEXTURE = new ResourceLocation("f_tech", "textures/gui/slot.png");
    private static final int TEX = 32;
    private static final int BORDER = 4;

    private FTechClientUtils() {
    }

    // The 32x32 background texture stretched over the panel.
    public static void drawGenericGuiBackground(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.blit(GUI_BACKGROUND_TEXTURE, x, y, width, height, 0, 0, TEX, TEX, TEX, TEX);
    }

    // A panel whose top border is opened where the selected tab (tabGapX from the panel's left) joins it.
    public static void drawGenericGuiBackgroundWithTab(GuiGraphics graphics, int x, int y, int width, int height, int tabGapX, int tabWidth) {
        drawGenericGuiBackground(graphics, x, y, width, height);
        graphics.blit(GUI_BACKGROUND_TEXTURE, x + tabGapX + BORDER, y, tabWidth - 2 * BORDER, BORDER, BORDER, BORDER, 1, 1, TEX, TEX);
    }

    // A tab above a panel; unselected tabs are drawn darkened.
    public static void drawGuiTab(GuiGraphics graphics, int x, int y, int width, int height, boolean selected) {
        drawGenericGuiBackground(graphics, x, y, width, height);
        if (!selected) graphics.fill(x + BORDER, y + BORDER, x + width - BORDER, y + height, 0x40000000);
    }
}
