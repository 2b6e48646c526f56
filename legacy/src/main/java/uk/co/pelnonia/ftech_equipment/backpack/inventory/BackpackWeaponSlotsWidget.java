/*
 * Draws a backpack combat panel with a combat mode toggle and eight arm weapon slots, and turns
 * left clicks on it into packets for the server. Both method_25394 and method_25402 fetch the
 * backpack from the player again on every call through F_Tech_Equipment.getBackpackOnPlayer, and
 * they do nothing when none is found, so the panel follows the stack currently worn. Slot drawing,
 * hit testing and click handling all use one shared index into SLOT_POSITIONS, SLOT_TO_ARM and
 * ARM_NAMES. The widget never changes backpack data itself; it only sends the requested change and
 * shows whatever state the stack holds on the next frame.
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
import net.minecraft.class_437;
import net.minecraft.class_6379;
import net.minecraft.class_6382;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.F_Tech_EquipmentClient;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;

@Environment(EnvType.CLIENT)
public class BackpackWeaponSlotsWidget implements class_4068, class_364, class_6379 {
    private final BackpackInventoryScreen parent;
    private final class_310 client;
    private final int x;
    private final int y;

    private final class_1799 backpack;

    /**
     * Set by method_25365 and returned by method_25370; nothing else in the widget reads it.
     */
    private boolean focused;

    /**
     * Size of the slot background texture, two pixels wider than the 16-pixel item area that
     * getSlotAt tests, which leaves a one-pixel border on each side.
     */
    private static final int SLOT_SIZE = 18;
    /**
     * Shifts only the "Arm Weapons", "Left" and "Right" headings; the coordinates in
     * SLOT_POSITIONS already include their own horizontal offset.
     */
    private static final int SLOTS_OFFSET_X = 200;
    
    // Slot positions relative to the widget origin, in the same order as SLOT_TO_ARM
    private static final int[][] SLOT_POSITIONS = {
        {255, 25},
        {235, 50},
        {220, 75},
        {210, 100},
        {315, 25},
        {335, 50},
        {350, 75},
        {360, 100}
    };
    
    /**
     * Index i here, in SLOT_POSITIONS and in ARM_NAMES describes the same slot, and both loops
     * assume exactly eight entries; the first four are left arms and the last four are right arms.
     */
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
    
    /**
     * Short captions drawn under each slot in SLOT_TO_ARM order; for example, index 3 is "L" for
     * BackpackArm.LEFT.
     */
    private static final String[] ARM_NAMES = {
        "UL", "TL", "LL", "L", "UR", "TR", "LR", "R"
    };

    /**
     * Toggle button geometry relative to the widget origin; method_25394 and method_25402 build
     * the same rectangle from these values, so the drawn button and the clickable area match.
     */
    private static final int TOGGLE_BUTTON_X = 10;
    private static final int TOGGLE_BUTTON_Y = 25;
    private static final int TOGGLE_BUTTON_WIDTH = 80;
    private static final int TOGGLE_BUTTON_HEIGHT = 20;

    public BackpackWeaponSlotsWidget(BackpackInventoryScreen parent, class_310 client, int x, int y, class_1799 backpack) {
        this.parent = parent;
        this.client = client;
        this.x = x;
        // Every element is placed ten pixels below the y passed in; for y = 40 the "Combat Mode"
        // label sits at 50 and the toggle button top at 75.
        this.y = y + 10;
        this.backpack = backpack;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The stack is read again each frame rather than taken from the stored field, so the
        // toggle text and slot contents follow changes once they reach the player's stack.
        class_1799 currentBackpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (currentBackpack == null) return;

        BackpackWeaponSlotsComponent weaponSlots = BackpackItem.getWeaponSlots(currentBackpack);
        boolean enabled = BackpackItem.isAttackEnabled(currentBackpack);

        context.method_51439(this.client.field_1772, class_2561.method_43470("Combat Mode"), this.x + TOGGLE_BUTTON_X, this.y, 0xFFFFFFFF, true);
        
        String stateText = enabled ? "Enabled" : "Disabled";
        // Green for enabled and light red for disabled, both as ARGB values with full alpha.
        int stateColor = enabled ? 0xFF00FF00 : 0xFFFF6666;
        context.method_51439(this.client.field_1772, class_2561.method_43470(stateText), 
            this.x + TOGGLE_BUTTON_X + TOGGLE_BUTTON_WIDTH + 10, this.y + TOGGLE_BUTTON_Y + 5, stateColor, true);

        int toggleX = this.x + TOGGLE_BUTTON_X;
        int toggleY = this.y + TOGGLE_BUTTON_Y;
        // Hovering only lightens the button fill; the same test is repeated after the slots so the
        // toggle tooltip is drawn on top of them.
        boolean toggleHovered = isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT);
        
        int buttonColor = toggleHovered ? 0xFF666666 : 0xFF444444;
        context.method_25294(toggleX, toggleY, toggleX + TOGGLE_BUTTON_WIDTH, toggleY + TOGGLE_BUTTON_HEIGHT, buttonColor);
        context.method_49601(toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT, 0xFF888888);
        
        // The button shows the action a click would perform, which is the opposite of the current
        // state. For centring, a text 30 pixels wide gets an offset of (80 - 30) / 2 = 25.
        String toggleText = enabled ? "Disable" : "Enable";
        int textWidth = this.client.field_1772.method_1727(toggleText);
        context.method_51439(this.client.field_1772, class_2561.method_43470(toggleText), 
            toggleX + (TOGGLE_BUTTON_WIDTH - textWidth) / 2, toggleY + 6, 0xFFFFFFFF, false);

        context.method_51439(this.client.field_1772, class_2561.method_43470("When enabled, arms will"), this.x + TOGGLE_BUTTON_X, this.y + 60, 0xFFAAAAAA, false);
        context.method_51439(this.client.field_1772, class_2561.method_43470("attack nearby hostile mobs"), this.x + TOGGLE_BUTTON_X, this.y + 72, 0xFFAAAAAA, false);
        context.method_51439(this.client.field_1772, class_2561.method_43470("with equipped weapons."), this.x + TOGGLE_BUTTON_X, this.y + 84, 0xFFAAAAAA, false);

        context.method_51439(this.client.field_1772, class_2561.method_43470("Arm Weapons"), this.x + SLOTS_OFFSET_X + 55, this.y, 0xFFFFFFFF, true);
        
        context.method_51439(this.client.field_1772, class_2561.method_43470("Left"), this.x + SLOTS_OFFSET_X + 20, this.y + 12, 0xFFAAAAAA, false);
        context.method_51439(this.client.field_1772, class_2561.method_43470("Right"), this.x + SLOTS_OFFSET_X + 140, this.y + 12, 0xFFAAAAAA, false);

        // For each slot, draws the background, then the weapon icon and count overlay when a
        // weapon is present, then the arm caption just below the slot.
        for (int i = 0; i < 8; i++) {
            int slotX = this.x + SLOT_POSITIONS[i][0];
            int slotY = this.y + SLOT_POSITIONS[i][1];
            
            // Drawn one pixel up and left so the 18-pixel frame surrounds the 16-pixel item drawn
            // at slotX, slotY.
            context.method_25290(FTechClientUtils.GUI_SLOT_TEXTURE, slotX - 1, slotY - 1, 0.0F, 0.0F, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
            
            class_1799 weapon = weaponSlots.getWeaponForArm(SLOT_TO_ARM[i]);
            // A null stack and an empty stack are both treated as an empty slot, so only the
            // background and caption are drawn.
            if (weapon != null && !weapon.method_7960()) {
                context.method_51427(weapon, slotX, slotY);
                context.method_51431(this.client.field_1772, weapon, slotX, slotY);
            }
            
            context.method_51439(this.client.field_1772, class_2561.method_43470(ARM_NAMES[i]), slotX + 3, slotY + SLOT_SIZE, 0xFF888888, false);
        }
        
        // Tooltips are drawn after all slots so that later slot backgrounds do not cover them; an
        // empty hovered slot shows hint text instead of an item tooltip.
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        if (hoveredSlot >= 0) {
            class_1799 weapon = weaponSlots.getWeaponForArm(SLOT_TO_ARM[hoveredSlot]);
            if (weapon != null && !weapon.method_7960()) {
                context.method_51446(this.client.field_1772, weapon, mouseX, mouseY);
            } else {
                context.method_51434(this.client.field_1772, 
                    List.of(class_2561.method_43470("Empty - Click with sword/axe to insert"),
                            class_2561.method_43470("Shift-click to quick transfer")), 
                    mouseX, mouseY);
            }
        }

        if (isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)) {
            List<class_2561> tooltipLines = new ArrayList<>();
            tooltipLines.add(class_2561.method_43470(enabled ? "Disable combat mode" : "Enable combat mode"));
            String keybind = F_Tech_EquipmentClient.BACKPACK_ATTACK_TOGGLE_KEYBINDING.method_16007().getString();
            // When method_1415 returns false, the tooltip names the bound key; otherwise it shows
            // "No keybind set".
            if (!F_Tech_EquipmentClient.BACKPACK_ATTACK_TOGGLE_KEYBINDING.method_1415()) {
                tooltipLines.add(class_2561.method_43470("Keybind: " + keybind).method_27694(s -> s.method_36139(0xAAAAAA)));
            } else {
                tooltipLines.add(class_2561.method_43470("No keybind set").method_27694(s -> s.method_36139(0x888888)));
            }
            context.method_51434(this.client.field_1772, tooltipLines, mouseX, mouseY);
        }
    }

    /**
     * Uses half-open bounds: a point on the right or bottom edge, such as mouseX = bx + w, counts
     * as outside.
     */
    private boolean isMouseOver(double mouseX, double mouseY, int bx, int by, int w, int h) {
        return mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + h;
    }

    /**
     * Returns the first slot whose 16 by 16 item area contains the point, or -1 if none does. For
     * example, with the widget built at y = 0 (stored y is 10), slot 0 spans x 255 to 270 and y 35
     * to 50, so a mouse at (260, 40) returns 0.
     */
    private int getSlotAt(double mouseX, double mouseY) {
        for (int i = 0; i < 8; i++) {
            int slotX = this.x + SLOT_POSITIONS[i][0];
            int slotY = this.y + SLOT_POSITIONS[i][1];
            if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Handles only button 0; any other button returns false so other listeners can take it.
        if (button != 0) return false;

        class_1799 currentBackpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        // With no backpack found, the click is not consumed and nothing is sent.
        if (currentBackpack == null) return false;

        int toggleX = this.x + TOGGLE_BUTTON_X;
        int toggleY = this.y + TOGGLE_BUTTON_Y;
        // The toggle is tested before the slots, and a hit consumes the click. It sends the
        // opposite of the state read from the client's copy of the stack; the label changes only
        // after that stack itself is updated.
        if (isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)) {
            boolean currentlyEnabled = BackpackItem.isAttackEnabled(currentBackpack);
            ClientPlayNetworking.send(F_Tech_Equipment.BACKPACK_ATTACK_TOGGLE_PACKET_IDENTIFIER, 
                BackpackAttackTogglePayload.write(!currentlyEnabled));
            return true;
        }

        int hoveredSlot = getSlotAt(mouseX, mouseY);
        if (hoveredSlot >= 0) {
            // Identifies the arm by its BackpackArm ordinal, so reordering that enum changes which
            // arm a packet names. The third value comes from class_437.method_25442, matching the
            // "Shift-click to quick transfer" hint.
            ClientPlayNetworking.send(F_Tech_Equipment.BACKPACK_WEAPON_SLOT_ACTION_PACKET_IDENTIFIER, 
                BackpackWeaponSlotActionPayload.write(
                    SLOT_TO_ARM[hoveredSlot].ordinal(),
                    false,
                    class_437.method_25442()
                ));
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
    public void method_37020(class_6382 builder) {
    }
}
