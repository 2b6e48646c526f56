/*
 * Lets the player edit the item pickup filter of the backpack they are wearing, using a 16 by 7
 * grid of ghost slots that hold item types rather than real stacks. Setup copies the backpack's
 * current mode and item list into local state. Clicks on the grid then set or clear entries in
 * that list, and the mode and Clear All buttons change it too. Every change is sent to the server
 * straight away through sendFilterUpdate, with empty positions stripped, so Done only has to close
 * the screen. Slot backgrounds for the player's 3x9 inventory and hotbar are drawn below the grid.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_465;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.ItemPickupFilterMenu;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * The filter list is indexed by grid position in row-major order, with null marking an empty slot.
 * It can be shorter than the 112 slots, and any index past its end shows as empty.
 */
@Environment(EnvType.CLIENT)
public class ItemPickupFilterScreen extends class_465<ItemPickupFilterMenu> {
    
    /**
     * 16 columns by 7 rows gives slot indices 0 to 111. Both the draw loop and getGhostSlotAt map
     * a slot to row * GRID_COLS + col.
     */
    private static final int GRID_COLS = 16;
    private static final int GRID_ROWS = 7;
    /**
     * Spacing and hit-box size of each ghost slot, so the grid spans 288 by 126 pixels from gridX,
     * gridY.
     */
    private static final int SLOT_SIZE = 18;
    
    private BackpackItemPickupFilterComponent.FilterMode currentMode;
    /**
     * Local working copy that clicks edit in place. It may contain nulls for gaps, which
     * sendFilterUpdate drops.
     */
    private List<class_1792> filterItems;
    private class_4185 modeButton;
    private class_4185 clearAllButton;
    private class_4185 doneButton;
    
    /**
     * Top-left corner of the ghost grid, set during setup relative to the panel origin. It stays 0
     * until then, so getGhostSlotAt and the public getters depend on setup having run.
     */
    private int gridX;
    private int gridY;
    
    public ItemPickupFilterScreen(ItemPickupFilterMenu menu, class_1661 inv, class_2561 title) {
        super(menu, inv, title);
        // The offsets in this class treat field_2776 and field_2800 as the panel origin and these
        // two values as its extent, so buttons and inventory rows are laid out against 320 by 256.
        field_2792 = 320;
        field_2779 = 256;
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        
        // Calculate grid position
        gridX = field_2776 + 16;
        gridY = field_2800 + 24;
        
        // Load current filter state from backpack
        var backpack = FTechEquipment.getBackpackOnPlayer(field_22787.field_1724);
        // With no backpack found, the screen falls back to an empty blacklist, and edits still
        // send updates.
        if (backpack != null) {
            var filter = BackpackItem.getItemPickupFilter(backpack);
            this.currentMode = filter.mode();
            // Copied into a new ArrayList because setSlot and clearSlot mutate the list in place
            // and need it to grow.
            this.filterItems = new ArrayList<>(filter.filterItems());
        } else {
            this.currentMode = BackpackItemPickupFilterComponent.FilterMode.BLACKLIST;
            this.filterItems = new ArrayList<>();
        }
        
        // Mode toggle button - top right
        modeButton = class_4185.method_46430(getModeText(), btn -> toggleMode())
                .method_46434(field_2776 + field_2792 - 110, field_2800 + 7, 100, 16)
                .method_46431();
        
        // Clear All button - bottom left
        clearAllButton = class_4185.method_46430(
                class_2561.method_43470("Clear All"),
                btn -> clearAll())
                .method_46434(field_2776 + 10, field_2800 + field_2779 - 28, 60, 18)
                .method_46431();

        // Done only closes the screen; each edit has already been sent by then.
        doneButton = class_4185.method_46430(
                class_2561.method_43470("Done"),
                btn -> method_25419())
                .method_46434(field_2776 + field_2792 - 70, field_2800 + field_2779 - 28, 60, 18)
                .method_46431();

        method_37063(modeButton);
        method_37063(clearAllButton);
        method_37063(doneButton);
    }
    
