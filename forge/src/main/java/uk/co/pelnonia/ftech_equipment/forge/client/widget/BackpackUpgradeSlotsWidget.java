/*
 * Shows a backpack's upgrade slots as a 3 by 3 grid with its capacity, and forwards clicks on a
 * slot to the server. The draw pass and the slot lookup compute slot positions with the same
 * offsets, so a hovered or clicked index always matches a drawn slot. Slot contents and capacity
 * are read from the backpack stack each frame, and the empty-slot tooltip also reads a state value
 * from the parent screen. Clicks only send the slot index, whether it was a right click and
 * whether shift is held, leaving the server to move the items.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.widget;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackUpgradeSlotsComponent;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Widget for managing backpack upgrade slots on the backpack inventory screen.
 * Renders a 3x3 grid of upgrade slots along with the backpack's capacity.
 */
@OnlyIn(Dist.CLIENT)
public class BackpackUpgradeSlotsWidget implements Renderable, GuiEventListener, NarratableEntry {

    private final BackpackInventoryScreen parent;
    private final Minecraft client;
    private final int x;
    private final int y;
    private final ItemStack backpack;

    /**
     * Set and returned by the focus methods only; nothing else in the class reads it.
     */
    private boolean focused;

    // Slot dimensions
    private static final int SLOT_SIZE = 18;
    private static final int GRID_COLS = 3;
    private static final int GRID_ROWS = 3;
    /**
     * Slots are placed every SLOT_SIZE + GRID_SPACING = 20 pixels, so the grid spans 60 pixels in
     * each direction.
     */
    private static final int GRID_SPACING = 2; // Spacing between slots
    
    // Grid positioning offsets
    private static final int GRID_OFFSET_X = 100; // X offset from base position
    /**
     * The grid's top-left slot sits at (x + 100, y + 30), and the text below the grid is placed
     * relative to this point.
     */
    private static final int GRID_OFFSET_Y = 30;  // Y offset from base position

    /**
     * Unlike the locomotion widget, the position is stored as given, with no offset.
     */
    public BackpackUpgradeSlotsWidget(BackpackInventoryScreen parent, Minecraft client,
                                      int x, int y, ItemStack backpack) {
        this.parent = parent;
        this.client = client;
        this.x = x;
        this.y = y;
        this.backpack = backpack;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        // Uses the stack held from the constructor, not a fresh read from the player.
        BackpackUpgradeSlotsComponent upgradeSlots = BackpackItem.getUpgradeSlots(backpack);

        // Draw title
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_("Backpack Upgrades"),
            x + GRID_OFFSET_X + 10, y + 10,
            0xFFFFFFFF,
            true
        );

