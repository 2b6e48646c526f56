/*
 * Provides a client screen for editing the attack target filter on the player's backpack. It loads
 * the mode and target list from the backpack and shows two scrolling panels. On the left, clicking
 * a current target removes it. On the right is a searchable browser of special entries and entity
 * types, where clicking an entry adds it. Every edit (toggle, clear, add or remove) sends the
 * whole mode and list at once through sendFilterUpdate. Each panel keeps its own scroll offset,
 * which wheel, drag and removal keep clamped. Key handlers send input to the search box while it
 * is active, so inventory keys type instead of closing the screen.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.AttackTargetFilterMenu;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Layout constants below are offsets from field_2776 and field_2800, which every draw call and hit
 * test adds first.
 */
@Environment(EnvType.CLIENT)
public class AttackTargetFilterScreen extends class_465<AttackTargetFilterMenu> {
    /**
     * Row height for both panels and the size of the inventory slot texture; each panel row is
     * filled 17 px tall, leaving a 1 px gap between rows.
     */
    private static final int SLOT_SIZE = 18;
    
    // Left side - current filter entries
    private static final int LEFT_PANEL_X = 10;
    /**
     * The "Current Targets:" label is drawn 10 px above this, at y 30.
     */
    private static final int LEFT_PANEL_Y = 40;
    private static final int LEFT_PANEL_WIDTH = 130;
    /**
     * With 18 px rows this gives a 126 px tall left list and scrollbar track.
     */
    private static final int LEFT_PANEL_ROWS = 7;
    
    // Right side - all available entities
    private static final int RIGHT_PANEL_X = 155;
    /**
     * Leaves room above for the "Available:" label at y 30 and the search box at y 40 (56 - 16).
     */
    private static final int RIGHT_PANEL_Y = 56;
    private static final int RIGHT_PANEL_WIDTH = 150;
    /**
     * Six 18 px rows give a 108 px right list and track.
     */
    private static final int RIGHT_PANEL_ROWS = 6;
    
    /**
     * Once a list overflows, this strip at the panel's right edge takes clicks for scrolling, and
     * the slot hit tests stop short of it.
     */
    private static final int SCROLLBAR_WIDTH = 6;
    
    /**
     * Set in method_25426 and flipped only by toggleMode; it drives the button label and the
     * description line, and it is sent with every update.
     */
    private BackpackAttackTargetFilterComponent.FilterMode currentMode;
    /**
     * Mutable list of entity ids or special keys in insertion order; the add path never inserts an
     * id that is already present.
     */
    private List<String> targetEntries;
    
    /**
     * Widgets are created in method_25426; searchBox is null-checked because the key handlers can
     * run before it exists.
     */
    private class_4185 modeButton;
    private class_4185 clearAllButton;
    private class_4185 doneButton;
    private class_342 searchBox;
    
    /**
     * Index of the entry shown in the top left row, kept between 0 and max(0, size - 7) by each
     * code path that changes it.
     */
    private int leftScrollOffset = 0;
    /**
     * Same for the filtered browser list; it is reset to 0 whenever the search text changes.
     */
    private int rightScrollOffset = 0;
    
    /**
     * Set by a left-button press on a scrollbar strip and cleared by any release, so drag events
     * scroll only while these are set.
     */
    private boolean draggingLeftScrollbar = false;
    private boolean draggingRightScrollbar = false;
    
    // All available browser entries (special entries + all entity types)
    private List<BrowserEntry> allBrowserEntries;
    /**
     * Entries from allBrowserEntries that match the search, in the same order; the right panel
     * draws, scrolls and hit-tests against this list.
     */
    private List<BrowserEntry> filteredBrowserEntries;
    
    /**
     * These same strings are matched in the renderEntryTooltip switch, so a key added here without
     * a case there gets only its display name as a tooltip.
     */
    private static final List<String> SPECIAL_ENTRIES = List.of(
        "special:all_hostiles",
        "special:player_attacks",
        "special:attacked_by"
    );
    
    public AttackTargetFilterScreen(
        AttackTargetFilterMenu menu,
        class_1661 inv,
        class_2561 title
    ) {
        super(menu, inv, title);
        
        // Wider screen: left panel for filters, right panel for browser
        this.field_2792 = 320;
        // With width 320 and height 256, the Done button lands at x 250, the buttons at y 228, and
        // the 162 px inventory grid is centred at x 79.
        this.field_2779 = 256;
    }
    
