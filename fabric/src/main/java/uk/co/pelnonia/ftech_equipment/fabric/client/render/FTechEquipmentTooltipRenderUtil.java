/*
 * Draws a tooltip-style panel from one-pixel lines and filled rectangles. renderTooltipBackground
 * pads the content box by 3 on each side, fills it with the two background colours, adds one-pixel
 * edges just outside it, and then lays the border frame over its outermost pixels. Every primitive
 * ends in one of two guiGraphics calls: method_33284 for two-colour areas and method_51737 for
 * single-colour lines, each given corner coordinates and the z value.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.render;

import net.minecraft.class_332;

public class FTechEquipmentTooltipRenderUtil {

    public static void renderTooltipBackground(
        class_332 guiGraphics,
        int x,
        int y,
        int width,
        int height,
        int z,
        int backgroundTop,
        int backgroundBottom,
        int borderTop,
        int borderBottom
    ) {
        // With x 10, y 20, width 100 and height 50, the padded box covers columns 7–112 and rows
        // 17–72. The top and bottom edges land on rows 16 and 73, and the side lines on columns 6
        // and 113, so the four outer corner pixels stay empty.
        int backgroundX = x - 3;
        int backgroundY = y - 3;
        int backgroundWidth = width + 3 + 3;
        int backgroundHeight = height + 3 + 3;
        FTechEquipmentTooltipRenderUtil.renderHorizontalLine(guiGraphics, backgroundX, backgroundY - 1, backgroundWidth, z, backgroundTop);
        FTechEquipmentTooltipRenderUtil.renderHorizontalLine(guiGraphics, backgroundX, backgroundY + backgroundHeight, backgroundWidth, z, backgroundBottom);
        FTechEquipmentTooltipRenderUtil.renderRectangle(guiGraphics, backgroundX, backgroundY, backgroundWidth, backgroundHeight, z, backgroundTop, backgroundBottom);
        FTechEquipmentTooltipRenderUtil.renderVerticalLineGradient(guiGraphics, backgroundX - 1, backgroundY, backgroundHeight, z, backgroundTop, backgroundBottom);
        FTechEquipmentTooltipRenderUtil.renderVerticalLineGradient(guiGraphics, backgroundX + backgroundWidth, backgroundY, backgroundHeight, z, backgroundTop, backgroundBottom);
        // The frame starts one row lower because renderFrameGradient draws its top line at y - 1,
        // which lands on row backgroundY.
        FTechEquipmentTooltipRenderUtil.renderFrameGradient(guiGraphics, backgroundX, backgroundY + 1, backgroundWidth, backgroundHeight, z, borderTop, borderBottom);
    }

    /**
     * The frame spans rows y - 1 through y + height - 2. The vertical lines cover rows y to y +
     * height - 3, and the horizontal lines sit just above and below them. With the call above (y
     * 18, height 56) that is rows 17–72 at columns 7 and 112, exactly the outline of the filled
     * box.
     */
    public static void renderFrameGradient(class_332 guiGraphics, int x, int y, int width, int height, int z, int colorStart, int colorEnd) {
        FTechEquipmentTooltipRenderUtil.renderVerticalLineGradient(guiGraphics, x, y, height - 2, z, colorStart, colorEnd);
        FTechEquipmentTooltipRenderUtil.renderVerticalLineGradient(guiGraphics, x + width - 1, y, height - 2, z, colorStart, colorEnd);
        FTechEquipmentTooltipRenderUtil.renderHorizontalLine(guiGraphics, x, y - 1, width, z, colorStart);
        FTechEquipmentTooltipRenderUtil.renderHorizontalLine(guiGraphics, x, y - 1 + height - 1, width, z, colorEnd);
    }

    /**
     * The corners (x, y) and (x + 1, y + height) make the line one column wide and height rows
     * tall.
     */
    public static void renderVerticalLineGradient(class_332 guiGraphics, int x, int y, int height, int z, int colorFrom, int colorTo) {
        guiGraphics.method_33284(x, y, x + 1, y + height, z, colorFrom, colorTo);
    }

    public static void renderHorizontalLine(class_332 guiGraphics, int x, int y, int width, int z, int color) {
        guiGraphics.method_51737(x, y, x + width, y + 1, z, color);
    }

    public static void renderRectangle(class_332 guiGraphics, int x, int y, int width, int height, int z, int colorFrom, int colorTo) {
        guiGraphics.method_33284(x, y, x + width, y + height, z, colorFrom, colorTo);
    }
}
