/*
 * Draws a client-side panel that shows whether item pickup is on for the worn backpack, with a
 * toggle button, and sends the server a packet when that button is left-clicked. Both render and
 * click look up the backpack from the local player on every call instead of using the stack passed
 * to the constructor, so the shown state follows whatever the server last synced. A click only
 * sends the requested new value, and the label changes once the server's update reaches the
 * client. The button rectangle is computed the same way in both methods, so moving it means
 * editing both.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import java.util.ArrayList;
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
import net.minecraft.class_6379;
import net.minecraft.class_6382;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.F_Tech_EquipmentClient;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/**
 * Button widget for toggling automatic item pickup.
 */
@Environment(EnvType.CLIENT)
public class BackpackItemPickupWidget implements class_4068, class_364, class_6379 {

    private final BackpackInventoryScreen parent;
    private final class_310 client;
    private final int x;
    private final int y;
    private final class_1799 backpack;
    private boolean focused;

    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;

    public BackpackItemPickupWidget(BackpackInventoryScreen parent, class_310 client, int x, int y, class_1799 backpack) {
        this.parent = parent;
        this.client = client;
        // Position independently
        this.x = x + 20;
        // Every drawn element and the hit test are placed relative to the origin shifted by (20,
        // 10); for example, an origin of (100, 50) gives x=120, y=60, and the button then spans
        // 180..259 by 110..129.
        this.y = y + 10;
        this.backpack = backpack;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // If the player wears no backpack, nothing at all is drawn this frame, including the title
        // and the info text.
        class_1799 currentBackpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (currentBackpack == null) {
            return;
        }

        boolean enabled = BackpackItem.isItemPickupEnabled(currentBackpack);

        // Draw title label
        context.method_51439(client.field_1772, class_2561.method_43470("Item Pickup Configuration"), x + 40, y, 0xFFFFFFFF, true);

        // Status text
        String stateText = "Item Pickup: " + (enabled ? "Enabled" : "Disabled");
        int stateColor = enabled ? 0xFF00FF00 : 0xFFFF6666;  // Green if enabled, red if disabled
        context.method_51439(client.field_1772, class_2561.method_43470(stateText), x + 40, y + 30, stateColor, true);

        // Draw toggle button
        int buttonX = x + 60;
        int buttonY = y + 50;
        // The bounds are half-open, so with an 80-pixel width the column buttonX+80 is already
        // outside the button.
        boolean hovered = mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT;

        // Button background
        int buttonColor = hovered ? 0xFF666666 : 0xFF444444;
        // The fill is drawn first and the border after it, so the 0xFF888888 outline stays visible
        // on top of the hover colour.
        context.method_25294(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, buttonColor);
        context.method_49601(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF888888);

        // Button text
        String buttonText = enabled ? "Disable" : "Enable";
        // Text is centred by integer division; a 36-pixel-wide label gives an offset of (80-36)/2
        // = 22.
        int textWidth = client.field_1772.method_1727(buttonText);
        context.method_51439(client.field_1772, class_2561.method_43470(buttonText),
                buttonX + (BUTTON_WIDTH - textWidth) / 2, buttonY + 6, 0xFFFFFFFF, false);

        // Info text
        context.method_51439(client.field_1772, class_2561.method_43470("When enabled, the backpack's arms will"), x, y + 85, 0xFFAAAAAA, false);
        context.method_51439(client.field_1772, class_2561.method_43470("automatically pick up nearby items."), x, y + 97, 0xFFAAAAAA, false);

        // Tooltip
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            // The tooltip is built only when the same hover rectangle as above contains the mouse,
            // and it is drawn after everything else in this method.
            List<class_2561> tooltipLines = new ArrayList<>();
            tooltipLines.add(class_2561.method_43470(enabled ? "Disable item pickup" : "Enable item pickup"));

            // Show keybind hint
            String keybind = F_Tech_EquipmentClient.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.method_16007().getString();
            // A bound key shows its display name in grey, and an unbound key shows a darker fixed
            // message instead.
            if (!F_Tech_EquipmentClient.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.method_1415()) {
                tooltipLines.add(class_2561.method_43470("Keybind: " + keybind).method_27694(s -> s.method_36139(0xAAAAAA)));
            } else {
                tooltipLines.add(class_2561.method_43470("No keybind set").method_27694(s -> s.method_36139(0x888888)));
            }

            context.method_51434(client.field_1772, tooltipLines, mouseX, mouseY);
        }
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Non-left buttons return false, so this widget does not claim them.
        if (button != 0) return false; // Only left click

        class_1799 currentBackpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        // With no backpack worn the click is not consumed, matching the render path, which draws
        // nothing in that case.
        if (currentBackpack == null) return false;

        // These offsets must stay equal to those in the render method, or the clickable area will
        // not match the drawn button.
        int buttonX = x + 60;
        int buttonY = y + 50;

        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            // Toggle the setting
            boolean currentlyEnabled = BackpackItem.isItemPickupEnabled(currentBackpack);
            // The packet carries the negation of the state the client currently sees, not a flip
            // instruction.
            ClientPlayNetworking.send(F_Tech_Equipment.BACKPACK_ITEM_PICKUP_TOGGLE_PACKET_IDENTIFIER,
                    BackpackItemPickupTogglePayload.write(!currentlyEnabled));
            // Returning true marks the click as handled by this widget.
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

    /**
     * No narration entries are added for this widget.
     */
    @Override
    public void method_37020(class_6382 builder) {
    }
}
