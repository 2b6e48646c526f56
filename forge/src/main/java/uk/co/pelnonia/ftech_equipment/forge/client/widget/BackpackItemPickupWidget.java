/*
 * Draws an item-pickup settings panel: a title, the current on/off state, a toggle button, two
 * help lines and a "Configure Filter" button. Each part sits at a fixed offset from the shifted
 * origin (x + 20, y + 10). Both rendering and click handling re-read the backpack from the local
 * player rather than using the stack passed to the constructor, and both do nothing when it is
 * null. A left click on the toggle sends the inverted pickup flag, and a click on the filter
 * button sends a request to open the filter screen. Each button's rectangle is computed separately
 * in render and in the click handler, so moving a button means editing both.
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
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@OnlyIn(Dist.CLIENT)
public class BackpackItemPickupWidget implements Renderable, GuiEventListener, NarratableEntry {
    private final BackpackInventoryScreen parent;
    private final Minecraft client;
    private final int x;
    private final int y;
    private final ItemStack backpack;
    private boolean focused;
    
    /**
     * Toggle button size in px, shared by its fill, its centred label and both hit tests.
     */
    private static final int BUTTON_WIDTH = 80;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * The filter button is 100 px wide. Placed at x + 50, its centre falls at x + 100, the same as
     * the 80 px toggle at x + 60.
     */
    private static final int FILTER_BUTTON_WIDTH = 100;
    private static final int FILTER_BUTTON_HEIGHT = 20;
    
    public BackpackItemPickupWidget(BackpackInventoryScreen parent, Minecraft client, int x, int y, ItemStack backpack) {
        this.parent = parent;
        this.client = client;
        // The origin is shifted 20 px right and 10 px down; every drawing and hit-test offset
        // below is relative to these shifted values.
        this.x = x + 20;
        this.y = y + 10;
        this.backpack = backpack;
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // Get current backpack from player
        ItemStack currentBackpack = FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
        // With no backpack found, nothing is drawn, including the title and the help text.
        if (currentBackpack == null) {
            return;
        }
        
        // Read on every frame, so the status and button label follow changes to the backpack
        // without rebuilding the widget.
        boolean enabled = BackpackItem.isItemPickupEnabled(currentBackpack);
        
        // Draw title
        guiGraphics.m_280614_(
                client.f_91062_,
                Component.m_237113_("Item Pickup Configuration"),
                x + 40, y,
                0xFFFFFFFF,
                true
        );
        
        // Draw status
        String stateText = "Item Pickup: " + (enabled ? "Enabled" : "Disabled");
        // Green when enabled and light red when disabled, both opaque ARGB.
        int stateColor = enabled ? 0xFF00FF00 : 0xFFFF6666;
        guiGraphics.m_280614_(
                client.f_91062_,
                Component.m_237113_(stateText),
                x + 40, y + 30,
                stateColor,
                true
        );
        
        // Draw toggle button
        int buttonX = x + 60;
        int buttonY = y + 50;
        // Half-open bounds: x = buttonX + 80 and y = buttonY + 20 count as outside.
        boolean hovered = mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH
                && mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT;
        
        int buttonColor = hovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.m_280509_(
                buttonX, buttonY,
                buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT,
                buttonColor
        );
        guiGraphics.m_280637_(
                buttonX, buttonY,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                0xFF888888
        );
        
        // Draw button text
        String buttonText = enabled ? "Disable" : "Enable";
        // Centres the label by offsetting it half of the leftover width; a 40 px label starts at
        // buttonX + 20.
        int textWidth = client.f_91062_.m_92895_(buttonText);
        guiGraphics.m_280614_(
                client.f_91062_,
                Component.m_237113_(buttonText),
                buttonX + (BUTTON_WIDTH - textWidth) / 2,
                buttonY + 6,
                0xFFFFFFFF,
                false
        );
        
        // Draw instructions
        guiGraphics.m_280614_(
                client.f_91062_,
                Component.m_237113_("When enabled, the backpack's arms will"),
                x, y + 85,
                0xFFAAAAAA,
                false
        );
        guiGraphics.m_280614_(
                client.f_91062_,
                Component.m_237113_("automatically pick up nearby items."),
                x, y + 97,
                0xFFAAAAAA,
                false
        );
        
        // Draw filter configuration button
        int filterButtonX = x + 50;
        // Must match the filter rectangle in m_6375_. It spans y + 120 to y + 140, well clear of
        // the toggle's y + 50 to y + 70.
        int filterButtonY = y + 120;
        boolean filterHovered = mouseX >= filterButtonX && mouseX < filterButtonX + FILTER_BUTTON_WIDTH
                && mouseY >= filterButtonY && mouseY < filterButtonY + FILTER_BUTTON_HEIGHT;
        
        int filterBtnColor = filterHovered ? 0xFF666666 : 0xFF444444;
        guiGraphics.m_280509_(
                filterButtonX, filterButtonY,
                filterButtonX + FILTER_BUTTON_WIDTH, filterButtonY + FILTER_BUTTON_HEIGHT,
                filterBtnColor
        );
        guiGraphics.m_280637_(
                filterButtonX, filterButtonY,
                FILTER_BUTTON_WIDTH, FILTER_BUTTON_HEIGHT,
                0xFF888888
        );
        
        String filterBtnText = "Configure Filter";
        int filterTextWidth = client.f_91062_.m_92895_(filterBtnText);
        guiGraphics.m_280614_(
                client.f_91062_,
                Component.m_237113_(filterBtnText),
                filterButtonX + (FILTER_BUTTON_WIDTH - filterTextWidth) / 2,
                filterButtonY + 6,
                0xFFFFFFFF,
                false
        );
        
        // Show tooltip for filter button
        if (filterHovered) {
            List<Component> filterTooltipLines = new ArrayList<>();
            filterTooltipLines.add(Component.m_237113_("Configure item pickup filter"));
            filterTooltipLines.add(Component.m_237113_("Set which items to pick up or ignore")
                    .m_130938_(style -> style.m_178520_(0xAAAAAA)));
            guiGraphics.m_280677_(client.f_91062_,
                    filterTooltipLines,
                    Optional.empty(),
                    mouseX, mouseY
            );
        }
        
        // Show tooltip for toggle button with keybind
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH
                && mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            List<Component> tooltipLines = new ArrayList<>();
            tooltipLines.add(Component.m_237113_(enabled ? "Disable item pickup"
                    : "Enable item pickup"));
            
            // The key's display text is read before checking whether it is bound; it is shown only
            // in the bound case.
            String keybind = FTechEquipmentKeybindings.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.m_90863_().getString();
            // An unbound key is shown as "No keybind set" instead of its "not bound" text.
            if (!FTechEquipmentKeybindings.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.m_90862_()) {
                tooltipLines.add(Component.m_237113_("Keybind: " + keybind)
                        .m_130938_(style -> style.m_178520_(0xAAAAAA)));
            } else {
                tooltipLines.add(Component.m_237113_("No keybind set")
                        .m_130938_(style -> style.m_178520_(0x888888)));
            }
            
            guiGraphics.m_280677_(client.f_91062_,
                    tooltipLines,
                    Optional.empty(),
                    mouseX, mouseY
            );
        }
    }
    
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks are handled; all other buttons return false.
        if (button != 0) {
            return false;
        }
        
        // Get current backpack from player
        ItemStack currentBackpack = FTechEquipment.getBackpackOnPlayer(Minecraft.m_91087_().f_91074_);
        // Without a backpack, the click is left unhandled even if it lands on a button.
        if (currentBackpack == null) {
            return false;
        }
        
        // Check if toggle button was clicked
        int buttonX = x + 60;
        int buttonY = y + 50;
        if (mouseX >= buttonX && mouseX < buttonX + BUTTON_WIDTH
                && mouseY >= buttonY && mouseY < buttonY + BUTTON_HEIGHT) {
            // Toggle item pickup
            boolean currentlyEnabled = BackpackItem.isItemPickupEnabled(currentBackpack);
            FTechEquipmentNetworking.sendItemPickupToggle(
                    !currentlyEnabled
            );
            return true;
        }
        
        // Check if filter button was clicked
        int filterButtonX = x + 50;
        int filterButtonY = y + 120;
        if (mouseX >= filterButtonX && mouseX < filterButtonX + FILTER_BUTTON_WIDTH
                && mouseY >= filterButtonY && mouseY < filterButtonY + FILTER_BUTTON_HEIGHT) {
            // Request opening the filter configuration screen
            FTechEquipmentNetworking.sendOpenFilterScreen();
            return true;
        }
        
        // Clicks outside both buttons are not consumed.
        return false;
    }
    
    @Override
    public void m_93692_(boolean focused) {
        // Focus is only stored and reported back by m_93696_; nothing in drawing or click handling
        // reads it.
        this.focused = focused;
    }
    
    @Override
    public boolean m_93696_() {
        return focused;
    }
    
    @Override
    public NarrationPriority m_142684_() {
        // Reports no narration priority, and m_142291_ below adds nothing to the output.
        return NarrationPriority.NONE;
    }
    
    @Override
    public void m_142291_(NarrationElementOutput narrationElementOutput) {
        // No narration needed for this widget
    }
}
