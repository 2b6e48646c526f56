/*
 * Draws a locomotion panel for the backpack screen and turns clicks on its two buttons into
 * network requests. Each frame and each click looks up the backpack currently worn by the client
 * player rather than the stack passed to the constructor, and does nothing when none is found.
 * Drawing and clicking each compute the same two button rectangles from the shifted origin, so the
 * hover highlight, the tooltips and the click areas match only while both places use the same
 * offsets. The widget never edits the stack itself: toggling sends the opposite of the current
 * enabled flag, and Configure sends a request to open the config screen.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.widget;

import java.util.ArrayList;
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
import net.minecraft.class_6379;
import net.minecraft.class_6382;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Widget for the locomotion panel in the backpack inventory screen.
 * Displays locomotion status and provides a toggle button.
 */
@Environment(EnvType.CLIENT)
public class BackpackLocomotionWidget implements class_4068, class_364, class_6379 {
    private final BackpackInventoryScreen parent;
    private final class_310 client;
    private final int x;
    private final int y;
    private final class_1799 backpack;
    /**
     * Only written by the focus setter and read by the focus getter below.
     */
    private boolean focused;

    // Button dimensions
    private static final int BUTTON_WIDTH = 80;
    /**
     * Toggle button size in pixels, used both for drawing and for the click hit box, so a change
     * here moves both together.
     */
    private static final int BUTTON_HEIGHT = 20;

    // Configure button dimensions
    private static final int CONFIG_BUTTON_WIDTH = 100;
    /**
     * The Configure button is 20 pixels wider than the toggle but shares its height and row.
     */
    private static final int CONFIG_BUTTON_HEIGHT = 20;

    public BackpackLocomotionWidget(BackpackInventoryScreen parent, class_310 client, int x, int y, class_1799 backpack) {
        this.parent = parent;
        this.client = client;
        // The stored origin is shifted 20 right and 10 down from the given position. Every draw
        // offset and hit box below is relative to this shifted point, so with a given x of 0 the
        // toggle button starts at 90.
        this.x = x + 20;
        this.y = y + 10;
        this.backpack = backpack;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // Looks up the worn backpack every frame so the status follows the latest stack data. With
        // no backpack the whole panel, including the buttons, is skipped.
        class_1799 currentBackpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (currentBackpack == null) return;

        boolean enabled = BackpackItem.isLocomotionEnabled(currentBackpack);
        int grabbingArms = LocomotionController.countGrabbingArms(currentBackpack);

        // Title
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470("Locomotion Configuration"), x + 50, y, 0xFFFFFFFF, true);

