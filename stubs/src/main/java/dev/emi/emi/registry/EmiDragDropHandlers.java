// Stand-in for EMI's EmiDragDropHandlers: the registered handlers EMI asks when a dragged stack is drawn over or dropped on a screen.
package dev.emi.emi.registry;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class EmiDragDropHandlers {
    public static final List<EmiDragDropHandler<?>> GENERIC = new ArrayList<>();

    private EmiDragDropHandlers() {}

    /** The user lets go of a dragged EMI stack at x, y over the screen; true if a handler took it. */
    public static boolean dropStack(Screen screen, EmiIngredient stack, int x, int y) {
        for (EmiDragDropHandler h : GENERIC) if (h.dropStack(screen, stack, x, y)) return true;
        return false;
    }

    /** Draws the drop targets while the stack is dragged over the screen. */
    public static void render(Screen screen, EmiIngredient stack, GuiGraphics draw, int mouseX, int mouseY, float delta) {
        for (EmiDragDropHandler h : GENERIC) h.render(screen, stack, draw, mouseX, mouseY, delta);
    }
}
