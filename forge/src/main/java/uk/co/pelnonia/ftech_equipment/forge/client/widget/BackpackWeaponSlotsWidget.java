package uk.co.pelnonia.ftech_equipment.forge.client.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Widget for backpack weapon slot configuration.
 * Displays 8 weapon slots positioned at arm locations, an enable/disable button
 * and a button to configure attack targets.
 * Players can insert swords and axes into slots to customize weapon combinations.
 */
@OnlyIn(Dist.CLIENT)
public class BackpackWeaponSlotsWidget implements Renderable, GuiEventListener, NarratableEntry {

    private final BackpackInventoryScreen parent;
    private final Minecraft client;
    private final int x;
    private final int y;
    private final ItemStack backpack;
    private boolean focused;
    
    // Slot layout constants
    private static final int SLOT_SIZE = 18;
    /**
     * Only the section title (x + 255) and the diagram (x + 209) use this offset. SLOT_POSITIONS
     * are measured from x directly, so moving the section means changing both.
     */
    private static final int SLOTS_OFFSET_X = 200;  // Horizontal offset of the weapon slots section
    
    // Positions for the 8 weapon slots, four on each side
    // Left side: TOP_LEFT_UPPER, TOP_LEFT, TOP_LEFT_LOWER, LEFT
    // Right side: TOP_RIGHT_UPPER, TOP_RIGHT, TOP_RIGHT_LOWER, RIGHT
    private static final int[][] SLOT_POSITIONS = {
        {255, 25},   // TOP_LEFT_UPPER
        {235, 50},   // TOP_LEFT
        {220, 75},   // TOP_LEFT_LOWER
        {210, 100},  // LEFT
        {315, 25},   // TOP_RIGHT_UPPER
        {335, 50},   // TOP_RIGHT
        {350, 75},   // TOP_RIGHT_LOWER
        {360, 100}   // RIGHT
    };
    
    // Arm locations corresponding to each slot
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
    
    // Arms diagram texture
    private static final ResourceLocation ARMS_DIAGRAM = new ResourceLocation("f_tech_equipment", "textures/gui/backpack_arms_diagram.png");
    /**
     * Used as both the drawn size and the texture size, so the whole image is stretched to 168x110
     * whatever its pixel size.
     */
    private static final int ARMS_DIAGRAM_WIDTH = 168;
    private static final int ARMS_DIAGRAM_HEIGHT = 110;
    
    // Button position and size
    private static final int TOGGLE_BUTTON_X = 10;
    /**
     * The state text is drawn 5px below this, beside the button.
     */
    private static final int TOGGLE_BUTTON_Y = 25;
    private static final int TOGGLE_BUTTON_WIDTH = 80;
    private static final int TOGGLE_BUTTON_HEIGHT = 20;
    
    // Configure targets button
    private static final int CONFIG_BUTTON_X = 10;
    /**
     * Sits below the three help lines at y + 60, 72 and 84.
     */
    private static final int CONFIG_BUTTON_Y = 110;
    private static final int CONFIG_BUTTON_WIDTH = 120;
    private static final int CONFIG_BUTTON_HEIGHT = 20;

    public BackpackWeaponSlotsWidget(BackpackInventoryScreen parent, Minecraft client, int x, int y, ItemStack backpack) {
        this.parent = parent;
        this.client = client;
        this.x = x;
        // All drawing and hit tests use this shifted y, so the labels start 10px below the y the
        // caller passed.
        this.y = y + 10;  // Offset down by 10px
        this.backpack = backpack;
    }