    @Override
    protected void method_25426() {
        // The superclass runs first, and every widget position below is computed from field_2776
        // and field_2800.
        super.method_25426();
        
        // Get backpack and extract filter component
        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(field_22787.field_1724);
        // Without a backpack the screen opens as an empty blacklist. Edits still call
        // sendFilterUpdate.
        if (backpack != null) {
            BackpackAttackTargetFilterComponent filter = BackpackItem.getAttackTargetFilter(backpack);
            currentMode = filter.mode();
            // Copied into a new ArrayList so the add, remove and clear calls here work on a list
            // this screen owns.
            targetEntries = new ArrayList<>(filter.targetEntries());
        } else {
            currentMode = BackpackAttackTargetFilterComponent.FilterMode.BLACKLIST;
            targetEntries = new ArrayList<>();
        }
        
        // Build browser entries (special entries first, then all entity types)
        buildBrowserEntries();
        
        // Mode button at top
        modeButton = class_4185.method_46430(
            getModeText(),
            btn -> toggleMode()
        ).method_46434(field_2776 + field_2792 - 110, field_2800 + 7, 100, 16).method_46431();
        
        // Search box for filtering the right side browser
        searchBox = new class_342(
            field_22793,
            field_2776 + RIGHT_PANEL_X,
            field_2800 + RIGHT_PANEL_Y - 16,
            RIGHT_PANEL_WIDTH - 4,
            14,
            class_2561.method_43470("Search")
        );
        searchBox.method_47404(class_2561.method_43470("Search..."));
        // Each text change rebuilds filteredBrowserEntries through onSearchChanged.
        searchBox.method_1863(this::onSearchChanged);
        
        // Clear All button at bottom
        clearAllButton = class_4185.method_46430(
            class_2561.method_43470("Clear All"),
            btn -> clearAll()
        ).method_46434(field_2776 + LEFT_PANEL_X, field_2800 + field_2779 - 28, 60, 18).method_46431();
        
        // Done button at bottom right
        doneButton = class_4185.method_46430(
            class_2561.method_43470("Done"),
            btn -> method_25419()
        ).method_46434(field_2776 + field_2792 - 70, field_2800 + field_2779 - 28, 60, 18).method_46431();
        
        // Registering the widgets lets the screen draw them and pass them input and focus; the
        // search box must be among them for clicks to focus it.
        method_37063(modeButton);
        method_37063(searchBox);
        method_37063(clearAllButton);
        method_37063(doneButton);
    }
    
    /**
     * Fills allBrowserEntries once per init with the special keys plus the entity type registry.
     * The stored id is what gets added to targetEntries, and displayName is only used for sorting
     * and search.
     */
    private void buildBrowserEntries() {
        allBrowserEntries = new ArrayList<>();
        
        // Add special entries first
        for (String special : SPECIAL_ENTRIES) {
            allBrowserEntries.add(new BrowserEntry(
                special,
                BackpackAttackTargetFilterComponent.getSpecialEntryDisplayName(special),
                true
            ));
        }
        
        // Add all entity types
        for (class_1299<?> entityType : class_7923.field_41177) {
            // Skip entity types in the misc spawn group
            class_1311 category = entityType.method_5891();
            if (category == class_1311.field_17715) {
                continue;
            }
            
            // The registry id as a "namespace:path" string is the form kept in targetEntries and
            // looked up again in renderEntry.
            class_2960 id = class_7923.field_41177.method_10221(entityType);
            String displayName = entityType.method_5897().getString();
            allBrowserEntries.add(new BrowserEntry(
                id.toString(),
                displayName,
                false
            ));
        }
        
        // Sort: special entries first, then alphabetically by display name
        allBrowserEntries.sort((a, b) -> {
            if (a.isSpecial && !b.isSpecial) return -1;
            if (!a.isSpecial && b.isSpecial) return 1;
            return a.displayName.compareToIgnoreCase(b.displayName);
        });
        
        // Starts as a full copy, so an empty search shows everything.
        filteredBrowserEntries = new ArrayList<>(allBrowserEntries);
    }
    
    private void onSearchChanged(String search) {
        // Resetting scroll keeps an old offset from pointing past the end of a shorter result
        // list.
        rightScrollOffset = 0;
        if (search == null || search.isEmpty()) {
            filteredBrowserEntries = new ArrayList<>(allBrowserEntries);
        } else {
            // Both sides are lowercased, so the match ignores case. For example, "zom" matches the
            // Zombie entry through either its name or its "minecraft:zombie" id.
            String lowerSearch = search.toLowerCase();
            filteredBrowserEntries = allBrowserEntries.stream()
                .filter(entry -> entry.displayName.toLowerCase().contains(lowerSearch) ||
                                 entry.id.toLowerCase().contains(lowerSearch))
                .collect(Collectors.toList());
        }
    }
    
