package uk.co.pelnonia.ftech_equipment.fabric.client.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;
import net.minecraft.class_6382;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * A widget for displaying weapon slots on a backpack in a visual arm layout.
 * Shows all 8 arm slots in a 2D arrangement over an arms diagram.
 * Click an empty slot with a sword/axe to insert, or shift-click to quick transfer.
 */
@Environment(EnvType.CLIENT)
public class BackpackWeaponSlotsWidget implements class_4068, class_364, class_6379 {
    private final BackpackInventoryScreen parent;
    private final class_310 client;
    private final int x;
    private final int y;
    private final class_1799 backpack;
    private boolean focused;

    // Slot dimensions
    private static final int SLOT_SIZE = 18; // 18x18 pixels for Minecraft GUI slot with border
    /**
     * The slots do not use this offset, only the title and the diagram do. The diagram spans x+209
     * to x+377 and y+24 to y+134. Slot items span x+210 to x+376 and y+25 to y+116, so every slot
     * lies on the diagram.
     */
    private static final int SLOTS_OFFSET_X = 200;

    // Slot positions on the diagram (relative to widget position)
    // Each entry is [x, y] for the item starting position (top-left of 16x16 item area)
    // Slot texture is 18x18, so it is drawn 1 pixel up and left of the item
    private static final int[][] SLOT_POSITIONS = {
            {255, 25},   // Slot 0: Top-Left-Upper
            {235, 50},   // Slot 1: Top-Left
            {220, 75},   // Slot 2: Top-Left-Lower
            {210, 100},  // Slot 3: Left
            {315, 25},   // Slot 4: Top-Right-Upper
            {335, 50},   // Slot 5: Top-Right
            {350, 75},   // Slot 6: Top-Right-Lower
            {360, 100},  // Slot 7: Right
    };

    // Map slot index to BackpackArm
    private static final BackpackArm[] SLOT_TO_ARM = {
            BackpackArm.TOP_LEFT_UPPER,
            BackpackArm.TOP_LEFT,
            BackpackArm.TOP_LEFT_LOWER,
            BackpackArm.LEFT,
            BackpackArm.TOP_RIGHT_UPPER,
            BackpackArm.TOP_RIGHT,
            BackpackArm.TOP_RIGHT_LOWER,
            BackpackArm.RIGHT
    };

    // Texture for the arms diagram
    private static final class_2960 ARMS_DIAGRAM = new class_2960("f_tech_equipment", "textures/gui/backpack_arms_diagram.png");
    /**
     * These are passed as both the drawn size and the texture size, so the whole image is drawn
     * once, stretched to 168x110 whatever its pixel size.
     */
    private static final int ARMS_DIAGRAM_WIDTH = 168;
    private static final int ARMS_DIAGRAM_HEIGHT = 110;

    // Toggle button dimensions
    private static final int TOGGLE_BUTTON_X = 10;
    private static final int TOGGLE_BUTTON_Y = 25;
    private static final int TOGGLE_BUTTON_WIDTH = 80;
    private static final int TOGGLE_BUTTON_HEIGHT = 20;

    // Config button dimensions
    private static final int CONFIG_BUTTON_X = 10;
    /**
     * This is placed below the three description lines drawn at y+60, y+72 and y+84.
     */
    private static final int CONFIG_BUTTON_Y = 110;
    private static final int CONFIG_BUTTON_WIDTH = 120;
    private static final int CONFIG_BUTTON_HEIGHT = 20;

    public BackpackWeaponSlotsWidget(BackpackInventoryScreen parent,
                                     class_310 client,
                                     int x, int y,
                                     class_1799 backpack) {
        this.parent = parent;
        this.client = client;
        this.x = x;
        // Drawing and hit-testing both read this shifted y, so they stay aligned whatever the
        // offset is.
        this.y = y + 10; // Small vertical offset
        this.backpack = backpack;
    }