    /**
     * Reads the backpack from the player on every call rather than using the stored stack, so it
     * always shows the latest state. Tooltips are drawn last so they sit above the buttons,
     * diagram and slot items.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // Get the current backpack from the player (it might have been updated)
        ItemStack currentBackpack = FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
        // With no backpack worn, nothing is drawn. The click handler likewise consumes no clicks
        // in that case.
        if (currentBackpack == null) {
            return;
        }
        
        BackpackWeaponSlotsComponent weaponSlots = BackpackItem.getWeaponSlots(currentBackpack);
        boolean enabled = BackpackItem.isAttackEnabled(currentBackpack);
        
        // Draw section label for combat mode
        guiGraphics.m_280614_(client.f_91062_, Component.m_237113_("Combat Mode"), x + TOGGLE_BUTTON_X, y, 0xFFFFFFFF, true);
        
        // Draw current state text next to the toggle button
        String stateText = enabled ? "Enabled" : "Disabled";
        int stateColor = enabled ? 0xFF00FF00 : 0xFFFF6666;
        // Placed 10px to the right of the toggle button, at x + 100.
        guiGraphics.m_280614_(client.f_91062_, Component.m_237113_(stateText), x + TOGGLE_BUTTON_X + TOGGLE_BUTTON_WIDTH + 10, y + TOGGLE_BUTTON_Y + 5, stateColor, true);
        
        // Draw enable/disable button
        int toggleX = x + TOGGLE_BUTTON_X;
        int toggleY = y + TOGGLE_BUTTON_Y;
        boolean toggleHovered = isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT);
        
        int buttonColor = toggleHovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.m_280509_(toggleX, toggleY, 
                                       toggleX + TOGGLE_BUTTON_WIDTH, toggleY + TOGGLE_BUTTON_HEIGHT, buttonColor);
        guiGraphics.m_280637_(toggleX, toggleY, 
                               TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT, 0xFF888888);

        // Draw button text
        String toggleText = enabled ? "Disable" : "Enable";
        int toggleTextWidth = client.f_91062_.m_92895_(toggleText);
        // Centres the text taking the font as 8px high. For example, a 40px-wide label sits 20px
        // in and (20 - 8) / 2 = 6px down.
        guiGraphics.m_280614_(client.f_91062_, Component.m_237113_(toggleText), 
                toggleX + (TOGGLE_BUTTON_WIDTH - toggleTextWidth) / 2, 
                toggleY + (TOGGLE_BUTTON_HEIGHT - 8) / 2, 0xFFFFFFFF, false);
        
        // Draw help text below button
        guiGraphics.m_280614_(client.f_91062_, Component.m_237113_("When enabled, arms will"), x + TOGGLE_BUTTON_X, y + 60, 0xFFAAAAAA, false);
        guiGraphics.m_280614_(client.f_91062_, Component.m_237113_("attack nearby entities"), x + TOGGLE_BUTTON_X, y + 72, 0xFFAAAAAA, false);
        guiGraphics.m_280614_(client.f_91062_, Component.m_237113_("with equipped weapons."), x + TOGGLE_BUTTON_X, y + 84, 0xFFAAAAAA, false);
        
        // Draw configure targets button
        int configX = x + CONFIG_BUTTON_X;
        int configY = y + CONFIG_BUTTON_Y;
        boolean configHovered = isMouseOver(mouseX, mouseY, configX, configY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT);
        
        int configColor = configHovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.m_280509_(configX, configY, 
                                       configX + CONFIG_BUTTON_WIDTH, configY + CONFIG_BUTTON_HEIGHT, configColor);
        guiGraphics.m_280637_(configX, configY, 
                               CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT, 0xFF888888);
        
        String configText = "Configure Targets";
        int configTextWidth = client.f_91062_.m_92895_(configText);
        guiGraphics.m_280614_(client.f_91062_, Component.m_237113_(configText), 
                configX + (CONFIG_BUTTON_WIDTH - configTextWidth) / 2, 
                configY + (CONFIG_BUTTON_HEIGHT - 8) / 2, 0xFFFFFFFF, false);
        
        // Draw title for weapon slots section
        guiGraphics.m_280614_(client.f_91062_, Component.m_237113_("Arm Weapons"), x + SLOTS_OFFSET_X + 55, y, 0xFFFFFFFF, true);
        
        // Draw arms diagram background
        int diagramX = x + SLOTS_OFFSET_X + 9;
        int diagramY = y + 24;
        // Drawn before the slots so the slot backgrounds and items lie on top of it.
        guiGraphics.m_280163_(ARMS_DIAGRAM, diagramX, diagramY, 
                0, 0, ARMS_DIAGRAM_WIDTH, ARMS_DIAGRAM_HEIGHT, 
                ARMS_DIAGRAM_WIDTH, ARMS_DIAGRAM_HEIGHT);
        
        // Draw weapon slot backgrounds and items
        for (int i = 0; i < 8; i++) {
            int slotX = x + SLOT_POSITIONS[i][0];
            int slotY = y + SLOT_POSITIONS[i][1];
            
            // Draw slot background
            guiGraphics.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE, 
                    slotX - 1, slotY - 1, 0, 0, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
            
            // Draw weapon item if present
            BackpackArm arm = SLOT_TO_ARM[i];
            // A null stack and an empty stack are both treated as an empty slot.
            ItemStack weapon = weaponSlots.getWeaponForArm(arm);
            if (weapon != null && !weapon.m_41619_()) {
                guiGraphics.m_280480_(weapon, slotX, slotY);
                guiGraphics.m_280370_(client.f_91062_, weapon, slotX, slotY);
            }
        }
        
        // Draw tooltip for hovered weapon slot
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        if (hoveredSlot >= 0) {
            BackpackArm arm = SLOT_TO_ARM[hoveredSlot];
            ItemStack weapon = weaponSlots.getWeaponForArm(arm);
            if (weapon != null && !weapon.m_41619_()) {
                // Show weapon tooltip
                guiGraphics.m_280153_(client.f_91062_, weapon, mouseX, mouseY);
            } else {
                // Show empty slot tooltip
                guiGraphics.m_280677_(client.f_91062_, 
                    java.util.List.of(
                        Component.m_237113_("Empty - Click with sword/axe to insert"),
                        Component.m_237113_("Shift-click to quick transfer")
                    ), 
                    java.util.Optional.empty(), mouseX, mouseY);
            }
        }
        
        // Draw tooltip on hover for enable/disable button
        if (isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)) {
            java.util.List<Component> tooltipLines = new java.util.ArrayList<>();
            tooltipLines.add(Component.m_237113_(enabled ? "Disable combat mode" : "Enable combat mode"));
            
            // Add keybind info if available
            String keybind = FTechEquipmentKeybindings.BACKPACK_ATTACK_TOGGLE_KEYBINDING.m_90863_().getString();
            // An unbound key shows "No keybind set" instead of its display string.
            if (!FTechEquipmentKeybindings.BACKPACK_ATTACK_TOGGLE_KEYBINDING.m_90862_()) {
                tooltipLines.add(Component.m_237113_("Keybind: " + keybind)
                        .m_130938_(style -> style.m_178520_(0xAAAAAA)));
            } else {
                tooltipLines.add(Component.m_237113_("No keybind set")
                        .m_130938_(style -> style.m_178520_(0x888888)));
            }
            
            guiGraphics.m_280677_(client.f_91062_, tooltipLines, 
                    java.util.Optional.empty(), mouseX, mouseY);
        }
        
        // Draw tooltip on hover for configure targets button
        if (isMouseOver(mouseX, mouseY, configX, configY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT)) {
            java.util.List<Component> tooltipLines = new java.util.ArrayList<>();
            tooltipLines.add(Component.m_237113_("Configure Attack Targets"));
            tooltipLines.add(Component.m_237113_("Choose which entities to attack")
                    .m_130938_(style -> style.m_178520_(0xAAAAAA)));
            
            guiGraphics.m_280677_(client.f_91062_, tooltipLines, 
                    java.util.Optional.empty(), mouseX, mouseY);
        }
    }
    
    /**
     * Bounds are half-open: the toggle button at x + 10 with width 80 covers x + 10 to x + 89.
     */
    private boolean isMouseOver(double mouseX, double mouseY, int bx, int by, int w, int h) {
        return mouseX >= bx && mouseX < bx + w && mouseY >= by && mouseY < by + h;
    }
    
