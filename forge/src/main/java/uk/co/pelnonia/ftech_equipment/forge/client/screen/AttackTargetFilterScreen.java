/*
 * Builds a client-side editor for a backpack's attack target filter: a list of entity ids and
 * "special:" entries, plus a blacklist/whitelist mode. The setup method m_7856_ copies the mode
 * and list from the backpack on the player, or uses defaults when there is none. It then builds a
 * sorted browser of registry entity types and special entries, and creates the widgets. The left
 * panel shows the working list, and clicking an entry removes it. The right panel shows the
 * browser narrowed by the search box, and clicking an entry adds it. Each edit sends the current
 * mode and the whole list through sendFilterUpdate, while the scroll offsets link rendering,
 * hit-testing, wheel scrolling and scrollbar dragging.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.AttackTargetFilterMenu;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Screen for configuring the attack target filter.
 * Allows the player to view current targets, browse available entities,
 * and toggle between blacklist and whitelist modes.
 */
@OnlyIn(Dist.CLIENT)
public class AttackTargetFilterScreen extends AbstractContainerScreen<AttackTargetFilterMenu> {

    // Layout constants
    private static final int SLOT_SIZE = 18;
    /**
     * Left panel offsets are relative to f_97735_/f_97736_, and its 7 rows of SLOT_SIZE make it
     * 126 pixels tall.
     */
    private static final int LEFT_PANEL_X = 10;
    private static final int LEFT_PANEL_Y = 40;
    private static final int LEFT_PANEL_WIDTH = 130;
    private static final int LEFT_PANEL_ROWS = 7;
    /**
     * The search box sits 16 pixels above this (y 40) and the "Available:" label 26 pixels above
     * (y 30), which puts the label on the same row as the left label at 40 - 10. Six rows of 18
     * make the panel 108 pixels tall.
     */
    private static final int RIGHT_PANEL_X = 155;
    private static final int RIGHT_PANEL_Y = 56;  // More space for search box
    private static final int RIGHT_PANEL_WIDTH = 150;
    private static final int RIGHT_PANEL_ROWS = 6;
    /**
     * This is the width of the strip used for scrollbar hit-testing and trimmed from the clickable
     * slot width. The drawn thumb is only 3 pixels wide, at the panel's right edge.
     */
    private static final int SCROLLBAR_WIDTH = 6;

    // State
    private BackpackAttackTargetFilterComponent.FilterMode currentMode;
    /**
     * This is the working list the screen edits in place, in the order entries were added. Browser
     * clicks skip ids already present, so they never add a duplicate.
     */
    private List<String> targetEntries;

    // Widgets
    private Button modeButton;
    private Button clearAllButton;
    private Button doneButton;
    private EditBox searchBox;

    // Scrolling
    private int leftScrollOffset = 0;
    /**
     * This is the index in filteredBrowserEntries shown in the top right row. It goes back to 0
     * whenever the search text changes.
     */
    private int rightScrollOffset = 0;
    /**
     * Set on a left-button press over a scrollbar and cleared on any release, so that drags keep
     * moving the thumb even when the cursor leaves the strip.
     */
    private boolean draggingLeftScrollbar = false;
    private boolean draggingRightScrollbar = false;

    // Browser entries - all available entities including special ones
    private List<BrowserEntry> allBrowserEntries;
    /**
     * This always holds entries of allBrowserEntries in the same sorted order. It is replaced,
     * never modified, so specials stay at the front after filtering.
     */
    private List<BrowserEntry> filteredBrowserEntries;

    // Special entries that appear at the top of the browser
    private static final List<String> SPECIAL_ENTRIES = List.of(
            "special:all_hostiles",
            "special:player_attacks",
            "special:attacked_by"
    );

    /**
     * Built with the menu, the player inventory and a title, though m_280003_ below is empty and
     * the title is drawn as fixed text in m_7286_ instead.
     */
    public AttackTargetFilterScreen(AttackTargetFilterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // 320 wide fits both panels: the right panel ends at 155 + 150 = 305.
        this.f_97726_ = 320;  // Wide enough for both panels
        this.f_97727_ = 256;  // Tall enough to fit character inventory
    }