    /**
     * The backpack is read from the local player on every frame rather than taken from the
     * backpack field, so drawing follows what is worn now. With no backpack, nothing is drawn at
     * all, buttons included.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // Get fresh backpack stack from player's chest
        class_1799 currentBackpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (currentBackpack == null) return;

        BackpackWeaponSlotsComponent weaponSlots = BackpackItem.getWeaponSlots(currentBackpack);
        boolean enabled = BackpackItem.isAttackEnabled(currentBackpack);

        // Draw "Combat Mode" title on the left side
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470("Combat Mode"), x + 10, y, 0xFFFFFFFF, true);

        // Draw toggle state text
        String stateText = enabled ? "Enabled" : "Disabled";
        int stateColor = enabled ? 0xFF00FF00 : 0xFFFF6666;
        // The state label sits 10 pixels right of the toggle: x + 10 + 80 + 10 = x + 100.
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(stateText), x + TOGGLE_BUTTON_X + TOGGLE_BUTTON_WIDTH + 10, y + TOGGLE_BUTTON_Y + 5, stateColor, true);

        // Draw toggle button
        int toggleX = x + TOGGLE_BUTTON_X;
        int toggleY = y + TOGGLE_BUTTON_Y;
        boolean toggleHovered = isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT);
        int buttonColor = toggleHovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.method_25294(toggleX, toggleY, toggleX + TOGGLE_BUTTON_WIDTH, toggleY + TOGGLE_BUTTON_HEIGHT, buttonColor);
        guiGraphics.method_49601(toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT, 0xFF888888);
        String toggleText = enabled ? "Disable" : "Enable";
        int toggleTextWidth = client.field_1772.method_1727(toggleText);
        // Integer division, so an odd leftover width leaves the text one pixel left of centre.
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(toggleText), toggleX + (TOGGLE_BUTTON_WIDTH - toggleTextWidth) / 2, toggleY + 6, 0xFFFFFFFF, false);

        // Draw description text below toggle button
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470("When enabled, arms will"), x + 10, y + 60, 0xFFAAAAAA, false);
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470("attack nearby entities"), x + 10, y + 72, 0xFFAAAAAA, false);
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470("with equipped weapons."), x + 10, y + 84, 0xFFAAAAAA, false);

        // Draw config button
        int configX = x + CONFIG_BUTTON_X;
        int configY = y + CONFIG_BUTTON_Y;
        boolean configHovered = isMouseOver(mouseX, mouseY, configX, configY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT);
        int configColor = configHovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.method_25294(configX, configY, configX + CONFIG_BUTTON_WIDTH, configY + CONFIG_BUTTON_HEIGHT, configColor);
        guiGraphics.method_49601(configX, configY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT, 0xFF888888);
        String configText = "Configure Targets";
        int configTextWidth = client.field_1772.method_1727(configText);
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470(configText), configX + (CONFIG_BUTTON_WIDTH - configTextWidth) / 2, configY + 6, 0xFFFFFFFF, false);

        // Draw the "Arm Weapons" title above the slots
        guiGraphics.method_51439(client.field_1772, class_2561.method_43470("Arm Weapons"), x + SLOTS_OFFSET_X + 55, y, 0xFFFFFFFF, true);

        // Draw the arms diagram texture at a fixed position (9 pixels right of the slots offset, 24 down from y)
        int diagramX = x + SLOTS_OFFSET_X + 9;
        int diagramY = y + 24;
        guiGraphics.method_25290(ARMS_DIAGRAM, diagramX, diagramY, 0.0F, 0.0F, ARMS_DIAGRAM_WIDTH, ARMS_DIAGRAM_HEIGHT, ARMS_DIAGRAM_WIDTH, ARMS_DIAGRAM_HEIGHT);

        // Draw slots for each arm
        for (int i = 0; i < 8; i++) {
            // SLOT_POSITIONS and SLOT_TO_ARM are both indexed by i, so they must keep the same
            // order and length. The bound of 8 is also hard-coded in getSlotAt.
            int slotX = x + SLOT_POSITIONS[i][0];
            int slotY = y + SLOT_POSITIONS[i][1];

            // Draw slot background
            guiGraphics.method_25290(FTechClientUtils.GUI_SLOT_TEXTURE, slotX - 1, slotY - 1, 0.0F, 0.0F, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);

            // Draw item if present
            class_1799 weapon = weaponSlots.getWeaponForArm(SLOT_TO_ARM[i]);
            // An empty or null weapon leaves only the slot frame showing.
            if (weapon != null && !weapon.method_7960()) {
                guiGraphics.method_51427(weapon, slotX, slotY);
                guiGraphics.method_51431(client.field_1772, weapon, slotX, slotY);
            }
        }

        // Draw tooltip for hovered slot
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        // Tooltips are drawn after all slots and the diagram so they appear on top of them.
        if (hoveredSlot >= 0) {
            class_1799 weapon = weaponSlots.getWeaponForArm(SLOT_TO_ARM[hoveredSlot]);
            if (weapon != null && !weapon.method_7960()) {
                guiGraphics.method_51446(client.field_1772, weapon, mouseX, mouseY);
            } else {
                // Show hint for empty slot
                guiGraphics.method_51437(client.field_1772,
                        List.of(
                                class_2561.method_43470("Empty - Click with sword/axe to insert"),
                                class_2561.method_43470("Shift-click to quick transfer")
                        ),
                        Optional.empty(), mouseX, mouseY);
            }
        }

        // Draw tooltip for toggle button
        if (isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)) {
            List<class_2561> tooltipLines = new ArrayList<>();
            tooltipLines.add(class_2561.method_43470(enabled ? "Disable combat mode" : "Enable combat mode"));
            // Show keybind hint
            String keybind = FTechEquipmentKeybindings.BACKPACK_ATTACK_TOGGLE_KEYBINDING.method_16007().getString();
            if (!FTechEquipmentKeybindings.BACKPACK_ATTACK_TOGGLE_KEYBINDING.method_1415()) {
                tooltipLines.add(class_2561.method_43470("Keybind: " + keybind).method_27694(s -> s.method_36139(0xAAAAAA)));
            } else {
                tooltipLines.add(class_2561.method_43470("No keybind set").method_27694(s -> s.method_36139(0x888888)));
            }
            guiGraphics.method_51437(client.field_1772, tooltipLines, Optional.empty(), mouseX, mouseY);
        }

        // Draw tooltip for config button
        if (isMouseOver(mouseX, mouseY, configX, configY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT)) {
            List<class_2561> tooltipLines = new ArrayList<>();
            tooltipLines.add(class_2561.method_43470("Configure Attack Targets"));
            tooltipLines.add(class_2561.method_43470("Choose which entities to attack").method_27694(s -> s.method_36139(0xAAAAAA)));
            guiGraphics.method_51437(client.field_1772, tooltipLines, Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Right and bottom edges are exclusive: an 80-wide button at x covers x to x+79, so adjacent
     * areas never both match.
     */
    private boolean isMouseOver(double mouseX, double mouseY, int bx, int by, int w, int h) {
        return mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + h;
    }