    /**
     * Any mode other than WHITELIST is labelled Blacklist.
     */
    private class_2561 getModeText() {
        return currentMode == BackpackAttackTargetFilterComponent.FilterMode.WHITELIST
            ? class_2561.method_43470("Mode: Whitelist")
            : class_2561.method_43470("Mode: Blacklist");
    }
    
    private void toggleMode() {
        currentMode = currentMode == BackpackAttackTargetFilterComponent.FilterMode.WHITELIST
            ? BackpackAttackTargetFilterComponent.FilterMode.BLACKLIST
            : BackpackAttackTargetFilterComponent.FilterMode.WHITELIST;
        // The button text has to be set again by hand; it is not rebound to currentMode.
        modeButton.method_25355(getModeText());
        sendFilterUpdate();
    }
    
    private void clearAll() {
        targetEntries.clear();
        // The offset is reset so the now-empty list is not viewed from a stale scroll position.
        leftScrollOffset = 0;
        sendFilterUpdate();
    }
    
    /**
     * The order of checks matters: search focus first, then the superclass, then the inventory
     * key, so typing never closes the screen.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Ctrl+F - focus search box
        if (searchBox != null && this.method_25441() && keyCode == 70) {
            searchBox.method_25365(true);
            this.method_25395(searchBox);
            return true;
        }
        
        // If search box is active or focused, handle it
        if (isSearchBoxActive()) {
            // The first ESC only drops focus, so a second ESC reaches the superclass and closes
            // the screen.
            if (keyCode == 256) { // ESC - unfocus search box first
                searchBox.method_25365(false);
                this.method_25395(null);
                return true;
            }
            // The inventory key is consumed here so the superclass does not close the screen; the
            // typed character itself arrives through method_25400.
            if (isInventoryCloseKey(keyCode, scanCode)) {
                // Search box is active - let the keypress type in the box
                searchBox.method_25365(true);
                this.method_25395(searchBox);
                return true;
            }
            // Let the search box handle other keys
            if (searchBox.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        
        // Let super handle other keys
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        
        // Inventory key closes the screen
        if (isInventoryCloseKey(keyCode, scanCode)) {
            this.method_25419();
            return true;
        }
        
        // Any key that reaches here is reported as handled.
        return true;
    }
    
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // If search box is active, let it handle the character input
        if (isSearchBoxActive()) {
            // Focus is set again before forwarding so the box accepts the character even if only
            // one of the two focus states was set.
            searchBox.method_25365(true); // Ensure it stays focused
            this.method_25395(searchBox);
            return searchBox.method_25400(codePoint, modifiers);
        }
        return super.method_25400(codePoint, modifiers);
    }
    
    /**
     * Key releases of inventory keys are swallowed while typing, so the superclass never acts on
     * them.
     */
    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        // If search box is active, inventory keys should type in the box
        if (isSearchBoxActive() && isInventoryCloseKey(keyCode, scanCode)) {
            searchBox.method_25365(true);
            this.method_25395(searchBox);
            return true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }
    
    private boolean isSearchBoxActive() {
        // Either the box's own focus flag or its being the screen's focused element counts as
        // active.
        return this.searchBox != null && (this.searchBox.method_25370() || this.method_25399() == this.searchBox);
    }
    
