// Stand-in for Minecraft's KeyboardHandler: the GLFW key and char callbacks; keys go to the open screen, or with none
// open to the key mappings (held state and presses).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** action: 0 release, 1 press, 2 repeat (GLFW). */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != 0);
        if (minecraft.screen != null) {
            if (action == 0) minecraft.screen.keyReleased(key, scanCode, modifiers);
            else minecraft.screen.keyPressed(key, scanCode, modifiers);
            return;
        }
        InputConstants.Key k = InputConstants.getKey(key, scanCode);
        KeyMapping.set(k, action != 0);
        if (action == 1) KeyMapping.click(k);
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen != null && Character.isBmpCodePoint(codePoint)) minecraft.screen.charTyped((char) codePoint, modifiers);
    }
}
