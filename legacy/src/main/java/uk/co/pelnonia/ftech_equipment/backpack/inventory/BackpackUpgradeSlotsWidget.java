/*
 * Draws the backpack's nine upgrade slots as a 3-by-3 grid, with a capacity line, a hint and hover
 * tooltips, and turns a click on a slot into a slot-action packet for the server. Rendering reads
 * upgrades and counts from the stack given to the constructor, so the display tracks only what
 * that stack holds. The render method and getSlotAt share the same row-major index and position
 * formulas. The click handler makes no decisions locally: it sends the slot index, whether button
 * 1 was pressed and whether shift is held.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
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
import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackUpgradeSlotsComponent;

/**
 * Widget for displaying and interacting with backpack upgrade slots.
 * Shows a 3x3 grid of upgrade slots.
 */
@Environment(EnvType.CLIENT)
public class BackpackUpgradeSlotsWidget implements class_4068, class_364, class_6379 {

    private final BackpackInventoryScreen parent;
    private final class_310 client;
    private final int x;
    private final int y;
    private final class_1799 backpack;
    private boolean focused;

    /**
     * Slots sit on a 20-pixel pitch (SLOT_SIZE plus GRID_SPACING); the lines below the grid use
     * GRID_ROWS * 20, so they depend on this sum staying 20.
     */
    private static final int SLOT_SIZE = 18;
    private static final int GRID_COLS = 3;
    private static final int GRID_ROWS = 3;
    private static final int GRID_SPACING = 2;
    /**
     * The grid's top-left corner is (x+100, y+30), and the title, capacity and hint texts are
     * placed relative to these offsets.
     */
    private static final int GRID_OFFSET_X = 100;
    private static final int GRID_OFFSET_Y = 30;

    public BackpackUpgradeSlotsWidget(BackpackInventoryScreen parent, class_310 client, int x, int y, class_1799 backpack) {
        this.parent = parent;
        this.client = client;
        this.x = x;
        this.y = y;
        this.backpack = backpack;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        BackpackUpgradeSlotsComponent upgradeSlots = BackpackItem.getUpgradeSlots(backpack);

        // Draw title label
        context.method_51439(client.field_1772, class_2561.method_43470("Backpack Upgrades"), x + GRID_OFFSET_X + 10, y + 10, 0xFFFFFFFF, true);

        // Show capacity info
        int currentItems = BackpackItem.getCurrentItemCount(backpack);
        int maxCapacity = BackpackItem.getMaxCapacity(backpack);
        String capacityText = "Capacity: " + currentItems + " / " + maxCapacity + " items";
        // The text turns red only above 90% of capacity because the comparison is strict; with a
        // maximum of 1000, 900 items stays grey and 901 turns red.
        context.method_51439(client.field_1772, class_2561.method_43470(capacityText),
                x + GRID_OFFSET_X - 10, y + GRID_OFFSET_Y + (GRID_ROWS * 20) + 10, currentItems > maxCapacity * 0.9 ? 0xFFFF6666 : 0xFFAAAAAA, false);

        // Render 3x3 grid of upgrade slots
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                // The index is row-major, so row 1, column 2 is slot 5, and slots run from 0 to 8.
                int slotIndex = row * GRID_COLS + col;
                int slotX = x + GRID_OFFSET_X + col * (SLOT_SIZE + GRID_SPACING);
                // Continuing that example, slot 5 sits at (x+140, y+50), and its 18-pixel
                // background is drawn one pixel up and left so that it frames the 16-pixel item.
                int slotY = y + GRID_OFFSET_Y + row * (SLOT_SIZE + GRID_SPACING);

                // Draw slot background
                context.method_25290(FTechClientUtils.GUI_SLOT_TEXTURE, slotX - 1, slotY - 1, 0, 0, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);

                // Draw upgrade item
                class_1799 upgrade = upgradeSlots.getSlot(slotIndex);
                // A null stack and an empty stack are both treated as an empty slot.
                if (upgrade != null && !upgrade.method_7960()) {
                    context.method_51427(upgrade, slotX, slotY);
                    // The first call draws the item icon; this second call adds the stack's
                    // overlay on top of it, such as the count.
                    context.method_51431(client.field_1772, upgrade, slotX, slotY);
                }
            }
        }

        // Hint text
        context.method_51439(client.field_1772, class_2561.method_43470("Click to insert/remove upgrades"),
                x + GRID_OFFSET_X - 20, y + GRID_OFFSET_Y + (GRID_ROWS * 20) + 25, 0xFF666666, false);

        // Draw tooltips for hovered slots
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        // getSlotAt returns -1 when the mouse is over no slot, so no tooltip is drawn then.
        if (hoveredSlot >= 0) {
            class_1799 upgrade = upgradeSlots.getSlot(hoveredSlot);
            if (upgrade != null && !upgrade.method_7960()) {
                // An occupied slot shows the item's own tooltip; an empty slot shows a fixed
                // two-line hint instead.
                context.method_51446(client.field_1772, upgrade, mouseX, mouseY);
            } else {
                // Empty slot tooltip with helpful info
                context.method_51434(client.field_1772, List.of(
                        class_2561.method_43470("Empty Upgrade Slot"),
                        class_2561.method_43470("Click with upgrade to insert").method_27694(s -> s.method_36139(0x888888))
                ), mouseX, mouseY);
            }
        }
    }

    /**
     * Get the slot index at the given mouse position.
     */
    private int getSlotAt(double mouseX, double mouseY) {
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int slotIndex = row * GRID_COLS + col;
                int slotX = x + GRID_OFFSET_X + col * (SLOT_SIZE + GRID_SPACING);
                int slotY = y + GRID_OFFSET_Y + row * (SLOT_SIZE + GRID_SPACING);

                // The hit box is 16 pixels, not SLOT_SIZE, so the 4-pixel gaps between slots hit
                // nothing; with x=0, slot 0 covers 100..115, slot 1 covers 120..135, and a mouse
                // at 117 returns -1.
                if (mouseX >= slotX && mouseX < slotX + 16 &&
                        mouseY >= slotY && mouseY < slotY + 16) {
                    return slotIndex;
                }
            }
        }
        return -1;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        if (hoveredSlot >= 0) {
            // Send packet to server - support right-click and shift-click
            boolean rightClick = (button == 1);
            // Shift is read from the keyboard at the moment of the click, not from the mouse
            // event.
            boolean shiftHeld = class_437.method_25442();

            ClientPlayNetworking.send(
                    F_Tech_Equipment.BACKPACK_UPGRADE_SLOT_ACTION_PACKET_IDENTIFIER,
                    BackpackUpgradeSlotActionPayload.write(hoveredSlot, rightClick, shiftHeld)
            );
            // A click on any slot is consumed here, even when the server later ignores the action.
            return true;
        }

        return false;
    }

    @Override
    public void method_25365(boolean focused) {
        // The focus flag is only stored and reported back; nothing here changes drawing or input
        // based on it.
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return this.focused;
    }

    @Override
    public class_6379.class_6380 method_37018() {
        return class_6379.class_6380.field_33784;
    }

    @Override
    public void method_37020(class_6382 builder) {
    }
}