    private boolean isInventoryCloseKey(int keyCode, int scanCode) {
        assert field_22787 != null;
        // Matches either the binding read from field_1690.field_1822 or the mod's backpack
        // inventory binding, so both keys behave the same in every handler.
        return this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode) ||
               FTechEquipmentKeybindings.BACKPACK_INVENTORY_KEYBINDING.method_1417(keyCode, scanCode);
    }
    
    @Override
    protected void method_2389(class_332 guiGraphics, float delta, int mouseX, int mouseY) {
        FTechClientUtils.drawGenericGuiBackground(
            guiGraphics,
            field_2776,
            field_2800,
            field_2792,
            field_2779
        );
        
        // Draw title and labels
        guiGraphics.method_51439(
            field_22793,
            class_2561.method_43470("Attack Target Filter"),
            field_2776 + LEFT_PANEL_X,
            field_2800 + 6,
            0x404040,
            false
        );
        
        // The description follows currentMode each frame, so it changes as soon as the mode is
        // toggled.
        String modeDesc = currentMode == BackpackAttackTargetFilterComponent.FilterMode.WHITELIST
            ? "Only attack listed entities"
            : "Attack everything except listed";
        guiGraphics.method_51439(
            field_22793,
            class_2561.method_43470(modeDesc),
            field_2776 + LEFT_PANEL_X,
            field_2800 + 16,
            0x404040,
            false
        );
        
        guiGraphics.method_51439(
            field_22793,
            class_2561.method_43470("Current Targets:"),
            field_2776 + LEFT_PANEL_X,
            field_2800 + LEFT_PANEL_Y - 10,
            0x404040,
            false
        );
        
        // Draw entry slots area for LEFT panel (current targets)
        int leftPanelAbsX = field_2776 + LEFT_PANEL_X;
        int leftPanelAbsY = field_2800 + LEFT_PANEL_Y;
        
        // Draw left panel background
        guiGraphics.method_25294(
            leftPanelAbsX - 2,
            leftPanelAbsY - 2,
            leftPanelAbsX + LEFT_PANEL_WIDTH + 2,
            leftPanelAbsY + LEFT_PANEL_ROWS * SLOT_SIZE + 2,
            0xFF333333
        );
        
        // All seven rows are always drawn; rows past the end of the list get only their grey
        // background and hover highlight.
        for (int i = 0; i < LEFT_PANEL_ROWS; i++) {
            int index = i + leftScrollOffset;
            int slotY = leftPanelAbsY + i * SLOT_SIZE;
            
            guiGraphics.method_25294(
                leftPanelAbsX,
                slotY,
                leftPanelAbsX + LEFT_PANEL_WIDTH,
                slotY + SLOT_SIZE - 1,
                0xFF555555
            );
            
            // The index is the screen row plus the scroll offset, so with offset 3 the top row
            // shows entry 3.
            if (index < targetEntries.size()) {
                String entry = targetEntries.get(index);
                renderEntry(guiGraphics, leftPanelAbsX + 2, slotY + 1, LEFT_PANEL_WIDTH - 4, entry, mouseX, mouseY);
            }
            
            // Slot highlight
            if (mouseX >= leftPanelAbsX && mouseX < leftPanelAbsX + LEFT_PANEL_WIDTH &&
                mouseY >= slotY && mouseY < slotY + SLOT_SIZE - 1) {
                guiGraphics.method_25294(
                    leftPanelAbsX,
                    slotY,
                    leftPanelAbsX + LEFT_PANEL_WIDTH,
                    slotY + SLOT_SIZE - 1,
                    0x40FFFFFF
                );
            }
        }
        
        // Left scrollbar
        if (targetEntries.size() > LEFT_PANEL_ROWS) {
            // The thumb shrinks in proportion to visible rows but never below 10 px. For 10
            // entries, the height is max(10, 126 * 7 / 10) = 88.
            int scrollBarHeight = Math.max(10, (LEFT_PANEL_ROWS * SLOT_SIZE) * LEFT_PANEL_ROWS / targetEntries.size());
            // The thumb's travel (track minus thumb) is divided across the possible offsets. With
            // 10 entries, offset 3 gives y + 3 * 38 / 3 = y + 38, putting the thumb's bottom at
            // the track end.
            int scrollBarY = leftPanelAbsY + (leftScrollOffset * (LEFT_PANEL_ROWS * SLOT_SIZE - scrollBarHeight)) / Math.max(1, targetEntries.size() - LEFT_PANEL_ROWS);
            guiGraphics.method_25294(
                leftPanelAbsX + LEFT_PANEL_WIDTH - SCROLLBAR_WIDTH / 2,
                scrollBarY,
                leftPanelAbsX + LEFT_PANEL_WIDTH,
                scrollBarY + scrollBarHeight,
                0xFFAAAAAA
            );
        }
        
        // Draw label for right panel
        guiGraphics.method_51439(
            field_22793,
            class_2561.method_43470("Available:"),
            field_2776 + RIGHT_PANEL_X,
            field_2800 + RIGHT_PANEL_Y - 26,
            0x404040,
            false
        );
        
        // Draw right panel background
        int rightPanelAbsX = field_2776 + RIGHT_PANEL_X;
        int rightPanelAbsY = field_2800 + RIGHT_PANEL_Y;
        
        guiGraphics.method_25294(
            rightPanelAbsX - 2,
            rightPanelAbsY - 2,
            rightPanelAbsX + RIGHT_PANEL_WIDTH + 2,
            rightPanelAbsY + RIGHT_PANEL_ROWS * SLOT_SIZE + 2,
            0xFF333333
        );
        
        // Count special entries in filtered list for separator
        int specialCount = 0;
        for (BrowserEntry entry : filteredBrowserEntries) {
            if (entry.isSpecial) specialCount++;
        }
        
        for (int i = 0; i < RIGHT_PANEL_ROWS; i++) {
            int index = i + rightScrollOffset;
            int slotY = rightPanelAbsY + i * SLOT_SIZE;
            
            guiGraphics.method_25294(
                rightPanelAbsX,
                slotY,
                rightPanelAbsX + RIGHT_PANEL_WIDTH,
                slotY + SLOT_SIZE - 1,
                0xFF555555
            );
            
            if (index < filteredBrowserEntries.size()) {
                BrowserEntry entry = filteredBrowserEntries.get(index);
                
                // Draw a subtle separator line after special entries (before regular entries)
                int specialEnd = specialCount; // where specials end
                // With 3 specials visible, the line goes under index 2, and only if a regular
                // entry follows it. A search that leaves only specials draws no line.
                if (index == specialEnd - 1 && specialEnd > 0 && index < filteredBrowserEntries.size() - 1) {
                    guiGraphics.method_25294(
                        rightPanelAbsX,
                        slotY + SLOT_SIZE - 2,
                        rightPanelAbsX + RIGHT_PANEL_WIDTH,
                        slotY + SLOT_SIZE - 1,
                        0xFF888888
                    );
                }
                
                // Only the id is passed; renderEntry looks up the name and icon again each frame,
                // just as for the left panel.
                renderEntry(guiGraphics, rightPanelAbsX + 2, slotY + 1, RIGHT_PANEL_WIDTH - 4, entry.id, mouseX, mouseY);
            }
            
            // Slot highlight
            if (mouseX >= rightPanelAbsX && mouseX < rightPanelAbsX + RIGHT_PANEL_WIDTH &&
                mouseY >= slotY && mouseY < slotY + SLOT_SIZE - 1) {
                guiGraphics.method_25294(
                    rightPanelAbsX,
                    slotY,
                    rightPanelAbsX + RIGHT_PANEL_WIDTH,
                    slotY + SLOT_SIZE - 1,
                    0x40FFFFFF
                );
            }
        }
        
        // Right scrollbar
        if (filteredBrowserEntries.size() > RIGHT_PANEL_ROWS) {
            int scrollBarHeight = Math.max(10, (RIGHT_PANEL_ROWS * SLOT_SIZE) * RIGHT_PANEL_ROWS / filteredBrowserEntries.size());
            int scrollBarY = rightPanelAbsY + (rightScrollOffset * (RIGHT_PANEL_ROWS * SLOT_SIZE - scrollBarHeight)) / Math.max(1, filteredBrowserEntries.size() - RIGHT_PANEL_ROWS);
            guiGraphics.method_25294(
                rightPanelAbsX + RIGHT_PANEL_WIDTH - SCROLLBAR_WIDTH / 2,
                scrollBarY,
                rightPanelAbsX + RIGHT_PANEL_WIDTH,
                scrollBarY + scrollBarHeight,
                0xFFAAAAAA
            );
        }
        
        // Draw player inventory slots
        int invX = field_2776 + (field_2792 - 162) / 2;
        // Three rows from y 173 end at 227, leaving a 4 px gap before the hotbar at 231.
        int invY = field_2800 + 173;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                guiGraphics.method_25290(
                    FTechClientUtils.GUI_SLOT_TEXTURE,
                    invX + col * SLOT_SIZE - 1,
                    invY + row * SLOT_SIZE - 1,
                    0,
                    0,
                    SLOT_SIZE,
                    SLOT_SIZE,
                    SLOT_SIZE,
                    SLOT_SIZE
                );
            }
        }
        
        // Hotbar
        int hotbarY = field_2800 + 231;
        for (int col = 0; col < 9; col++) {
            guiGraphics.method_25290(
                FTechClientUtils.GUI_SLOT_TEXTURE,
                invX + col * SLOT_SIZE - 1,
                hotbarY - 1,
                0,
                0,
                SLOT_SIZE,
                SLOT_SIZE,
                SLOT_SIZE,
                SLOT_SIZE
            );
        }
    }
    
    /**
     * Resolves an entry id to its label and optional icon each frame. A special key gets a star
     * and orange text. An entity id gets its translated name and spawn egg icon. An id that fails
     * to parse or isn't registered falls into the catch and is shown as raw text.
     */
    private void renderEntry(class_332 guiGraphics, int x, int y, int width, String entryId, int mouseX, int mouseY) {
        boolean isSpecial = BackpackAttackTargetFilterComponent.isSpecialEntry(entryId);
        class_1799 iconStack = class_1799.field_8037;
        String displayName;
        
        if (isSpecial) {
            displayName = BackpackAttackTargetFilterComponent.getSpecialEntryDisplayName(entryId);
            displayName = "★ " + displayName;
        } else {
            try {
                class_2960 loc = new class_2960(entryId);
                // orElseThrow turns an id missing from the registry into an exception, which the
                // catch below handles like a parse failure.
                class_1299<?> entityType = class_7923.field_41177.method_17966(loc).orElseThrow();
                displayName = entityType.method_5897().getString();
                // Entity types without a spawn egg keep the empty stack, so no icon is drawn and
                // the name keeps the full width.
                class_1826 spawnEgg = class_1826.method_8019(entityType);
                if (spawnEgg != null) {
                    iconStack = new class_1799(spawnEgg);
                }
            } catch (Exception e) {
                displayName = entryId;
            }
        }
        
        // With an icon, the text moves 18 px right and loses 18 px of width. The right panel's 146
        // px then leaves 128 px for the name.
        if (!iconStack.method_7960()) {
            guiGraphics.method_51427(iconStack, x, y);
            x += 18;
            width -= 18;
        }
        
        // The name is cut to fit the remaining pixel width.
        String truncatedName = field_22793.method_27523(displayName, width);
        int color = isSpecial ? 0xFFFFAA00 : 0xFFFFFFFF;
        guiGraphics.method_51439(field_22793, class_2561.method_43470(truncatedName), x, y + 4, color, false);
    }
    
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // Order matters here: background, then the superclass with widgets and slots, then item
        // tooltips. Entry tooltips come last so they draw on top.
        this.method_25420(guiGraphics);
        super.method_25394(guiGraphics, mouseX, mouseY, delta);
        this.method_2380(guiGraphics, mouseX, mouseY);
        
        // Render tooltip for left panel (current targets)
        int leftSlot = getLeftPanelSlotAt(mouseX, mouseY);
        // getLeftPanelSlotAt can return an index past the end for empty rows, so the size check is
        // needed before get.
        if (leftSlot >= 0 && leftSlot < targetEntries.size()) {
            String entry = targetEntries.get(leftSlot);
            renderEntryTooltip(guiGraphics, entry, mouseX, mouseY);
        }
        
        // Render tooltip for right panel (browser)
        int rightSlot = getRightPanelSlotAt(mouseX, mouseY);
        if (rightSlot >= 0 && rightSlot < filteredBrowserEntries.size()) {
            String entry = filteredBrowserEntries.get(rightSlot).id;
            renderEntryTooltip(guiGraphics, entry, mouseX, mouseY);
        }
    }
    
    /**
     * Special keys get their display name plus a grey explanation line. Entity ids get the
     * translated name above the id in darker grey. An unresolvable id shows only the raw string.
     */
    private void renderEntryTooltip(class_332 guiGraphics, String entryId, int mouseX, int mouseY) {
        List<class_2561> tooltip = new ArrayList<>();
        
        if (BackpackAttackTargetFilterComponent.isSpecialEntry(entryId)) {
            tooltip.add(class_2561.method_43470(BackpackAttackTargetFilterComponent.getSpecialEntryDisplayName(entryId)));
            switch (entryId) {
                case "special:all_hostiles":
                    tooltip.add(class_2561.method_43470("Enemy entities + angry Zombified Piglin")
                        .method_27694(s -> s.method_36139(0xAAAAAA)));
                    break;
                case "special:player_attacks":
                    tooltip.add(class_2561.method_43470("The last entity you attacked")
                        .method_27694(s -> s.method_36139(0xAAAAAA)));
                    break;
                case "special:attacked_by":
                    tooltip.add(class_2561.method_43470("The last entity that attacked you")
                        .method_27694(s -> s.method_36139(0xAAAAAA)));
                    break;
            }
        } else {
            try {
                class_2960 loc = new class_2960(entryId);
                class_1299<?> entityType = class_7923.field_41177.method_17966(loc).orElseThrow();
                tooltip.add(entityType.method_5897());
                tooltip.add(class_2561.method_43470(entryId).method_27694(s -> s.method_36139(0x888888)));
            } catch (Exception e) {
                tooltip.add(class_2561.method_43470(entryId));
            }
        }
        
        guiGraphics.method_51437(field_22793, tooltip, Optional.empty(), mouseX, mouseY);
    }
    
    /**
     * Left empty so the default title and inventory labels are not drawn over the custom layout;
     * method_2389 draws its own title.
     */
    @Override
    protected void method_2388(class_332 guiGraphics, int mouseX, int mouseY) {
        // Don't draw default title
    }
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button edits or scrolls; other buttons go straight to the superclass.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        
        // Check scrollbar left
        if (isOverLeftScrollbar(mouseX, mouseY)) {
            draggingLeftScrollbar = true;
            updateLeftScrollFromMouse(mouseY);
            return true;
        }
        
        // Check scrollbar right
        if (isOverRightScrollbar(mouseX, mouseY)) {
            draggingRightScrollbar = true;
            updateRightScrollFromMouse(mouseY);
            return true;
        }
        
        // Check left panel slot (remove from targets)
        int leftSlot = getLeftPanelSlotAt(mouseX, mouseY);
        if (leftSlot >= 0 && leftSlot < targetEntries.size()) {
            // Removal is by position. The offset is then clamped to the new maximum: removing from
            // 9 entries at offset 2 leaves 8, so the offset drops to 1.
            targetEntries.remove(leftSlot);
            leftScrollOffset = Math.max(0, Math.min(leftScrollOffset, targetEntries.size() - LEFT_PANEL_ROWS));
            sendFilterUpdate();
            return true;
        }
        
        // Check right panel slot (add to targets)
        int rightSlot = getRightPanelSlotAt(mouseX, mouseY);
        if (rightSlot >= 0 && rightSlot < filteredBrowserEntries.size()) {
            String entry = filteredBrowserEntries.get(rightSlot).id;
            // Clicking an entry already in the list changes nothing and sends nothing, but still
            // consumes the click.
            if (!targetEntries.contains(entry)) {
                targetEntries.add(entry);
                sendFilterUpdate();
            }
            return true;
        }
        
        return super.method_25402(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Both flags are cleared on any release, whatever the button or position.
        draggingLeftScrollbar = false;
        draggingRightScrollbar = false;
        return super.method_25406(mouseX, mouseY, button);
    }
    
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingLeftScrollbar) {
            updateLeftScrollFromMouse(mouseY);
            return true;
        }
        if (draggingRightScrollbar) {
            updateRightScrollFromMouse(mouseY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }
    
    /**
     * True only when the left list overflows and the pointer is in the rightmost 6 px of the
     * panel's full height.
     */
    private boolean isOverLeftScrollbar(double mouseX, double mouseY) {
        if (targetEntries.size() <= LEFT_PANEL_ROWS) return false;
        int leftPanelAbsX = field_2776 + LEFT_PANEL_X;
        int leftPanelAbsY = field_2800 + LEFT_PANEL_Y;
        int scrollbarX = leftPanelAbsX + LEFT_PANEL_WIDTH - SCROLLBAR_WIDTH;
        return mouseX >= scrollbarX && mouseX < leftPanelAbsX + LEFT_PANEL_WIDTH &&
               mouseY >= leftPanelAbsY && mouseY < leftPanelAbsY + LEFT_PANEL_ROWS * SLOT_SIZE;
    }
    
    private boolean isOverRightScrollbar(double mouseX, double mouseY) {
        if (filteredBrowserEntries.size() <= RIGHT_PANEL_ROWS) return false;
        int rightPanelAbsX = field_2776 + RIGHT_PANEL_X;
        int rightPanelAbsY = field_2800 + RIGHT_PANEL_Y;
        int scrollbarX = rightPanelAbsX + RIGHT_PANEL_WIDTH - SCROLLBAR_WIDTH;
        return mouseX >= scrollbarX && mouseX < rightPanelAbsX + RIGHT_PANEL_WIDTH &&
               mouseY >= rightPanelAbsY && mouseY < rightPanelAbsY + RIGHT_PANEL_ROWS * SLOT_SIZE;
    }
    
    /**
     * Maps the pointer's position on the track to an offset. For 10 entries (max 3), a pointer 63
     * px down gives 0.5 * 3 = 1.5, which rounds to 2. Positions above or below the track are
     * clamped to 0 or 3.
     */
    private void updateLeftScrollFromMouse(double mouseY) {
        int leftPanelAbsY = field_2800 + LEFT_PANEL_Y;
        int panelHeight = LEFT_PANEL_ROWS * SLOT_SIZE;
        double relativeY = (mouseY - leftPanelAbsY) / panelHeight;
        int maxScroll = Math.max(0, targetEntries.size() - LEFT_PANEL_ROWS);
        leftScrollOffset = (int) Math.round(relativeY * maxScroll);
        leftScrollOffset = Math.max(0, Math.min(leftScrollOffset, maxScroll));
    }
    
    private void updateRightScrollFromMouse(double mouseY) {
        int rightPanelAbsY = field_2800 + RIGHT_PANEL_Y;
        int panelHeight = RIGHT_PANEL_ROWS * SLOT_SIZE;
        double relativeY = (mouseY - rightPanelAbsY) / panelHeight;
        int maxScroll = Math.max(0, filteredBrowserEntries.size() - RIGHT_PANEL_ROWS);
        rightScrollOffset = (int) Math.round(relativeY * maxScroll);
        rightScrollOffset = Math.max(0, Math.min(rightScrollOffset, maxScroll));
    }
    
    /**
     * The wheel delta is cast to int, so a 1.0 notch moves one row; a positive delta lowers the
     * offset. Each panel scrolls only while the pointer is over it.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        // Left panel scroll (scrolling up decreases offset)
        int leftPanelAbsX = field_2776 + LEFT_PANEL_X;
        int leftPanelAbsY = field_2800 + LEFT_PANEL_Y;
        if (mouseX >= leftPanelAbsX && mouseX < leftPanelAbsX + LEFT_PANEL_WIDTH &&
            mouseY >= leftPanelAbsY && mouseY < leftPanelAbsY + LEFT_PANEL_ROWS * SLOT_SIZE) {
            leftScrollOffset = Math.max(0, Math.min(leftScrollOffset - (int) delta, Math.max(0, targetEntries.size() - LEFT_PANEL_ROWS)));
            return true;
        }
        
        // Right panel scroll
        int rightPanelAbsX = field_2776 + RIGHT_PANEL_X;
        int rightPanelAbsY = field_2800 + RIGHT_PANEL_Y;
        if (mouseX >= rightPanelAbsX && mouseX < rightPanelAbsX + RIGHT_PANEL_WIDTH &&
            mouseY >= rightPanelAbsY && mouseY < rightPanelAbsY + RIGHT_PANEL_ROWS * SLOT_SIZE) {
            rightScrollOffset = Math.max(0, Math.min(rightScrollOffset - (int) delta, Math.max(0, filteredBrowserEntries.size() - RIGHT_PANEL_ROWS)));
            return true;
        }
        
        return super.method_25401(mouseX, mouseY, delta);
    }
    
    /**
     * Returns the list index under the pointer, or -1 outside the panel. The index can run past
     * the list size for empty rows, so callers check it. At 40 px down with offset 5, row 2 gives
     * index 7.
     */
    private int getLeftPanelSlotAt(double mouseX, double mouseY) {
        int leftPanelAbsX = field_2776 + LEFT_PANEL_X;
        int leftPanelAbsY = field_2800 + LEFT_PANEL_Y;
        // While the list overflows, the scrollbar strip is excluded, so clicking it never also
        // removes an entry.
        int effectiveWidth = targetEntries.size() > LEFT_PANEL_ROWS ? LEFT_PANEL_WIDTH - SCROLLBAR_WIDTH : LEFT_PANEL_WIDTH;
        if (mouseX < leftPanelAbsX || mouseX >= leftPanelAbsX + effectiveWidth ||
            mouseY < leftPanelAbsY || mouseY >= leftPanelAbsY + LEFT_PANEL_ROWS * SLOT_SIZE) {
            return -1;
        }
        int row = (int) ((mouseY - leftPanelAbsY) / SLOT_SIZE);
        return row + leftScrollOffset;
    }
    
    private int getRightPanelSlotAt(double mouseX, double mouseY) {
        int rightPanelAbsX = field_2776 + RIGHT_PANEL_X;
        int rightPanelAbsY = field_2800 + RIGHT_PANEL_Y;
        int effectiveWidth = filteredBrowserEntries.size() > RIGHT_PANEL_ROWS ? RIGHT_PANEL_WIDTH - SCROLLBAR_WIDTH : RIGHT_PANEL_WIDTH;
        if (mouseX < rightPanelAbsX || mouseX >= rightPanelAbsX + effectiveWidth ||
            mouseY < rightPanelAbsY || mouseY >= rightPanelAbsY + RIGHT_PANEL_ROWS * SLOT_SIZE) {
            return -1;
        }
        int row = (int) ((mouseY - rightPanelAbsY) / SLOT_SIZE);
        return row + rightScrollOffset;
    }
    
    private void sendFilterUpdate() {
        // The whole mode and list are sent on each edit rather than a single change.
        FTechEquipmentNetworking.sendAttackTargetFilter(currentMode, targetEntries);
    }
    
    /**
     * isSpecial is fixed when the entry is built and drives the sort and the separator count.
     */
    private record BrowserEntry(String id, String displayName, boolean isSpecial) {}
}
