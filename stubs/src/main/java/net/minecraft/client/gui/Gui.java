// Stand-in for Minecraft's in-game Gui: keeps the action-bar (overlay) message and the chat.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    @Nullable public Component overlayMessageString;

    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessageString = message; }

    public ChatComponent getChat() { return chat; }
}
