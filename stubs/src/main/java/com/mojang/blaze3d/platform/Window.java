// Stand-in for Minecraft's Window: an 854x480 framebuffer (setWindowed resizes it) and the GUI scale that gives the scaled GUI size.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 854;
    private int height = 480;
    private double guiScale = 1;
    private int guiScaledWidth = width;
    private int guiScaledHeight = height;

    public long getWindow() { return 1L; }

    public int getScreenWidth() { return width; }

    public int getScreenHeight() { return height; }

    /** Largest scale up to the wanted one (0 = as large as fits) that keeps the GUI at least 320x240. */
    public int calculateScale(int wanted, boolean forceUnicode) {
        int scale = 1;
        while (scale != wanted && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        if (forceUnicode && scale % 2 != 0) scale++;
        return scale;
    }

    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / scale);
        guiScaledHeight = (int) Math.ceil(height / scale);
    }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }
}
