/*
 * Draws a locomotion panel inside the backpack inventory screen and turns clicks on its two
 * buttons into network requests. On each frame, the draw method reads the backpack the local
 * player is wearing, then draws the enabled state, the grabbing-arm count, a toggle button, a
 * configure button and their tooltips. The click handler rebuilds the same button rectangles from
 * the stored origin, so drawing and hit testing have to stay in step. The widget never changes the
 * backpack itself; it only sends a toggle or open-config request and shows whatever state the
 * stack holds on later frames.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionController;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Widget for controlling backpack locomotion.
 * Allows players to toggle locomotion on/off and open its configuration screen.
 */
@OnlyIn(Dist.CLIENT)
public class BackpackLocomotionWidget implements Renderable, GuiEventListener, NarratableEntry {

    private final BackpackInventoryScreen parent;
    private final Minecraft client;
    private final int x;
    private final int y;
    private final ItemStack backpack;

    /**
     * Set and read through the focus methods at the end of the class; drawing and clicking never
     * consult it.
     */
    private boolean focused;

    // Button dimensions
    private static final int BUTTON_WIDTH = 80;
    /**
     * Size of the toggle button, used both to draw it and to hit-test it in the click handler.
     */
    private static final int BUTTON_HEIGHT = 20;
    
    // Configure button dimensions
    private static final int CONFIG_BUTTON_WIDTH = 100;
    /**
     * Size of the configure button, which sits 5 pixels to the right of the toggle button on the
     * same row.
     */
    private static final int CONFIG_BUTTON_HEIGHT = 20;

    public BackpackLocomotionWidget(BackpackInventoryScreen parent, Minecraft client,
                                     int x, int y, ItemStack backpack) {
        this.parent = parent;
        this.client = client;
        // The stored origin is shifted from the given position, so a widget built at (100, 50)
        // lays out from (120, 60): the toggle button covers x 190 to 269 and y 125 to 144, and the
        // configure button covers x 275 to 374.
        this.x = x + 20; // Offset to the right
        this.y = y + 10; // Offset down
        this.backpack = backpack;
    }