    /**
     * Get the slot index at the given mouse position.
     * @return 0-7 for weapon slots, -1 if not over any slot
     */
    private int getSlotAt(double mouseX, double mouseY) {
        // Only the 16x16 item area counts, not the 1-pixel frame around it. The first match wins,
        // which is only unambiguous while positions stay at least 16 apart.
        for (int i = 0; i < 8; i++) {
            int slotX = x + SLOT_POSITIONS[i][0];
            int slotY = y + SLOT_POSITIONS[i][1];

            // Item is 16x16, centered in 18x18 slot
            if (mouseX >= slotX && mouseX < slotX + 16 &&
                    mouseY >= slotY && mouseY < slotY + 16) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the left button is handled. Toggle, config and slots are checked in that order, and a
     * hit consumes the click by returning true.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        class_1799 currentBackpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        // Without a worn backpack the click is not consumed.
        if (currentBackpack == null) return false;

        // Check toggle button click
        int toggleX = x + TOGGLE_BUTTON_X;
        int toggleY = y + TOGGLE_BUTTON_Y;
        if (isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)) {
            // This sends the negation of what the client currently sees and changes nothing
            // locally. The label only flips once the backpack read on the next frame reports the
            // new state.
            boolean currentlyEnabled = BackpackItem.isAttackEnabled(currentBackpack);
            FTechEquipmentNetworking.sendAttackToggle(!currentlyEnabled);
            return true;
        }

        // Check config button click
        int configX = x + CONFIG_BUTTON_X;
        int configY = y + CONFIG_BUTTON_Y;
        if (isMouseOver(mouseX, mouseY, configX, configY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT)) {
            FTechEquipmentNetworking.sendOpenAttackTargetFilterScreen();
            return true;
        }

        // Handle slot click
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        if (hoveredSlot >= 0) {
            // The arm's ordinal is sent, not the slot index i, so reordering BackpackArm constants
            // changes what the receiver gets.
            FTechEquipmentNetworking.sendWeaponSlotAction(SLOT_TO_ARM[hoveredSlot].ordinal(), false, class_437.method_25442());
            return true;
        }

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
        return class_6379.class_6380.field_33784;
    }

    @Override
    public void method_37020(class_6382 narrationElementOutput) {
    }
}
