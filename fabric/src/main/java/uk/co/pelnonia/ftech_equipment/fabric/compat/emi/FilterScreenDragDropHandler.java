/*
 * Lets an item dragged from EMI be dropped into a ghost slot of the item pickup filter screen.
 * Both the hit test and the highlight read the screen's current grid origin and assume a 16 by 7
 * grid of 18 pixel cells, so these constants have to agree with the screen's own layout.
 */
package uk.co.pelnonia.ftech_equipment.fabric.compat.emi;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_768;

import uk.co.pelnonia.ftech_equipment.fabric.client.screen.ItemPickupFilterScreen;

public class FilterScreenDragDropHandler implements EmiDragDropHandler<class_437> {

    private static final int GRID_COLS = 16;
    private static final int GRID_ROWS = 7;
    private static final int SLOT_SIZE = 18;

    @Override
    public boolean dropStack(class_437 screen, EmiIngredient ingredient, int x, int y) {
        if (screen instanceof ItemPickupFilterScreen filterScreen) {
            // Only the first stack of a multi-stack ingredient is used, and an ingredient with no
            // stacks becomes null.
            EmiStack stack = ingredient.getEmiStacks().isEmpty() ? null : ingredient.getEmiStacks().get(0);
            if (stack == null || stack.isEmpty()) return false;
            // Non-item keys fall through and return false.
            if (stack.getKey() instanceof class_1792 item) {
                int slotIndex = getGhostSlotAt(filterScreen, x, y);
                if (slotIndex < 0) return false;
                filterScreen.setSlotFromExternal(slotIndex, item);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void render(class_437 screen, EmiIngredient ingredient, class_332 draw, int mouseX, int mouseY, float delta) {
        if (screen instanceof ItemPickupFilterScreen filterScreen) {
            EmiStack stack = ingredient.getEmiStacks().isEmpty() ? null : ingredient.getEmiStacks().get(0);
            if (stack == null || stack.isEmpty()) return;
            if (!(stack.getKey() instanceof class_1792)) return;

            // Highlight every ghost slot in the grid
            List<class_768> bounds = getGhostSlotBounds(filterScreen);
            for (class_768 rect : bounds) {
                // The 0x80 alpha byte makes the green overlay half transparent.
                draw.method_25294(rect.method_3321(), rect.method_3322(), rect.method_3321() + rect.method_3319(), rect.method_3322() + rect.method_3320(), 0x8022BB33);
            }
        }
    }

    /**
     * Maps a point to a row-major index by integer division: with the grid at (10, 20), a drop at
     * (50, 60) gives column 2, row 2, index 2 * 16 + 2 = 34.
     */
    private int getGhostSlotAt(ItemPickupFilterScreen screen, int mouseX, int mouseY) {
        int gridX = screen.getGridX();
        int gridY = screen.getGridY();

        int relX = mouseX - gridX;
        int relY = mouseY - gridY;

        // Needed because integer division truncates toward zero, so -5 / 18 would be column 0 and
        // count a point left of the grid as inside.
        if (relX < 0 || relY < 0) return -1;

        int col = relX / SLOT_SIZE;
        int row = relY / SLOT_SIZE;

        if (col >= GRID_COLS || row >= GRID_ROWS) return -1;

        return row * GRID_COLS + col;
    }

    /**
     * Builds all 112 cells in the same row-major order as the hit test.
     */
    private List<class_768> getGhostSlotBounds(ItemPickupFilterScreen screen) {
        List<class_768> bounds = new ArrayList<>();
        int gridX = screen.getGridX();
        int gridY = screen.getGridY();

        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int slotX = gridX + col * SLOT_SIZE;
                int slotY = gridY + row * SLOT_SIZE;
                bounds.add(new class_768(slotX, slotY, SLOT_SIZE, SLOT_SIZE));
            }
        }
        return bounds;
    }
}