    /**
     * Reads the worn backpack again on every frame rather than using the stack passed to the
     * constructor, so the text follows any change to it while the screen is open.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // Get the current backpack from the player
        ItemStack currentBackpack = FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
        
        // With no backpack worn, nothing is drawn at all, buttons included, and the click handler
        // also ignores clicks in this case.
        if (currentBackpack == null) {
            return; // No backpack equipped
        }

        // The enabled flag drives the status colour, the toggle label and whether the arms line is
        // shown at all.
        boolean enabled = BackpackItem.isLocomotionEnabled(currentBackpack);
        int grabbingArms = LocomotionController.countGrabbingArms(currentBackpack);

        // Title
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_("Locomotion Configuration"),
            x + 50, y,
            0xFFFFFFFF,
            true
        );

        // Status
        String stateText = "Locomotion: " + (enabled ? "Enabled" : "Disabled");
        // Green when enabled and light red when disabled; the top byte of each colour is the
        // full-opacity alpha.
        int stateColor = enabled ? 0xFF00FF00 : 0xFFFF6666;
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_(stateText),
            x + 50, y + 30,
            stateColor,
            true
        );

        // Arms grabbing info
        if (enabled) {
            String armsText = "Arms Grabbing: " + grabbingArms;
            // The arm count turns green once it reaches the required minimum; below that it shows
            // orange, for example 1 of 2 arms.
            int armsColor = grabbingArms >= LocomotionController.MIN_ARMS_FOR_LOCOMOTION
                ? 0xFF00FF00 : 0xFFFFAA00;
            guiGraphics.m_280614_(
                client.f_91062_,
                Component.m_237113_(armsText),
                x + 50, y + 45,
                armsColor,
                false
            );
        }

        // Toggle button
        int buttonX = x + 70;
        int buttonY = y + 65;
        // Half-open bounds, so a pixel at buttonX + 80 is already outside the toggle button; the
        // click handler uses the same test.
        boolean hovered = mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
                          mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT;

        // Button background
        int buttonColor = hovered ? 0xFF666666 : 0xFF444444;
        // The fill is drawn first and the outline second, so the grey border stays visible over
        // the background.
        guiGraphics.m_280509_(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, buttonColor);
        guiGraphics.m_280637_(buttonX, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT, 0xFF888888);

        // Button text
        String buttonText = enabled ? "Disable" : "Enable";
        // Centres the label horizontally: a label 36 pixels wide starts at (80 - 36) / 2 = 22
        // pixels into the button.
        int textWidth = client.f_91062_.m_92895_(buttonText);
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_(buttonText),
            buttonX + (BUTTON_WIDTH - textWidth) / 2,
            buttonY + 6,
            0xFFFFFFFF,
            false
        );

        // Instructions
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_("Arms grab block surfaces to propel you."),
            x, y + 100,
            0xFFAAAAAA,
            false
        );
        // Builds the requirement from the same constant used for the arm colour, so the text and
        // the colouring always agree.
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_("Requires " + LocomotionController.MIN_ARMS_FOR_LOCOMOTION + "+ arm(s) grabbing to hover."),
            x, y + 112,
            0xFFAAAAAA,
            false
        );
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_("Use WASD to move, Space to rise, Crouch to fall."),
            x, y + 124,
            0xFFAAAAAA,
            false
        );
        
        // Configure button
        int configButtonX = buttonX + BUTTON_WIDTH + 5; // Position to the right of the toggle button
        // Shares the toggle button's row; the click handler derives the same coordinates
        // independently.
        int configButtonY = buttonY;
        boolean configHovered = mouseX >= configButtonX && mouseX < configButtonX + CONFIG_BUTTON_WIDTH &&
                                mouseY >= configButtonY && mouseY < configButtonY + CONFIG_BUTTON_HEIGHT;

        // Configure button background
        int configBtnColor = configHovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.m_280509_(configButtonX, configButtonY, configButtonX + CONFIG_BUTTON_WIDTH, configButtonY + CONFIG_BUTTON_HEIGHT, configBtnColor);
        guiGraphics.m_280637_(configButtonX, configButtonY, CONFIG_BUTTON_WIDTH, CONFIG_BUTTON_HEIGHT, 0xFF888888);

        // Configure button text
        String configBtnText = "Configure";
        int configTextWidth = client.f_91062_.m_92895_(configBtnText);
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_(configBtnText),
            configButtonX + (CONFIG_BUTTON_WIDTH - configTextWidth) / 2,
            configButtonY + 6,
            0xFFFFFFFF,
            false
        );
        
        // Render tooltip for configure button when hovered
        if (configHovered) {
            // Tooltips are drawn after all other content so they appear on top; only one of the
            // two can show at once, because the buttons are 5 pixels apart and do not overlap.
            List<Component> configTooltipLines = new ArrayList<>();
            configTooltipLines.add(Component.m_237113_("Configure locomotion settings"));
            configTooltipLines.add(Component.m_237113_("Adjust hover behavior and more")
                .m_130938_(s -> s.m_178520_(0xAAAAAA)));
            
            guiGraphics.m_280677_(
                client.f_91062_,
                configTooltipLines,
                Optional.empty(),
                mouseX,
                mouseY
            );
        }

        // Render tooltip for main button when hovered
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
            mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            
            // The first line shows the action a click would take, which is the opposite of the
            // current state.
            List<Component> tooltipLines = new ArrayList<>();
            tooltipLines.add(Component.m_237113_(enabled ? "Disable locomotion" : "Enable locomotion"));
            
            // Add keybind information
            String keybind = FTechEquipmentKeybindings
                .BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING.m_90863_().getString();
            // Any key other than an unbound one is shown as the bound key.
            if (!FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING.m_90862_()) {
                // The bound key's display name is shown in grey, and an unbound key falls through
                // to a darker grey message.
                tooltipLines.add(Component.m_237113_("Keybind: " + keybind)
                    .m_130938_(s -> s.m_178520_(0xAAAAAA)));
            } else {
                tooltipLines.add(Component.m_237113_("No keybind set")
                    .m_130938_(s -> s.m_178520_(0x888888)));
            }
            
            guiGraphics.m_280677_(
                client.f_91062_,
                tooltipLines,
                Optional.empty(),
                mouseX,
                mouseY
            );
        }
    }

    /**
     * Handles left clicks only, and only inside one of the two button rectangles; returning true
     * tells the screen the click was consumed.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false; // Only handle left click
        }

        // Get the current backpack from the player
        ItemStack currentBackpack = FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
        // Clicks are ignored while no backpack is worn, matching the draw method, which shows no
        // buttons in that case.
        if (currentBackpack == null) {
            return false; // No backpack equipped
        }

        // These offsets must match the ones in the draw method, or clicks would land outside the
        // drawn buttons.
        int buttonX = x + 70;
        int buttonY = y + 65;
        
        // Check if clicking the main toggle button
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH &&
            mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            // The requested state is the inverse of what the worn stack reports now; nothing is
            // changed locally, so a second click before the stack changes sends the same request
            // again.
            boolean currentlyEnabled = BackpackItem.isLocomotionEnabled(currentBackpack);
            
            // Send toggle to server
            FTechEquipmentNetworking.sendLocomotionToggle(!currentlyEnabled);
            
            return true;
        }
        
        // Check if clicking the configure button
        int configButtonX = buttonX + BUTTON_WIDTH + 5;
        int configButtonY = buttonY;
        // Same half-open bounds as the toggle button; the configure screen is not opened here but
        // requested from the server.
        if (mouseX >= configButtonX && mouseX < configButtonX + CONFIG_BUTTON_WIDTH &&
            mouseY >= configButtonY && mouseY < configButtonY + CONFIG_BUTTON_HEIGHT) {
            
            // Send packet to open the locomotion configuration screen
            FTechEquipmentNetworking.sendOpenLocomotionConfigScreen();
            
            return true;
        }

        // Clicks outside both buttons return false, so the screen can pass them on to other
        // listeners.
        return false;
    }

    /**
     * Stores focus only; focus has no effect on how the widget is drawn or how it handles clicks.
     */
    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    /**
     * No narration priority and an empty narration output, so screen narration skips this widget.
     */
    @Override
    public NarratableEntry.NarrationPriority m_142684_() {
        return NarratableEntry.NarrationPriority.NONE;
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationElementOutput) {
        // Narration not implemented for this widget
    }
}
