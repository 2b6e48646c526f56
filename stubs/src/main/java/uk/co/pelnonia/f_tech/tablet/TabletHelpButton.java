// Stand-in for the parent mod's TabletHelpButton: a small "?" button that would open the parent mod's tablet at a help page; the tablet is not part of this program, so pressing it does nothing.
package uk.co.pelnonia.f_tech.tablet;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TabletHelpButton extends Button {
    public TabletHelpButton(int x, int y, String page) {
        super(x, y, 16, 16, Component.literal("?"), button -> {
        }, DEFAULT_NARRATION);
    }
}
