/*
 * Draws a 3 by 3 grid of upgrade slots with a capacity line and tooltips, and forwards clicks on a
 * slot to the server as a slot action. Unlike the locomotion panel, it reads all item data each
 * frame from the backpack stack given to the constructor. Slot indices run row by row from 0 to 8.
 * The drawing loop and getSlotAt compute cell positions from the same constants, so changing the
 * grid size or spacing moves both. The widget does not insert or remove items itself; it sends the
 * slot index, whether button 1 was pressed, and the shift state.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.widget;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;
import net.minecraft.class_6382;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackUpgradeSlotsComponent;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Widget for the upgrade slots panel in the backpack inventory screen.
 * Displays a 3x3 grid of upgrade slots for insertion/removal.
 */
@Environment(EnvType.CLIENT)
public class BackpackUpgradeSlotsWidget implements class_4068, class_364, class_6379 {
    private final BackpackInventoryScreen parent;
    private final class_310 client;
    private final int x;
    private final int y;
    private final class_1799 backpack;
    /**
     * Only written by the focus setter and read by the focus getter below.
     */
    private boolean focused;

    // Slot dimensions
    private static final int SLOT_SIZE = 18;
    /**
     * Nine slots in total; a slot's index is row * 3 + col.
     */
    private static final int GRID_COLS = 3;
    private static final int GRID_ROWS = 3;
    /**
     * Gap between cells, so each cell steps SLOT_SIZE + GRID_SPACING = 20 pixels across and down.
     */
    private static final int GRID_SPACING = 2;

    // Grid offset from panel position
    private static final int GRID_OFFSET_X = 100;
    private static final int GRID_OFFSET_Y = 30;

    public BackpackUpgradeSlotsWidget(BackpackInventoryScreen parent, class_310 client, int x, int y, class_1799 backpack) {
        this.parent = parent;
        this.client = client;
        this.x = x;
        this.y = y;
        this.backpack = backpack;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        BackpackUpgradeSlotsComponent upgradeSlots = BackpackItem.getUpgradeSlots(backpack);

        int gridX = x + GRID_OFFSET_X;
        int gridY = y + GRID_OFFSET_Y;

        // Title
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470("Backpack Upgrades"), x + GRID_OFFSET_X + 10, y + GRID_OFFSET_Y - 20, 0xFFFFFFFF, true);

        // Capacity display
        int currentItems = BackpackItem.getCurrentItemCount(backpack);
        int maxCapacity = BackpackItem.getMaxCapacity(backpack);
        String capacityText = "Capacity: " + currentItems + " / " + maxCapacity + " items";
        // Placed 10 pixels below the grid, which is 3 rows of 20 = 60 pixels tall. It turns red
        // above 90 percent: with a capacity of 1000, 900 items stays grey and 901 turns red, and a
        // capacity of 0 turns red as soon as any item is counted.
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(capacityText), x + GRID_OFFSET_X - 10, y + GRID_OFFSET_Y + GRID_ROWS * (SLOT_SIZE + GRID_SPACING) + 10,
                currentItems > maxCapacity * 0.9 ? 0xFFFF6666 : 0xFFAAAAAA, false);

        // Draw slot grid
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                // Example: row 1, col 2 gives index 5, drawn at gridX + 40, gridY + 20.
                int slotIndex = row * GRID_COLS + col;
                int slotX = gridX + col * (SLOT_SIZE + GRID_SPACING);
                int slotY = gridY + row * (SLOT_SIZE + GRID_SPACING);

                // Draw slot background
                guiGraphics.method_25290(FTechClientUtils.GUI_SLOT_TEXTURE,
                        slotX - 1,
                        slotY - 1,
                        0.0F,
                        0.0F,
                        SLOT_SIZE,
                        SLOT_SIZE,
                        SLOT_SIZE,
                        SLOT_SIZE
                );

                // Draw item
                class_1799 upgrade = upgradeSlots.getSlot(slotIndex);
                // Null and empty stacks are both treated as an empty slot, so only the background
                // is drawn there.
                if (upgrade != null && !upgrade.method_7960()) {
                    guiGraphics.method_51427(upgrade, slotX, slotY);
                    guiGraphics.method_51431(client.field_1772, upgrade, slotX, slotY);
                }
            }
        }

        // Instructions
        String instructions = "Click to insert/remove upgrades";
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(instructions), gridX - 20, gridY + GRID_ROWS * (SLOT_SIZE + GRID_SPACING) + 25, 0xFF666666, false);

        // Tooltip for hovered slot
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        if (hoveredSlot >= 0) {
            class_1799 upgrade = upgradeSlots.getSlot(hoveredSlot);
            // An occupied slot shows the item's own tooltip. An empty one shows a hint whose
            // second line turns red while the parent's upgrade-already-installed animation state
            // is nonzero.
            if (upgrade != null && !upgrade.method_7960()) {
                guiGraphics.method_51446(this.client.field_1772, upgrade, mouseX, mouseY);
            } else {
                // Show slot info
                guiGraphics.method_51437(
                        client.field_1772,
                        List.of(
                                class_2561.method_43470("Empty Upgrade Slot"),
                                this.parent.method_17577().getUpgradeAlreadyInstalledAnimationState() == 0 ? class_2561.method_43470("Click with upgrade to insert").method_27694(s -> s.method_36139(0x888888)) : class_2561.method_43470("This upgrade is already installed").method_27694(s -> s.method_36139(0xFF0000))
                        ),
                        Optional.empty(),
                        mouseX + 3,
                        mouseY
                );
            }
        }
    }

    /**
     * Maps a mouse position to slot index 0 to 8 by testing each cell in turn, or returns -1. The
     * hit box is 16 pixels square from the item position, smaller than the 18 pixel background
     * drawn one pixel earlier, so the outer edges and the 4 pixel gaps match no slot; for example,
     * gridX + 16 misses slot 0 and gridX + 20 hits slot 1.
     */
    private int getSlotAt(double mouseX, double mouseY) {
        int gridX = x + GRID_OFFSET_X;
        int gridY = y + GRID_OFFSET_Y;

        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int slotIndex = row * GRID_COLS + col;
                int slotX = gridX + col * (SLOT_SIZE + GRID_SPACING);
                int slotY = gridY + row * (SLOT_SIZE + GRID_SPACING);

                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE - 2 &&
                        mouseY >= slotY && mouseY < slotY + SLOT_SIZE - 2) {
                    return slotIndex;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int slotIndex = getSlotAt(mouseX, mouseY);
        // Clicks outside every hit box, including the gaps between cells, are reported as not
        // handled.
        if (slotIndex < 0) return false;

        // Any mouse button over a slot is consumed. Right click (1) is flagged separately and
        // every other button is treated as the same non-right action. The shift state is passed
        // along as the third argument.
        FTechEquipmentNetworking.sendUpgradeSlotAction(slotIndex, button == 1, class_437.method_25442());
        return true;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public class_6379.class_6380 method_37018() {
        // Returns the same constant on every call, whatever the focus or hover state.
        return class_6379.class_6380.field_33784;
    }

    /**
     * Leaves the builder untouched, so this widget adds no entries to it.
     */
    @Override
    public void method_37020(class_6382 builder) {
    }
}