    private class_2561 getModeText() {
        return currentMode == BackpackItemPickupFilterComponent.FilterMode.WHITELIST 
                ? class_2561.method_43470("Mode: Whitelist")
                : class_2561.method_43470("Mode: Blacklist");
    }
    
    /**
     * Flips between the two modes, refreshes the button label to match, then sends the whole
     * filter with the new mode.
     */
    private void toggleMode() {
        currentMode = currentMode == BackpackItemPickupFilterComponent.FilterMode.WHITELIST 
                ? BackpackItemPickupFilterComponent.FilterMode.BLACKLIST 
                : BackpackItemPickupFilterComponent.FilterMode.WHITELIST;
        modeButton.method_25355(getModeText());
        sendFilterUpdate();
    }
    
    /**
     * Empties the list and sends an update even if the list was already empty.
     */
    private void clearAll() {
        filterItems.clear();
        sendFilterUpdate();
    }

    @Override
    protected void method_2389(class_332 guiGraphics, float delta, int mouseX, int mouseY) {
        // Draw background using FTech shared texture
        FTechClientUtils.drawGenericGuiBackground(guiGraphics, field_2776, field_2800, field_2792, field_2779);
        
        // Draw title
        guiGraphics.method_51439(
                this.field_22793,
                class_2561.method_43470("Item Pickup Filter"),
                field_2776 + 10, field_2800 + 6, 0x404040, false);
        
        // Draw mode description
        String modeDesc = currentMode == BackpackItemPickupFilterComponent.FilterMode.WHITELIST 
                ? "Only pick up listed items" 
                : "Pick up everything except listed items";
        guiGraphics.method_51439(
                this.field_22793,
                class_2561.method_43470(modeDesc),
                gridX, gridY - 10, 0x404040, false);
        
        // Draw the 16x7 ghost item grid
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int slotX = gridX + col * SLOT_SIZE;
                int slotY = gridY + row * SLOT_SIZE;
                // Same row-major index as getGhostSlotAt; for example, row 1, col 2 gives 1 * 16 +
                // 2 = 18.
                int index = row * GRID_COLS + col;
                
                // Draw slot background using FTech shared texture
                guiGraphics.method_25290(
                        FTechClientUtils.GUI_SLOT_TEXTURE,
                        slotX - 1, slotY - 1,
                        0, 0,
                        18, 18,
                        18, 18);
                
                // Draw ghost item if present
                if (index < filterItems.size() && filterItems.get(index) != null) {
                    // The bounds check matters because the list is usually shorter than 112
                    // entries. A null entry is a gap left by setSlot padding or by clearSlot.
                    class_1799 displayStack = new class_1799(filterItems.get(index));
                    guiGraphics.method_51427(displayStack, slotX, slotY);
                }
                
                // Draw highlight on hover
                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE
                    && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    // Translucent white overlay over the slot area, drawn after the item so it
                    // tints the item as well.
                    guiGraphics.method_25294(slotX, slotY, slotX + SLOT_SIZE - 1, slotY + SLOT_SIZE - 1, 0x80FFFFFF);
                }
            }
        }
        
        // Draw main inventory background grid (3x9)
        int invX = field_2776 + (field_2792 - 162) / 2;
        // invX centres the 162-pixel row of nine slots: (320 - 162) / 2 = 79 from the panel's left
        // edge.
        int invY = field_2800 + 166;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                guiGraphics.method_25290(
                        FTechClientUtils.GUI_SLOT_TEXTURE,
                        invX + col * SLOT_SIZE - 1, invY + row * SLOT_SIZE - 1,
                        0, 0,
                        18, 18,
                        18, 18);
            }
        }
        
        // Draw hotbar background
        int hotbarY = field_2800 + 224;
        // The hotbar row sits at offset 224, four pixels below the three inventory rows, which end
        // at 166 + 3 * 18 = 220.
        for (int col = 0; col < 9; col++) {
            guiGraphics.method_25290(
                    FTechClientUtils.GUI_SLOT_TEXTURE,
                    invX + col * SLOT_SIZE - 1, hotbarY - 1,
                    0, 0,
                    18, 18,
                    18, 18);
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        method_25420(guiGraphics);
        super.method_25394(guiGraphics, mouseX, mouseY, delta);
        method_2380(guiGraphics, mouseX, mouseY);
        
        // Draw tooltip for hovered ghost slot
        int slotIndex = getGhostSlotAt(mouseX, mouseY);
        // Uses the same bounds and null checks as the grid drawing, so a tooltip appears only over
        // a slot that shows an item. It is drawn last so it lies above everything before it.
        if (slotIndex >= 0 && slotIndex < filterItems.size() && filterItems.get(slotIndex) != null) {
            class_1799 displayStack = new class_1799(filterItems.get(slotIndex));
            guiGraphics.method_51446(field_22793, displayStack, mouseX, mouseY);
        }
    }

    /**
     * Left empty, so this screen draws nothing at this stage.
     */
    @Override
    protected void method_2388(class_332 guiGraphics, int mouseX, int mouseY) {
    }
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Check if clicking on ghost item grid
        int slot = getGhostSlotAt(mouseX, mouseY);
        if (slot >= 0) {
            // The stack on the cursor decides the action. Right-click (button 1) clears whatever
            // is held, an empty hand clears on any button, and otherwise the held item's type is
            // stored.
            class_1799 carried = field_2797.method_34255();
            if (button == 1 || carried.method_7960()) {
                // Right-click or empty hand = clear slot
                clearSlot(slot);
            } else {
                // Normal click with item = set slot to that item
                setSlot(slot, carried.method_7909());
            }
            // Returning true consumes grid clicks so they never reach the superclass handling.
            return true;
        }
        
        return super.method_25402(mouseX, mouseY, button);
    }
    
    private int getGhostSlotAt(double mouseX, double mouseY) {
        // Offsets from the grid origin are truncated to whole pixels. For example, mouseX = gridX
        // + 40.5 gives relX 40 and col 40 / 18 = 2.
        int relX = (int)(mouseX - gridX);
        int relY = (int)(mouseY - gridY);
        
        // Negative offsets are rejected before dividing, because integer division truncates toward
        // zero and would otherwise map points just left of or above the grid to col or row 0.
        if (relX < 0 || relY < 0) return -1;
        
        int col = relX / SLOT_SIZE;
        int row = relY / SLOT_SIZE;
        
        // Points right of or below the 16 by 7 area also give -1.
        if (col >= GRID_COLS || row >= GRID_ROWS) return -1;
        
        return row * GRID_COLS + col;
    }
    
    private void setSlot(int index, class_1792 item) {
        // Don't duplicate items
        if (filterItems.contains(item)) return;
        
        // Extend list if needed
        while (filterItems.size() <= index) {
            filterItems.add(null);
        }
        filterItems.set(index, item);
        sendFilterUpdate();
    }
    
    private void clearSlot(int index) {
        // Clicking a slot past the end of the list changes nothing and sends nothing.
        if (index < filterItems.size()) {
            filterItems.set(index, null);
            // Trim trailing nulls
            while (!filterItems.isEmpty() && filterItems.get(filterItems.size() - 1) == null) {
                filterItems.remove(filterItems.size() - 1);
            }
            sendFilterUpdate();
        }
    }
    
    private void sendFilterUpdate() {
        // Filter out nulls before sending
        var nonNullItems = filterItems.stream()
                .filter(item -> item != null)
                .collect(Collectors.toList());
        FTechEquipmentNetworking.sendItemPickupFilter(currentMode, nonNullItems);
    }
    
    /**
     * Grid origin for code outside this class; only meaningful after setup has run.
     */
    public int getGridX() { return gridX; }
    public int getGridY() { return gridY; }
    
    /**
     * Routes through setSlot, so the duplicate check, null padding and immediate send all apply.
     * The index is not range-checked here: one from 112 up is stored but never drawn, and a
     * negative one makes List.set throw.
     */
    public void setSlotFromExternal(int index, class_1792 item) {
        setSlot(index, item);
    }
}