    /**
     * The order matters: the list and browser data must exist before the widgets, and rendering
     * and input read targetEntries and filteredBrowserEntries unguarded, so those fields only
     * exist once this has run.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Load data from client-cached backpack
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(this.f_96541_.f_91074_);
        // With no backpack, the screen starts in blacklist mode with an empty list. Edits are
        // still sent to the server the same way.
        if (backpack != null) {
            BackpackAttackTargetFilterComponent filter = BackpackItem.getAttackTargetFilter(backpack);
            this.currentMode = filter.mode();
            // Copied into a new ArrayList so that remove, add and clear act on the screen's own
            // list.
            this.targetEntries = new ArrayList<>(filter.targetEntries());
        } else {
            this.currentMode = BackpackAttackTargetFilterComponent.FilterMode.BLACKLIST;
            this.targetEntries = new ArrayList<>();
        }

        // Build browser entries
        buildBrowserEntries();

        // Create mode toggle button
        this.modeButton = Button.m_253074_(
                getModeText(),
                btn -> toggleMode()
        ).m_252987_(this.f_97735_ + this.f_97726_ - 110, this.f_97736_ + 7, 100, 16).m_253136_();

        // Create search box just above the right panel
        this.searchBox = new EditBox(this.f_96547_, 
                this.f_97735_ + RIGHT_PANEL_X, 
                this.f_97736_ + RIGHT_PANEL_Y - 16, 
                RIGHT_PANEL_WIDTH - 4, 
                14, 
                Component.m_237113_("Search"));
        // The hint text shows only while the box is empty.
        this.searchBox.m_257771_(Component.m_237113_("Search..."));
        // Each change to the text re-runs onSearchChanged, so the browser list and its scroll
        // follow every keystroke.
        this.searchBox.m_94151_(this::onSearchChanged);

        // Clear All button
        this.clearAllButton = Button.m_253074_(
                Component.m_237113_("Clear All"),
                btn -> clearAll()
        ).m_252987_(this.f_97735_ + LEFT_PANEL_X, this.f_97736_ + this.f_97727_ - 28, 60, 18).m_253136_();

        // Done button
        this.doneButton = Button.m_253074_(
                Component.m_237113_("Done"),
                btn -> this.m_7379_()
        ).m_252987_(this.f_97735_ + this.f_97726_ - 70, this.f_97736_ + this.f_97727_ - 28, 60, 18).m_253136_();

        // Registering all four widgets lets them render and receive input through the superclass.
        // Each button's position is fixed from f_97735_/f_97736_ at setup.
        this.m_142416_(this.modeButton);
        this.m_142416_(this.searchBox);
        this.m_142416_(this.clearAllButton);
        this.m_142416_(this.doneButton);
    }

    /**
     * Fills allBrowserEntries with the three special entries and every registry entity type
     * outside MobCategory.MISC, sorts them, and resets the filtered view to the full list.
     */
    private void buildBrowserEntries() {
        this.allBrowserEntries = new ArrayList<>();

        // Add special entries first
        for (String special : SPECIAL_ENTRIES) {
            // Special entries take their labels from getSpecialEntryDisplayName, and their id is
            // the "special:" string itself.
            allBrowserEntries.add(new BrowserEntry(
                    special,
                    BackpackAttackTargetFilterComponent.getSpecialEntryDisplayName(special),
                    true
            ));
        }

        // Add all non-misc entity types from the registry
        for (EntityType<?> entityType : BuiltInRegistries.f_256780_) {
            MobCategory category = entityType.m_20674_();
            // Types in the MISC category never appear in the browser. They can still be in
            // targetEntries if they were already stored on the backpack.
            if (category == MobCategory.MISC) {
                continue;
            }
            // The id is the registry key in namespace:path form, for example "minecraft:zombie",
            // which is the string stored in targetEntries.
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entityType);
            String displayName = entityType.m_20676_().getString();
            allBrowserEntries.add(new BrowserEntry(id.toString(), displayName, false));
        }

        // Sort: special entries first, then alphabetically by display name
        allBrowserEntries.sort((a, b) -> {
            // Specials come before all entity types. Within each group, entries are ordered
            // case-insensitively by display name, so the specials follow their labels rather than
            // the order of SPECIAL_ENTRIES.
            if (a.isSpecial && !b.isSpecial) return -1;
            if (!a.isSpecial && b.isSpecial) return 1;
            return a.displayName.compareToIgnoreCase(b.displayName);
        });