        // Status
        String stateText = "Locomotion: " + (enabled ? "Enabled" : "Disabled");
        int stateColor = enabled ? 0xFF00FF00 : 0xFFFF6666;
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(stateText), x + 50, y + 30, stateColor, true);

        // Grabbing arms info
        if (enabled) {
            String armsText = "Arms Grabbing: " + grabbingArms;
            // The arm count is shown only while locomotion is enabled. It is green once the count
            // reaches the minimum and orange below it; if the minimum were 2, one grabbing arm
            // would show orange.
            int armsColor = grabbingArms >= LocomotionController.MIN_ARMS_FOR_LOCOMOTION ? 0xFF00FF00 : 0xFFFFAA00;
            guiGraphics.method_51439(client.field_1772, class_2561.method_43470(armsText), x + 50, y + 45, armsColor, false);
        }

        // Toggle button
        int buttonX = x + 70;
        int buttonY = y + 65;
        // Half-open bounds: a mouse at buttonX + 80 is already outside. These bounds match the
        // click handler's.
        boolean hovered = mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT;

        int buttonColor = hovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.method_25294(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, buttonColor);
        guiGraphics.method_49601(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF888888);

        String buttonText = enabled ? "Disable" : "Enable";
        // Centres the label in the 80 pixel button: with a text width of 30 the label starts at
        // buttonX + 25, and integer division drops an odd pixel.
        int textWidth = client.field_1772.method_1727(buttonText);
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(buttonText),
                buttonX + (BUTTON_WIDTH - textWidth) / 2, buttonY + 6, 0xFFFFFFFF, false);

        // Requirements info
        String requirementsText = "Arms grab block surfaces to propel you.";
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(requirementsText), x, y + 100, 0xFFAAAAAA, false);

        String requirementsText2 = "Requires " + LocomotionController.MIN_ARMS_FOR_LOCOMOTION + "+ arm(s) grabbing to hover.";
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(requirementsText2), x, y + 112, 0xFFAAAAAA, false);

        String controlsText = "Use WASD to move, Space to rise, Crouch to fall.";
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(controlsText), x, y + 124, 0xFFAAAAAA, false);

        // Configure button
        int configButtonX = buttonX + BUTTON_WIDTH + 5;
        // Starts 5 pixels past the toggle's right edge on the same row, so the two hover areas
        // never overlap and at most one tooltip is drawn per frame.
        int configButtonY = buttonY;
        boolean configHovered = mouseX >= configButtonX && mouseX < configButtonX + CONFIG_BUTTON_WIDTH &&
                mouseY >= configButtonY && mouseY < configButtonY + CONFIG_BUTTON_HEIGHT;
        
        int configBtnColor = configHovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.method_25294(configButtonX, configButtonY, configButtonX + CONFIG_BUTTON_WIDTH, configButtonY + CONFIG_BUTTON_HEIGHT, configBtnColor);
        guiGraphics.method_49601(configButtonX, configButtonY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT, 0xFF888888);
        
        String configBtnText = "Configure";
        int configTextWidth = client.field_1772.method_1727(configBtnText);
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(configBtnText),
                configButtonX + (CONFIG_BUTTON_WIDTH - configTextWidth) / 2, configButtonY + 6, 0xFFFFFFFF, false);
        
        // Configure button tooltip
        if (configHovered) {
            List<class_2561> configTooltipLines = new ArrayList<>();
            configTooltipLines.add(class_2561.method_43470("Configure locomotion settings"));
            configTooltipLines.add(class_2561.method_43470("Adjust hover behavior and more").method_27694(s -> s.method_36139(0xAAAAAA)));
            // Tooltips are drawn after all panel text and buttons, at the mouse position.
            guiGraphics.method_51437(
                    client.field_1772,
                    configTooltipLines,
                    Optional.empty(),
                    mouseX,
                    mouseY
            );
        }

        // Tooltip with keybind info
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            List<class_2561> tooltipLines = new ArrayList<>();
            tooltipLines.add(class_2561.method_43470(enabled ? "Disable locomotion" : "Enable locomotion"));
            
            String keybind = FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING.method_16007().getString();
            // An unbound key shows "No keybind set" instead of the key name.
            if (!FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING.method_1415()) {
                tooltipLines.add(class_2561.method_43470("Keybind: " + keybind).method_27694(s -> s.method_36139(0xAAAAAA)));
            } else {
                tooltipLines.add(class_2561.method_43470("No keybind set").method_27694(s -> s.method_36139(0x888888)));
            }
            
            guiGraphics.method_51437(
                    client.field_1772,
                    tooltipLines,
                    Optional.empty(),
                    mouseX,
                    mouseY
            );
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; any other button returns false before any position is checked.
        if (button != 0) return false;

        // Re-reads the worn backpack so the toggle inverts its current flag rather than one cached
        // when the screen opened.
        class_1799 currentBackpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (currentBackpack == null) return false;
        
        int buttonX = x + 70;
        int buttonY = y + 65;

        // Check toggle button
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            boolean currentlyEnabled = BackpackItem.isLocomotionEnabled(currentBackpack);
            // Sends the requested new state, not a flip command. The local stack is left unchanged
            // here, so the shown status changes only when the stack's data changes.
            FTechEquipmentNetworking.sendLocomotionToggle(!currentlyEnabled);
            return true;
        }

        // Check configure button click
        int configButtonX = buttonX + BUTTON_WIDTH + 5;
        int configButtonY = buttonY;
        if (mouseX >= configButtonX && mouseX < configButtonX + CONFIG_BUTTON_WIDTH &&
                mouseY >= configButtonY && mouseY < configButtonY + CONFIG_BUTTON_HEIGHT) {
            FTechEquipmentNetworking.sendOpenLocomotionConfigScreen();
            return true;
        }

        // Clicks outside both buttons are reported as not handled.
        return false;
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
