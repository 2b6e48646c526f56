// Stand-in for EMI's EmiDragDropHandler: accepts EMI stacks dropped on a screen and draws drop targets while dragging.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public interface EmiDragDropHandler<T extends Screen> {
    boolean dropStack(T screen, EmiIngredient stack, int x, int y);

    default void render(T screen, EmiIngredient dragged, GuiGraphics draw, int mouseX, int mouseY, float delta) {}
}
