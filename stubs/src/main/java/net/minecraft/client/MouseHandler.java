// Stand-in for Minecraft's MouseHandler: the GLFW cursor, button and scroll callbacks; with a screen open they go to it
// in GUI coordinates (moves while a button is held are drags), otherwise buttons go to the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double xpos() { return xpos; }

    public double ypos() { return ypos; }

    private double guiX() { return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth(); }

    private double guiY() { return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight(); }

    /** action: 1 press, 0 release (GLFW). */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean press = action == 1;
        activeButton = press ? button : -1;
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (press) screen.mouseClicked(guiX(), guiY(), button);
            else screen.mouseReleased(guiX(), guiY(), button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, press);
        if (press) KeyMapping.click(key);
    }

    /** Cursor position in window pixels. */
    public void onMove(long window, double x, double y) {
        double oldX = guiX();
        double oldY = guiY();
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen == null) return;
        screen.mouseMoved(guiX(), guiY());
        if (activeButton != -1) screen.mouseDragged(guiX(), guiY(), activeButton, guiX() - oldX, guiY() - oldY);
    }

    /** With a screen open it scrolls the screen; in game it moves the hotbar selection one slot per scroll. */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(guiX(), guiY(), yOffset);
        else if (minecraft.player != null) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(yOffset), 9);
        }
    }
}