        // Initialize filtered list with all entries
        this.filteredBrowserEntries = new ArrayList<>(allBrowserEntries);
    }

    /**
     * Rebuilds filteredBrowserEntries from the full sorted list. A null or empty search restores
     * every entry.
     */
    private void onSearchChanged(String search) {
        // Without this, an offset taken from a longer list could point past the end of the shorter
        // filtered one.
        this.rightScrollOffset = 0;  // Reset scroll when search changes
        
        if (search == null || search.isEmpty()) {
            this.filteredBrowserEntries = new ArrayList<>(allBrowserEntries);
        } else {
            // The match is a case-insensitive substring test on either the label or the id. For
            // example, "zomb" matches "Zombie" by label and "minecraft:zombie_villager" by id.
            String lowerSearch = search.toLowerCase();
            this.filteredBrowserEntries = allBrowserEntries.stream()
                    .filter(entry -> entry.displayName.toLowerCase().contains(lowerSearch) 
                                  || entry.id.toLowerCase().contains(lowerSearch))
                    .collect(Collectors.toList());
        }
    }

    /**
     * Gives the button label for the current mode. Any mode other than WHITELIST is labelled as
     * blacklist.
     */
    private Component getModeText() {
        return this.currentMode == BackpackAttackTargetFilterComponent.FilterMode.WHITELIST
                ? Component.m_237113_("Mode: Whitelist")
                : Component.m_237113_("Mode: Blacklist");
    }

    /**
     * Flips between the two modes, relabels the button to match, and sends the change right away.
     */
    private void toggleMode() {
        this.currentMode = this.currentMode == BackpackAttackTargetFilterComponent.FilterMode.WHITELIST
                ? BackpackAttackTargetFilterComponent.FilterMode.BLACKLIST
                : BackpackAttackTargetFilterComponent.FilterMode.WHITELIST;
        this.modeButton.m_93666_(getModeText());
        sendFilterUpdate();
    }

    /**
     * The left offset goes back to 0 because an empty list has nothing to scroll. The browser view
     * is left unchanged.
     */
    private void clearAll() {
        this.targetEntries.clear();
        this.leftScrollOffset = 0;
        sendFilterUpdate();
    }

    // --- Input Handling ---

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Ctrl+F to focus search
        if (this.searchBox != null && m_96637_() && keyCode == 70) { // 70 = F key
            // Ctrl+F works whether or not the box already has focus, and it returns before the box
            // or the superclass sees the key.
            this.searchBox.m_93692_(true);
            this.m_7522_(this.searchBox);
            return true;
        }

        // While the box is focused or is the screen's focused element, the keys below are routed
        // to it before the superclass.
        if (isSearchBoxActive()) {
            // Key code 256 drops focus from the box and clears the screen's focused element, and
            // the key is consumed so it never reaches super.
            if (keyCode == 256) {
                this.searchBox.m_93692_(false);
                this.m_7522_(null);
                return true;
            }

            // The inventory and backpack keys are swallowed while typing and focus stays on the
            // box, so typing that letter does not close the screen; the character itself arrives
            // separately through m_5534_.
            if (isInventoryCloseKey(keyCode, scanCode)) {
                this.searchBox.m_93692_(true);
                this.m_7522_(this.searchBox);
                return true;
            }

            // All other keys (arrows, backspace and so on) go to the box first, and only keys it
            // ignores fall through to super.
            if (this.searchBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }
        }

        // Super runs before the close check so that its own handling takes precedence.
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;

        // The backpack key closes this screen as well as the game's own key, but only when nothing
        // above has consumed the event.
        if (isInventoryCloseKey(keyCode, scanCode)) {
            this.m_7379_();
            return true;
        }

        // Returning true even for unhandled keys means this screen consumes every key press.
        return true;
    }

    /**
     * While the search box is active, every typed character is given to it after its focus is set
     * again. Otherwise the character goes to super.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (isSearchBoxActive()) {
            this.searchBox.m_93692_(true);
            this.m_7522_(this.searchBox);
            return this.searchBox.m_5534_(codePoint, modifiers);
        }

        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Key releases of the inventory or backpack keys are consumed while typing, matching how their
     * presses are handled in m_7933_.
     */
    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        if (isSearchBoxActive() && isInventoryCloseKey(keyCode, scanCode)) {
            this.searchBox.m_93692_(true);
            this.m_7522_(this.searchBox);
            return true;
        }

        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    /**
     * Counts the box as active if it reports m_93696_ or is the element returned by m_7222_. It is
     * false while searchBox is still null.
     */
    private boolean isSearchBoxActive() {
        return this.searchBox != null && (this.searchBox.m_93696_() || this.m_7222_() == this.searchBox);
    }

    /**
     * True when the key matches either the mapping at f_96541_.f_91066_.f_92092_ or the mod's
     * backpack inventory binding.
     */
    private boolean isInventoryCloseKey(int keyCode, int scanCode) {
        // A plain assert only runs when assertions are enabled, so otherwise a null f_96541_ fails
        // on the next line.
        assert this.f_96541_ != null;
        return this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)
                || FTechEquipmentKeybindings.BACKPACK_INVENTORY_KEYBINDING.m_90832_(keyCode, scanCode);
    }

    /**
     * Draws everything except widgets and tooltips, in this order: frame, texts, left panel, right
     * panel, then the inventory slot grid. Later draws cover earlier ones.
     */
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float delta, int mouseX, int mouseY) {
        // Draw background
        FTechClientUtils.drawGenericGuiBackground(guiGraphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);

        // Title and mode description
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Attack Target Filter"),
                this.f_97735_ + LEFT_PANEL_X, this.f_97736_ + 6, 0x404040, false);

        // Any mode other than WHITELIST gets the blacklist wording, in line with getModeText.
        String modeDesc = this.currentMode == BackpackAttackTargetFilterComponent.FilterMode.WHITELIST
                ? "Only attack listed entities"
                : "Attack everything except listed";
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(modeDesc),
                this.f_97735_ + LEFT_PANEL_X, this.f_97736_ + 16, 0x404040, false);

        // Left panel label
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Current Targets:"),
                this.f_97735_ + LEFT_PANEL_X, this.f_97736_ + LEFT_PANEL_Y - 10, 0x404040, false);

        // Left panel - current targets
        int leftPanelAbsX = this.f_97735_ + LEFT_PANEL_X;
        // Screen coordinates of the left panel's top-left corner. The hit tests in the mouse
        // handlers compute the same values again.
        int leftPanelAbsY = this.f_97736_ + LEFT_PANEL_Y;

        // Draw left panel background
        int panelHeight = LEFT_PANEL_ROWS * SLOT_SIZE;
        // The dark frame is 2 pixels bigger on each side, so it measures 134 by 130 around the 130
        // by 126 panel.
        guiGraphics.m_280509_(leftPanelAbsX - 2, leftPanelAbsY - 2,
                leftPanelAbsX + LEFT_PANEL_WIDTH + 2, leftPanelAbsY + panelHeight + 2,
                0xFF333333);

        int leftSlotWidth = LEFT_PANEL_WIDTH;
        // All seven rows are drawn even when the list is shorter, and rows with no entry show an
        // empty slot.
        for (int i = 0; i < LEFT_PANEL_ROWS; i++) {
            // For example, with leftScrollOffset 3 the top row shows entry 3 and the last row
            // shows entry 9.
            int index = i + leftScrollOffset;
            int slotY = leftPanelAbsY + i * SLOT_SIZE;

            // Draw slot background
            guiGraphics.m_280509_(leftPanelAbsX, slotY,
                    leftPanelAbsX + leftSlotWidth, slotY + SLOT_SIZE - 1,
                    0xFF555555);

            // Rows past the end of the list are left blank.
            if (index < this.targetEntries.size()) {
                String entry = this.targetEntries.get(index);
                renderEntry(guiGraphics, leftPanelAbsX + 2, slotY + 1, leftSlotWidth - 4, entry, mouseX, mouseY);
            }

            // Hover highlight
            if (mouseX >= leftPanelAbsX && mouseX < leftPanelAbsX + leftSlotWidth &&
                    mouseY >= slotY && mouseY < slotY + SLOT_SIZE - 1) {
                // The translucent overlay is drawn after the entry so it tints the icon and text.
                // It also shows over empty and scrollbar rows.
                guiGraphics.m_280509_(leftPanelAbsX, slotY,
                        leftPanelAbsX + leftSlotWidth, slotY + SLOT_SIZE - 1,
                        0x40FFFFFF);
            }
        }

        // Draw left scrollbar if needed
        if (this.targetEntries.size() > LEFT_PANEL_ROWS) {
            // The thumb height grows with the fraction of the list that is visible, with a minimum
            // of 10. For 14 entries it is 126 × 7 / 14 = 63, and for 100 entries 8 is raised to
            // 10.
            int scrollBarHeight = Math.max(10, panelHeight * LEFT_PANEL_ROWS / this.targetEntries.size());
            // The thumb moves in proportion to the offset over the track that is left. For 14
            // entries at the largest offset of 7, it moves down 7 × (126 − 63) / 7 = 63, so its
            // bottom meets the panel's bottom.
            int scrollBarY = leftPanelAbsY + (leftScrollOffset * (panelHeight - scrollBarHeight) / Math.max(1, this.targetEntries.size() - LEFT_PANEL_ROWS));
            guiGraphics.m_280509_(leftPanelAbsX + leftSlotWidth - 3, scrollBarY,
                    leftPanelAbsX + leftSlotWidth, scrollBarY + scrollBarHeight,
                    0xFFAAAAAA);
        }

        // Right panel label - on same row as the left panel label
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Available:"),
                this.f_97735_ + RIGHT_PANEL_X, this.f_97736_ + RIGHT_PANEL_Y - 26, 0x404040, false);

        // Right panel - browser
        int rightPanelAbsX = this.f_97735_ + RIGHT_PANEL_X;
        // The right panel starts 56 pixels down, below the search box that m_7856_ placed 16
        // pixels above it.
        int rightPanelAbsY = this.f_97736_ + RIGHT_PANEL_Y;

        // Draw right panel background
        int rightPanelHeight = RIGHT_PANEL_ROWS * SLOT_SIZE;
        // The frame measures 154 by 112 around the 150 by 108 browser area.
        guiGraphics.m_280509_(rightPanelAbsX - 2, rightPanelAbsY - 2,
                rightPanelAbsX + RIGHT_PANEL_WIDTH + 2, rightPanelAbsY + rightPanelHeight + 2,
                0xFF333333);

        int rightSlotWidth = RIGHT_PANEL_WIDTH;
        
        // Find separator index for special/normal entries
        int specialCount = 0;
        // The specials sit at the front of the filtered list, so their count is also the index
        // where entity types begin.
        for (BrowserEntry entry : this.filteredBrowserEntries) {
            if (entry.isSpecial) specialCount++;
        }
        
        for (int i = 0; i < RIGHT_PANEL_ROWS; i++) {
            int index = i + rightScrollOffset;
            int slotY = rightPanelAbsY + i * SLOT_SIZE;

            // Draw slot background
            guiGraphics.m_280509_(rightPanelAbsX, slotY,
                    rightPanelAbsX + rightSlotWidth, slotY + SLOT_SIZE - 1,
                    0xFF555555);

            // Rows past the end of the filtered list stay blank, for example when a search matches
            // only a few entries.
            if (index < this.filteredBrowserEntries.size()) {
                BrowserEntry entry = this.filteredBrowserEntries.get(index);
                
                // Draw separator line after special entries
                if (index == specialCount - 1 && specialCount > 0 && index < this.filteredBrowserEntries.size() - 1) {
                    // The divider is a line under the last special row, drawn only when at least
                    // one entity type follows. Unfiltered, that is index 2, and a search that
                    // matches only specials draws no line.
                    guiGraphics.m_280509_(rightPanelAbsX, slotY + SLOT_SIZE - 2,
                            rightPanelAbsX + rightSlotWidth, slotY + SLOT_SIZE - 1,
                            0xFF888888);
                }
                
                // Passes the id rather than the stored label, so renderEntry looks up the name and
                // icon again on every frame.
                renderEntry(guiGraphics, rightPanelAbsX + 2, slotY + 1, rightSlotWidth - 4, entry.id, mouseX, mouseY);
            }

            // Hover highlight
            if (mouseX >= rightPanelAbsX && mouseX < rightPanelAbsX + rightSlotWidth &&
                    mouseY >= slotY && mouseY < slotY + SLOT_SIZE - 1) {
                guiGraphics.m_280509_(rightPanelAbsX, slotY,
                        rightPanelAbsX + rightSlotWidth, slotY + SLOT_SIZE - 1,
                        0x40FFFFFF);
            }
        }

        // Draw right scrollbar if needed
        if (this.filteredBrowserEntries.size() > RIGHT_PANEL_ROWS) {
            // This uses the same thumb formula as the left panel, with 108 pixels and 6 visible
            // rows. For the full registry list the thumb is usually held at the 10 pixel minimum.
            int scrollBarHeight = Math.max(10, rightPanelHeight * RIGHT_PANEL_ROWS / this.filteredBrowserEntries.size());
            int scrollBarY = rightPanelAbsY + (rightScrollOffset * (rightPanelHeight - scrollBarHeight) / Math.max(1, this.filteredBrowserEntries.size() - RIGHT_PANEL_ROWS));
            guiGraphics.m_280509_(rightPanelAbsX + rightSlotWidth - 3, scrollBarY,
                    rightPanelAbsX + rightSlotWidth, scrollBarY + scrollBarHeight,
                    0xFFAAAAAA);
        }

        // Draw standard character inventory slots using GUI_SLOT_TEXTURE
        // The slots are horizontally centered, at y=173 and y=231
        int invX = this.f_97735_ + (this.f_97726_ - 162) / 2;  // Center: (320 - 162) / 2 = 79
        // The three main rows start 173 pixels down, and the hotbar starts at 231, which is 4
        // pixels below the 173 + 3 × 18 = 227 where the main rows end.
        int invY = this.f_97736_ + 173;

        // Main inventory (3 rows x 9 columns)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Each 18 pixel texture is drawn 1 pixel up and left of its cell origin, at invX +
                // col × 18 and invY + row × 18.
                int x = invX + col * SLOT_SIZE - 1;
                int y = invY + row * SLOT_SIZE - 1;
                guiGraphics.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE, x, y, 0, 0, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
            }
        }

        // Hotbar (1 row x 9 columns)
        int hotbarY = this.f_97736_ + 231;
        // These are the same nine columns as the main rows, drawn with the same 1 pixel shift.
        for (int col = 0; col < 9; col++) {
            int x = invX + col * SLOT_SIZE - 1;
            int y = hotbarY - 1;
            guiGraphics.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE, x, y, 0, 0, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE, SLOT_SIZE);
        }
    }

    /**
     * Draws one row: a star-prefixed gold label for special ids, or a spawn egg icon and the
     * entity name for registry ids. The label is cut to fit the width that is left.
     */
    private void renderEntry(GuiGraphics guiGraphics, int x, int y, int width, String entryId, int mouseX, int mouseY) {
        boolean isSpecial = BackpackAttackTargetFilterComponent.isSpecialEntry(entryId);
        // Starts empty, and the icon is only drawn if m_41619_ reports it non-empty, so specials
        // and entities without an egg get text only.
        ItemStack iconStack = ItemStack.f_41583_;
        String displayName;

        if (isSpecial) {
            // Special ids take their labels from the filter component itself and never get an
            // icon.
            displayName = BackpackAttackTargetFilterComponent.getSpecialEntryDisplayName(entryId);
            // Prefix special entries with a star
            displayName = "\u2605 " + displayName;
        } else {
            // Try to get entity type and find spawn egg
            try {
                // A bad id string or an unregistered id throws here, or at orElseThrow. The catch
                // then shows the raw id, so unknown ids stored on the backpack still show up.
                ResourceLocation loc = new ResourceLocation(entryId);
                EntityType<?> entityType = BuiltInRegistries.f_256780_.m_6612_(loc).orElseThrow();
                displayName = entityType.m_20676_().getString();

                // Try to find spawn egg for the icon
                SpawnEggItem spawnEgg = SpawnEggItem.m_43213_(entityType);
                // Entity types without a spawn egg keep the empty stack and take up the full text
                // width.
                if (spawnEgg != null) {
                    iconStack = new ItemStack(spawnEgg);
                }
            } catch (Exception e) {
                displayName = entryId;
            }
        }

        // Draw icon if available
        if (!iconStack.m_41619_()) {
            // An icon shifts the text right by one slot width and reduces the space for the name
            // by the same amount. For example, 146 becomes 128 in the left panel.
            guiGraphics.m_280480_(iconStack, x, y);
            x += 18;
            width -= 18;
        }

        // Draw display name (truncate if needed)
        String truncatedName = this.f_96547_.m_92834_(displayName, width);
        int color = isSpecial ? 0xFFFFAA00 : 0xFFFFFFFF;  // Golden for special
        // The label is drawn 4 pixels below the row's top, beside the icon, with no shadow.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(truncatedName), x, y + 4, color, false);
    }

    /**
     * The steps run in order: background, then super (which calls m_7286_ and draws the widgets),
     * then the standard tooltip from m_280072_, then the panel tooltips, so the tooltips are drawn
     * on top of everything.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        this.m_280072_(guiGraphics, mouseX, mouseY);

        // Render tooltip for left panel
        int leftSlot = getLeftPanelSlotAt(mouseX, mouseY);
        // The slot helpers return list indices that may be past the end, so the size check stops
        // tooltips showing over empty rows.
        if (leftSlot >= 0 && leftSlot < this.targetEntries.size()) {
            String entry = this.targetEntries.get(leftSlot);
            renderEntryTooltip(guiGraphics, entry, mouseX, mouseY);
        }

        // Render tooltip for right panel (use filtered entries)
        int rightSlot = getRightPanelSlotAt(mouseX, mouseY);
        // Uses the filtered list, the same list the rows were drawn from, so the tooltip matches
        // what is under the cursor.
        if (rightSlot >= 0 && rightSlot < this.filteredBrowserEntries.size()) {
            String entry = this.filteredBrowserEntries.get(rightSlot).id;
            renderEntryTooltip(guiGraphics, entry, mouseX, mouseY);
        }
    }

    /**
     * Builds a tooltip of two lines at most: the label plus a grey description for the three known
     * specials, or the entity name plus its grey id. The raw id is shown alone if the lookup
     * fails.
     */
    private void renderEntryTooltip(GuiGraphics guiGraphics, String entryId, int mouseX, int mouseY) {
        List<Component> tooltip = new ArrayList<>();

        if (BackpackAttackTargetFilterComponent.isSpecialEntry(entryId)) {
            tooltip.add(Component.m_237113_(BackpackAttackTargetFilterComponent.getSpecialEntryDisplayName(entryId)));
            // The descriptions are fixed text matched against the three ids in SPECIAL_ENTRIES.
            switch (entryId) {
                case "special:all_hostiles" -> {
                    tooltip.add(Component.m_237113_("Enemy entities + angry Zombified Piglin")
                            .m_130938_(s -> s.m_178520_(0xAAAAAA)));
                }
                case "special:player_attacks" -> {
                    tooltip.add(Component.m_237113_("The last entity you attacked")
                            .m_130938_(s -> s.m_178520_(0xAAAAAA)));
                }
                case "special:attacked_by" -> {
                    tooltip.add(Component.m_237113_("The last entity that attacked you")
                            .m_130938_(s -> s.m_178520_(0xAAAAAA)));
                }
                // Any other special id gets only its name line.
                default -> {
                }
            }
        } else {
            // Unlike renderEntry, this adds the entity's name component directly rather than its
            // string.
            try {
                ResourceLocation loc = new ResourceLocation(entryId);
                EntityType<?> entityType = BuiltInRegistries.f_256780_.m_6612_(loc).orElseThrow();
                tooltip.add(entityType.m_20676_());
                tooltip.add(Component.m_237113_(entryId).m_130938_(s -> s.m_178520_(0x888888)));
            } catch (Exception e) {
                tooltip.add(Component.m_237113_(entryId));
            }
        }

        guiGraphics.m_280677_(this.f_96547_, tooltip, Optional.empty(), mouseX, mouseY);
    }

    /**
     * Left empty so that nothing is drawn at the default label positions. The title and mode text
     * are drawn in m_7286_.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Override to prevent default title rendering
    }

    // --- Mouse Handling ---

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 edits the panels, and other buttons go straight to super.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }

        // Check scrollbar clicks
        if (isOverLeftScrollbar(mouseX, mouseY)) {
            // Checking the scrollbar first matters because its 6 pixel strip is not part of the
            // clickable slot area while the list scrolls.
            this.draggingLeftScrollbar = true;
            updateLeftScrollFromMouse(mouseY);
            return true;
        }

        if (isOverRightScrollbar(mouseX, mouseY)) {
            this.draggingRightScrollbar = true;
            updateRightScrollFromMouse(mouseY);
            return true;
        }

        // Handle panel clicks
        int leftSlot = getLeftPanelSlotAt(mouseX, mouseY);
        // Clicking an existing target removes it at once and sends the update.
        if (leftSlot >= 0 && leftSlot < this.targetEntries.size()) {
            // Remove from target list
            this.targetEntries.remove(leftSlot);
            // Clamps the offset to the new largest value. For example, with 10 entries at offset
            // 3, a removal leaves 9 entries with a largest offset of 2, so the offset becomes 2
            // and no blank rows show at the bottom.
            this.leftScrollOffset = Math.max(0, Math.min(this.leftScrollOffset, this.targetEntries.size() - LEFT_PANEL_ROWS));
            sendFilterUpdate();
            return true;
        }

        int rightSlot = getRightPanelSlotAt(mouseX, mouseY);
        // The index comes from the filtered list, so it is correct whatever the search text is.
        if (rightSlot >= 0 && rightSlot < this.filteredBrowserEntries.size()) {
            // Add to target list
            String entry = this.filteredBrowserEntries.get(rightSlot).id;
            // Clicking an id that is already listed does nothing and sends nothing, but the click
            // is still consumed.
            if (!this.targetEntries.contains(entry)) {
                this.targetEntries.add(entry);
                sendFilterUpdate();
            }
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Releasing any button ends both drags before super runs.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        this.draggingLeftScrollbar = false;
        this.draggingRightScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * While a drag is active, every move updates the offset from the cursor height alone, and
     * super never sees the event.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.draggingLeftScrollbar) {
            updateLeftScrollFromMouse(mouseY);
            return true;
        }
        if (this.draggingRightScrollbar) {
            updateRightScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * True only when the list is longer than the visible rows and the cursor is in the 6 pixel
     * strip at the panel's right edge, across the panel's full height.
     */
    private boolean isOverLeftScrollbar(double mouseX, double mouseY) {
        if (this.targetEntries.size() <= LEFT_PANEL_ROWS) return false;
        int leftPanelAbsX = this.f_97735_ + LEFT_PANEL_X;
        int leftPanelAbsY = this.f_97736_ + LEFT_PANEL_Y;
        int scrollbarX = leftPanelAbsX + LEFT_PANEL_WIDTH - SCROLLBAR_WIDTH;
        return mouseX >= scrollbarX && mouseX < leftPanelAbsX + LEFT_PANEL_WIDTH &&
                mouseY >= leftPanelAbsY && mouseY < leftPanelAbsY + LEFT_PANEL_ROWS * SLOT_SIZE;
    }

    private boolean isOverRightScrollbar(double mouseX, double mouseY) {
        if (this.filteredBrowserEntries.size() <= RIGHT_PANEL_ROWS) return false;
        int rightPanelAbsX = this.f_97735_ + RIGHT_PANEL_X;
        int rightPanelAbsY = this.f_97736_ + RIGHT_PANEL_Y;
        int scrollbarX = rightPanelAbsX + RIGHT_PANEL_WIDTH - SCROLLBAR_WIDTH;
        return mouseX >= scrollbarX && mouseX < rightPanelAbsX + RIGHT_PANEL_WIDTH &&
                mouseY >= rightPanelAbsY && mouseY < rightPanelAbsY + RIGHT_PANEL_ROWS * SLOT_SIZE;
    }

    /**
     * Maps the cursor height across the panel directly to an offset, not to the thumb position.
     * For example, with 17 entries (largest offset 10), a cursor 63 pixels into the 126 pixel
     * panel gives round(0.5 × 10) = 5.
     */
    private void updateLeftScrollFromMouse(double mouseY) {
        int leftPanelAbsY = this.f_97736_ + LEFT_PANEL_Y;
        int panelHeight = LEFT_PANEL_ROWS * SLOT_SIZE;
        double relativeY = (mouseY - leftPanelAbsY) / panelHeight;
        int maxScroll = Math.max(0, this.targetEntries.size() - LEFT_PANEL_ROWS);
        this.leftScrollOffset = (int) Math.round(relativeY * maxScroll);
        // Positions above or below the panel during a drag give fractions outside 0 to 1, and this
        // clamps them to the first or last offset.
        this.leftScrollOffset = Math.max(0, Math.min(this.leftScrollOffset, maxScroll));
    }

    /**
     * This works like updateLeftScrollFromMouse, using the 108 pixel height and the filtered
     * list's largest offset.
     */
    private void updateRightScrollFromMouse(double mouseY) {
        int rightPanelAbsY = this.f_97736_ + RIGHT_PANEL_Y;
        int panelHeight = RIGHT_PANEL_ROWS * SLOT_SIZE;
        double relativeY = (mouseY - rightPanelAbsY) / panelHeight;
        int maxScroll = Math.max(0, this.filteredBrowserEntries.size() - RIGHT_PANEL_ROWS);
        this.rightScrollOffset = (int) Math.round(relativeY * maxScroll);
        this.rightScrollOffset = Math.max(0, Math.min(this.rightScrollOffset, maxScroll));
    }

    /**
     * Scrolls whichever panel is under the cursor, one row per whole unit of delta. A positive
     * delta scrolls toward the top.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int leftPanelAbsX = this.f_97735_ + LEFT_PANEL_X;
        int leftPanelAbsY = this.f_97736_ + LEFT_PANEL_Y;

        // Scroll left panel
        if (mouseX >= leftPanelAbsX && mouseX < leftPanelAbsX + LEFT_PANEL_WIDTH &&
                mouseY >= leftPanelAbsY && mouseY < leftPanelAbsY + LEFT_PANEL_ROWS * SLOT_SIZE) {
            // The (int) cast truncates, so a delta between −1 and 1 moves nothing, and the result
            // is kept between 0 and the list length minus the row count.
            this.leftScrollOffset = Math.max(0, Math.min(
                    this.leftScrollOffset - (int) delta,
                    Math.max(0, this.targetEntries.size() - LEFT_PANEL_ROWS)));
            return true;
        }

        // Scroll right panel
        int rightPanelAbsX = this.f_97735_ + RIGHT_PANEL_X;
        int rightPanelAbsY = this.f_97736_ + RIGHT_PANEL_Y;

        if (mouseX >= rightPanelAbsX && mouseX < rightPanelAbsX + RIGHT_PANEL_WIDTH &&
                mouseY >= rightPanelAbsY && mouseY < rightPanelAbsY + RIGHT_PANEL_ROWS * SLOT_SIZE) {
            this.rightScrollOffset = Math.max(0, Math.min(
                    this.rightScrollOffset - (int) delta,
                    Math.max(0, this.filteredBrowserEntries.size() - RIGHT_PANEL_ROWS)));
            return true;
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Returns the list index under the cursor, not the row, so it can be past the end of the list.
     * It returns −1 outside the slot area, and callers check both bounds. For example, with the
     * cursor 40 pixels down, row 2 plus offset 5 gives index 7.
     */
    private int getLeftPanelSlotAt(double mouseX, double mouseY) {
        int leftPanelAbsX = this.f_97735_ + LEFT_PANEL_X;
        int leftPanelAbsY = this.f_97736_ + LEFT_PANEL_Y;
        // Account for scrollbar when calculating width
        int effectiveWidth = this.targetEntries.size() > LEFT_PANEL_ROWS ? LEFT_PANEL_WIDTH - SCROLLBAR_WIDTH : LEFT_PANEL_WIDTH;

        if (mouseX < leftPanelAbsX || mouseX >= leftPanelAbsX + effectiveWidth ||
                mouseY < leftPanelAbsY || mouseY >= leftPanelAbsY + LEFT_PANEL_ROWS * SLOT_SIZE) {
            return -1;
        }

        int row = (int) ((mouseY - leftPanelAbsY) / SLOT_SIZE);
        return row + this.leftScrollOffset;
    }

    /**
     * This matches getLeftPanelSlotAt, but for the right panel and its filtered list. The index it
     * returns points into filteredBrowserEntries.
     */
    private int getRightPanelSlotAt(double mouseX, double mouseY) {
        int rightPanelAbsX = this.f_97735_ + RIGHT_PANEL_X;
        int rightPanelAbsY = this.f_97736_ + RIGHT_PANEL_Y;
        // Account for scrollbar when calculating width
        int effectiveWidth = this.filteredBrowserEntries.size() > RIGHT_PANEL_ROWS ? RIGHT_PANEL_WIDTH - SCROLLBAR_WIDTH : RIGHT_PANEL_WIDTH;

        if (mouseX < rightPanelAbsX || mouseX >= rightPanelAbsX + effectiveWidth ||
                mouseY < rightPanelAbsY || mouseY >= rightPanelAbsY + RIGHT_PANEL_ROWS * SLOT_SIZE) {
            return -1;
        }

        int row = (int) ((mouseY - rightPanelAbsY) / SLOT_SIZE);
        return row + this.rightScrollOffset;
    }

    /**
     * Sends the current mode and the whole current list on every edit, whether a toggle, clear,
     * add or remove.
     */
    private void sendFilterUpdate() {
        FTechEquipmentNetworking.sendAttackTargetFilter(this.currentMode, this.targetEntries);
    }

    /**
     * Internal record for browser entries.
     */
    private record BrowserEntry(String id, String displayName, boolean isSpecial) {}
}