        // Draw current capacity info near the slots
        int currentItems = BackpackItem.getCurrentItemCount(backpack);
        int maxCapacity = BackpackItem.getMaxCapacity(backpack);
        String capacityText = "Capacity: " + currentItems + " / " + maxCapacity + " items";
        // The capacity text turns red only above 90 percent: with a maximum of 100, 90 items stay
        // grey and 91 turn red; with a maximum of 0, any positive count is red.
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_(capacityText),
            x + GRID_OFFSET_X - 10, y + GRID_OFFSET_Y + ((SLOT_SIZE + GRID_SPACING) * GRID_ROWS) + 10,
            currentItems > maxCapacity * 0.9 ? 0xFFFF6666 : 0xFFAAAAAA,
            false
        );

        // Render 3x3 grid of upgrade slots
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                // Indices run row by row, so row 1, column 2 is slot 1 * 3 + 2 = 5.
                int slotIndex = row * GRID_COLS + col;
                int slotX = x + GRID_OFFSET_X + col * (SLOT_SIZE + GRID_SPACING);
                // The slot texture is drawn one pixel up and left of this point, while the item is
                // drawn at the point itself.
                int slotY = y + GRID_OFFSET_Y + row * (SLOT_SIZE + GRID_SPACING);

                // Draw slot background using GUI_SLOT texture (adjusted position by 1 pixel)
                guiGraphics.m_280163_(
                    FTechClientUtils.GUI_SLOT_TEXTURE,
                    slotX - 1, slotY - 1,
                    0.0F, 0.0F,
                    SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE
                );

                // Draw upgrade item
                ItemStack upgrade = upgradeSlots.getSlot(slotIndex);
                // Both null and empty stacks leave the slot showing only its background.
                if (upgrade != null && !upgrade.m_41619_()) {
                    guiGraphics.m_280480_(upgrade, slotX, slotY);
                    guiGraphics.m_280370_(client.f_91062_, upgrade, slotX, slotY);
                }
            }
        }

        // Draw instruction text
        guiGraphics.m_280614_(
            client.f_91062_,
            Component.m_237113_("Click to insert/remove upgrades"),
            x + GRID_OFFSET_X - 20, y + GRID_OFFSET_Y + ((SLOT_SIZE + GRID_SPACING) * GRID_ROWS) + 25,
            0xFF666666,
            false
        );

        // Check for hovered slot and render tooltip
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        // A negative index means the mouse is over no slot or over a gap between slots, so no
        // tooltip is drawn.
        if (hoveredSlot >= 0) {
            ItemStack upgrade = upgradeSlots.getSlot(hoveredSlot);
            
            if (upgrade != null && !upgrade.m_41619_()) {
                // Render tooltip with item information
                guiGraphics.m_280153_(client.f_91062_, upgrade, mouseX, mouseY);
            } else {
                // Render empty slot tooltip with animation state
                int animationState = parent.m_6262_().getUpgradeAlreadyInstalledAnimationState();
                // The second line swaps to a red "already installed" message whenever the parent
                // screen reports a nonzero state; zero gives the grey insert hint.
                guiGraphics.m_280677_(
                    client.f_91062_,
                    java.util.List.of(
                        Component.m_237113_("Empty Upgrade Slot"),
                        animationState == 0 
                            ? Component.m_237113_("Click with upgrade to insert").m_130938_(s -> s.m_178520_(0x888888))
                            : Component.m_237113_("This upgrade is already installed").m_130938_(s -> s.m_178520_(0xFF0000))
                    ),
                    java.util.Optional.empty(),
                    mouseX,
                    mouseY
                );
            }
        }
    }

    /**
     * Get the slot index at the given mouse position, or -1 if no slot.
     */
    private int getSlotAt(double mouseX, double mouseY) {
        // Scans all nine slots in index order and returns the first whose hit area holds the
        // point; because the areas do not overlap, at most one can match.
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int slotIndex = row * GRID_COLS + col;
                int slotX = x + GRID_OFFSET_X + col * (SLOT_SIZE + GRID_SPACING);
                int slotY = y + GRID_OFFSET_Y + row * (SLOT_SIZE + GRID_SPACING);

                // Each hit area is 16 by 16 starting at the item position, so for column 0 the x
                // range x + 100 to x + 115 matches, and x + 116 to x + 119 falls in the gap and
                // returns -1.
                int slotWidth = SLOT_SIZE - 2;
                int slotHeight = SLOT_SIZE - 2;

                if (mouseX >= slotX && mouseX < slotX + slotWidth &&
                    mouseY >= slotY && mouseY < slotY + slotHeight) {
                    return slotIndex;
                }
            }
        }
        return -1;
    }

    /**
     * Unlike the locomotion widget, any mouse button on a slot is consumed; only button 1 sets the
     * right-click flag, so a middle click is sent as a plain click.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int hoveredSlot = getSlotAt(mouseX, mouseY);
        // The index sent is the same 0 to 8 row-major index used for drawing and tooltips.
        if (hoveredSlot >= 0) {
            // Send slot action to server
            // button 1 = right click
            FTechEquipmentNetworking.sendUpgradeSlotAction(
                hoveredSlot, button == 1, Screen.m_96638_() // hasShiftDown()
            );
            // The item is not moved locally; the grid shows whatever the backpack stack holds on
            // later frames.
            return true;
        }
        return false;
    }

    /**
     * Stores focus only, with no effect on drawing or clicks.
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
