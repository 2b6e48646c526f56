// Stand-in for Minecraft's Tooltip: a widget's tooltip text, wrapped to 170 px lines when shown.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    public List<Component> toLines(Font font) {
        List<Component> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Rebuilt as plain literal lines, so styling is lost, while Minecraft wraps the styled
        // text.
        for (String word : message.getString().split(" ")) {
            if (!line.isEmpty() && font.width(line + " " + word) > 170) {
                lines.add(Component.literal(line.toString()));
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        lines.add(Component.literal(line.toString()));
        return lines;
    }
}
