/*
 * Draws the item pickup panel: a title, the current on or off state, a toggle button, a
 * description, a filter button, and tooltips on hover. State is read from the backpack the local
 * player wears on every render and click, so the panel follows changes made elsewhere. Clicks are
 * tested against the same fixed offsets the render uses, then turned into packets; nothing changes
 * locally. When no backpack is worn, nothing is drawn and clicks are declined.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.widget;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_6379;
import net.minecraft.class_6382;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Widget shown on the backpack inventory screen.
 * Allows users to enable/disable item pickup, and to open the item-filter screen
 */
@Environment(EnvType.CLIENT)
public class BackpackItemPickupWidget implements class_4068, class_364, class_6379 {
    private final BackpackInventoryScreen parent;
    private final class_310 client;
    private final int x;
    private final int y;
    private final class_1799 backpack;

    /**
     * Only stored and reported back for focus queries; it does not affect drawing.
     */
    private boolean focused;

    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;
    private static final int FILTER_BUTTON_WIDTH = 100;
    private static final int FILTER_BUTTON_HEIGHT = 20;

    public BackpackItemPickupWidget(BackpackInventoryScreen parent, class_310 client, int x, int y, class_1799 backpack) {
        this.parent = parent;
        this.client = client;
        // Every position in render and click is an offset from these shifted coordinates.
        this.x = x + 20;
        this.y = y + 10;
        this.backpack = backpack;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // Looks up the worn backpack each frame instead of using the constructor's stack, so the
        // state shown stays current.
        class_1799 currentBackpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (currentBackpack == null) {
            return;
        }

        boolean enabled = BackpackItem.isItemPickupEnabled(currentBackpack);

        // Draw title
        guiGraphics.method_51439(
                this.client.field_1772,
                class_2561.method_43470("Item Pickup Configuration"),
                this.x + 40, this.y,
                0xFFFFFFFF, true
        );

        // Draw status text
        String statusText = "Item Pickup: " + (enabled ? "Enabled" : "Disabled");
        // Green when enabled and a light red when disabled.
        int statusColor = enabled ? 0xFF00FF00 : 0xFFFF6666;
        guiGraphics.method_51439(
                this.client.field_1772,
                class_2561.method_43470(statusText),
                this.x + 40, this.y + 30,
                statusColor, true
        );

        // Draw toggle button
        int buttonX = this.x + 60;
        int buttonY = this.y + 50;

        // Half-open bounds, the same test the click handler repeats.
        boolean hovered = mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT;

        int buttonColor = hovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.method_25294(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, buttonColor);
        // An outline drawn over the fill's edge.
        guiGraphics.method_49601(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF888888);

        String buttonText = enabled ? "Disable" : "Enable";
        // Centres the label horizontally: a 36-pixel label starts at (80 - 36) / 2 = 22 pixels
        // into the button.
        int textWidth = this.client.field_1772.method_1727(buttonText);
        guiGraphics.method_51439(
                this.client.field_1772,
                class_2561.method_43470(buttonText),
                buttonX + (BUTTON_WIDTH - textWidth) / 2, buttonY + 6,
                0xFFFFFFFF, false
        );

        // Draw description
        guiGraphics.method_51439(
                this.client.field_1772,
                class_2561.method_43470("When enabled, the backpack's arms will"),
                this.x, this.y + 85,
                0xFFAAAAAA, false
        );
        guiGraphics.method_51439(
                this.client.field_1772,
                class_2561.method_43470("automatically pick up nearby items."),
                this.x, this.y + 97,
                0xFFAAAAAA, false
        );

        // Draw Filter button
        int filterButtonX = this.x + 50;
        // The filter button sits 70 pixels below the toggle, clear of the two description lines.
        int filterButtonY = this.y + 120;

        // Half-open bounds, matching the filter check in the click handler.
        boolean filterHovered = mouseX >= filterButtonX && mouseX < filterButtonX + FILTER_BUTTON_WIDTH &&
                mouseY >= filterButtonY && mouseY < filterButtonY + FILTER_BUTTON_HEIGHT;

        int filterButtonColor = filterHovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.method_25294(filterButtonX, filterButtonY, filterButtonX + FILTER_BUTTON_WIDTH, filterButtonY + FILTER_BUTTON_HEIGHT, filterButtonColor);
        guiGraphics.method_49601(filterButtonX, filterButtonY, FILTER_BUTTON_WIDTH, FILTER_BUTTON_HEIGHT, 0xFF888888);

        String filterButtonText = "Configure Filter";
        int filterTextWidth = this.client.field_1772.method_1727(filterButtonText);
        guiGraphics.method_51439(
                this.client.field_1772,
                class_2561.method_43470(filterButtonText),
                filterButtonX + (FILTER_BUTTON_WIDTH - filterTextWidth) / 2, filterButtonY + 6,
                0xFFFFFFFF, false
        );

        // filter button tooltips
        if (filterHovered) {
            // If both tooltips could ever show, this one is drawn first and the toggle tooltip
            // paints over it. With the current layout the buttons do not overlap.
            List<class_2561> filterTooltipLines = new ArrayList<>();
            filterTooltipLines.add(class_2561.method_43470("Configure item pickup filter"));
            filterTooltipLines.add(class_2561.method_43470("Set which items to pick up or ignore")
                    .method_27694(style -> style.method_36139(0xAAAAAA)));
            guiGraphics.method_51437(this.client.field_1772, filterTooltipLines, java.util.Optional.empty(), mouseX, mouseY);
        }

        // Draw tooltip on hover
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            List<class_2561> tooltipLines = new ArrayList<>();
            tooltipLines.add(class_2561.method_43470(enabled ? "Disable item pickup" : "Enable item pickup"));

            // The key name is fetched up front but only shown in the bound case.
            String keybindName = FTechEquipmentKeybindings.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.method_16007().getString();
            // An unbound key shows "No keybind set"; anything else is shown as the bound key's name.
            if (!FTechEquipmentKeybindings.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.method_1415()) {
                tooltipLines.add(class_2561.method_43470("Keybind: " + keybindName)
                        .method_27694(style -> style.method_36139(0xAAAAAA)));
            } else {
                tooltipLines.add(class_2561.method_43470("No keybind set")
                        .method_27694(style -> style.method_36139(0x888888)));
            }

            guiGraphics.method_51437(this.client.field_1772, tooltipLines, java.util.Optional.empty(), mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only left clicks are handled.
        if (button != 0) {
            return false;
        }

        // With no worn backpack, the click is declined to match the empty render.
        class_1799 currentBackpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (currentBackpack == null) {
            return false;
        }

        // These offsets must stay equal to those in render, or clicks will miss the drawn buttons.
        int buttonX = this.x + 60;
        int buttonY = this.y + 50;

        // Click toggle button
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            boolean currentlyEnabled = BackpackItem.isItemPickupEnabled(currentBackpack);
            // Asks for the opposite of the current state; the label changes once the backpack
            // reflects it.
            FTechEquipmentNetworking.sendItemPickupToggle(!currentlyEnabled);
            return true;
        }

        // Click filter button
        int filterButtonX = this.x + 50;
        int filterButtonY = this.y + 120;

        if (mouseX >= filterButtonX && mouseX < filterButtonX + FILTER_BUTTON_WIDTH &&
                mouseY >= filterButtonY && mouseY < filterButtonY + FILTER_BUTTON_HEIGHT) {
            // The filter screen is requested through a packet rather than opened directly here.
            FTechEquipmentNetworking.sendOpenFilterScreen();
            return true;
        }

        // A left click outside both buttons is declined so other widgets can take it.
        return false;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return this.focused;
    }

    @Override
    public class_6379.class_6380 method_37018() {
        // Reports a fixed narration priority.
        return class_6379.class_6380.field_33784;
    }

    @Override
    public void method_37020(class_6382 narrationElementOutput) {

    }
}