    /**
     * Get the slot index at the given mouse position, or -1 if none.
     */
    private int getSlotAt(double mouseX, double mouseY) {
        // No two slots overlap (rows are 25px apart and pairs in the same row at least 60px
        // apart), so the first match is the only match.
        for (int i = 0; i < 8; i++) {
            int slotX = x + SLOT_POSITIONS[i][0];
            int slotY = y + SLOT_POSITIONS[i][1];
            if (mouseX >= slotX && mouseX < slotX + 16 && 
                mouseY >= slotY && mouseY < slotY + 16) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled. Other buttons return false and are left for other
        // listeners.
        if (button != 0) return false;
        
        // Get current backpack from player
        ItemStack currentBackpack = FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
        if (currentBackpack == null) return false;
        
        // Check toggle button
        int toggleX = x + TOGGLE_BUTTON_X;
        int toggleY = y + TOGGLE_BUTTON_Y;
        if (isMouseOver(mouseX, mouseY, toggleX, toggleY, TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT)) {
            // Nothing local changes here. The shown state follows the player's backpack on the
            // next draw.
            boolean currentlyEnabled = BackpackItem.isAttackEnabled(currentBackpack);
            // Send packet to server to toggle
            FTechEquipmentNetworking.sendAttackToggle(!currentlyEnabled);
            return true;
        }
        
        // Check configure targets button
        int configX = x + CONFIG_BUTTON_X;
        int configY = y + CONFIG_BUTTON_Y;
        if (isMouseOver(mouseX, mouseY, configX, configY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT)) {
            // Send packet to server to open the filter screen
            FTechEquipmentNetworking.sendOpenAttackTargetFilterScreen();
            return true;
        }
        
        // Check weapon slots - use packet-based interaction
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        if (hoveredSlot >= 0) {
            // Left click on weapon slot, shift held for quick transfer
            FTechEquipmentNetworking.sendWeaponSlotAction(SLOT_TO_ARM[hoveredSlot].ordinal(), 
                    false, net.minecraft.client.gui.screens.Screen.m_96638_());
            return true;
        }

        return false;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    @Override
    public NarrationPriority m_142684_() {
        return NarrationPriority.NONE;
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationElementOutput) {
    }
}
