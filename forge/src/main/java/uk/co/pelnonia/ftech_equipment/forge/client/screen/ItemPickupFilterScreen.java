/*
 * Container screen for editing the backpack's item pickup filter: a 16x7 grid of ghost slots
 * holding item types, a whitelist/blacklist toggle, and drawn frames for the player's inventory
 * slots. Setup copies the mode and item list from the backpack found on the player into fields
 * this screen edits. Clicks on the grid either record the carried item's type or clear a slot.
 * Every edit, including toggling the mode and Clear All, sends the mode together with the whole
 * list with nulls removed. The local list keeps nulls as gaps, so items stay at the index where
 * they were placed, while the sent list is compacted.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.ItemPickupFilterMenu;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@OnlyIn(Dist.CLIENT)
public class ItemPickupFilterScreen extends AbstractContainerScreen<ItemPickupFilterMenu> {
    /**
     * 16 columns by 7 rows gives 112 ghost slots, indexed row by row as row * 16 + col.
     */
    private static final int GRID_COLS = 16;
    private static final int GRID_ROWS = 7;
    private static final int SLOT_SIZE = 18;

    private BackpackItemPickupFilterComponent.FilterMode currentMode;
    private List<Item> filterItems;

    private Button modeButton;
    private Button clearAllButton;
    private Button doneButton;

    private int gridX;
    private int gridY;

    public ItemPickupFilterScreen(ItemPickupFilterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Panel is set to 320 by 256; the grid alone takes 16 * 18 = 288 of that width.
        this.f_97726_ = 320;
        this.f_97727_ = 256;
    }

    @Override
    protected void m_7856_() {
        // super runs first so that the panel origin fields used below are set before the grid and
        // buttons are placed against them.
        super.m_7856_();

        this.gridX = this.f_97735_ + 16;
        this.gridY = this.f_97736_ + 24;

        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(this.f_96541_.f_91074_);
        if (backpack != null) {
            BackpackItemPickupFilterComponent filter = BackpackItem.getItemPickupFilter(backpack);
            this.currentMode = filter.mode();
            // The list is copied into a new ArrayList because the grid edits it in place; without
            // a backpack, the screen starts as an empty blacklist.
            this.filterItems = new ArrayList<>(filter.filterItems());
        } else {
            this.currentMode = BackpackItemPickupFilterComponent.FilterMode.BLACKLIST;
            this.filterItems = new ArrayList<>();
        }

        // Placed 110 in from the panel's right edge, so its 100-wide box leaves a 10-pixel margin.
        this.modeButton = Button.m_253074_(
            getModeText(),
            (btn) -> toggleMode()
        ).m_252987_(
            this.f_97735_ + this.f_97726_ - 110, this.f_97736_ + 7,
            100, 16
        ).m_253136_();

        this.clearAllButton = Button.m_253074_(
            Component.m_237113_("Clear All"),
            (btn) -> clearAll()
        ).m_252987_(
            this.f_97735_ + 10, this.f_97736_ + this.f_97727_ - 28,
            60, 18
        ).m_253136_();

        this.doneButton = Button.m_253074_(
            Component.m_237113_("Done"),
            (btn) -> this.m_7379_()
        ).m_252987_(
            this.f_97735_ + this.f_97726_ - 70, this.f_97736_ + this.f_97727_ - 28,
            60, 18
        ).m_253136_();

        this.m_142416_(modeButton);
        this.m_142416_(clearAllButton);
        this.m_142416_(doneButton);
    }

    private Component getModeText() {
        return currentMode == BackpackItemPickupFilterComponent.FilterMode.WHITELIST
            ? Component.m_237113_("Mode: Whitelist")
            : Component.m_237113_("Mode: Blacklist");
    }

    private void toggleMode() {
        currentMode = currentMode == BackpackItemPickupFilterComponent.FilterMode.WHITELIST
            ? BackpackItemPickupFilterComponent.FilterMode.BLACKLIST
            : BackpackItemPickupFilterComponent.FilterMode.WHITELIST;
        // The label is fixed when the button is built, so it has to be set again after each
        // toggle.
        modeButton.m_93666_(getModeText());
        sendFilterUpdate();
    }

    private void clearAll() {
        filterItems.clear();
        sendFilterUpdate();
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float delta, int mouseX, int mouseY) {
        FTechClientUtils.drawGenericGuiBackground(guiGraphics, f_97735_, f_97736_, f_97726_, f_97727_);

        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Item Pickup Filter"), f_97735_ + 10, f_97736_ + 6, 0x404040, false);

        String modeDesc = currentMode == BackpackItemPickupFilterComponent.FilterMode.WHITELIST
            ? "Only pick up listed items"
            : "Pick up everything except listed items";
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(modeDesc), gridX, gridY - 10, 0x404040, false);

        for (int row = 0; row < GRID_ROWS; row++) {
            for (int col = 0; col < GRID_COLS; col++) {
                int slotX = gridX + col * SLOT_SIZE;
                int slotY = gridY + row * SLOT_SIZE;

                int index = row * GRID_COLS + col;

                // The 18-pixel frame is drawn one pixel up and to the left, so the 16-pixel item
                // drawn at slotX, slotY sits inside it.
                guiGraphics.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE, slotX - 1, slotY - 1, 0, 0, 18, 18, 18, 18);

                // Null entries are gaps left by cleared slots or by padding in setSlot; they draw
                // as empty frames.
                if (index < filterItems.size() && filterItems.get(index) != null) {
                    ItemStack display = new ItemStack(filterItems.get(index));
                    guiGraphics.m_280480_(display, slotX, slotY);
                }

                if (mouseX >= slotX && mouseX < slotX + SLOT_SIZE && mouseY >= slotY && mouseY < slotY + SLOT_SIZE) {
                    guiGraphics.m_280509_(slotX, slotY, slotX + SLOT_SIZE - 1, slotY + SLOT_SIZE - 1, 0x80FFFFFF);
                }
            }
        }

        // Inventory frames are centred: 9 slots * 18 = 162 wide, so with a width of 320 they start
        // (320 - 162) / 2 = 79 in; the hotbar row at 224 leaves a 4-pixel gap below the three rows
        // (166 + 54 = 220).
        int invX = f_97735_ + (f_97726_ - 162) / 2;
        int invY = f_97736_ + 166;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                guiGraphics.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE, invX + col * SLOT_SIZE - 1, invY + row * SLOT_SIZE - 1, 0, 0, 18, 18, 18, 18);
            }
        }

        int hotbarY = f_97736_ + 224;
        for (int col = 0; col < 9; col++) {
            guiGraphics.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE, invX + col * SLOT_SIZE - 1, hotbarY - 1, 0, 0, 18, 18, 18, 18);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, delta);
        m_280072_(guiGraphics, mouseX, mouseY);

        // Hovering a filled ghost slot shows that item's tooltip at the cursor; empty gaps and
        // points outside the grid show nothing.
        int slotIndex = getGhostSlotAt(mouseX, mouseY);
        if (slotIndex >= 0 && slotIndex < filterItems.size() && filterItems.get(slotIndex) != null) {
            ItemStack display = new ItemStack(filterItems.get(slotIndex));
            guiGraphics.m_280153_(this.f_96547_, display, mouseX, mouseY);
        }
    }

    // Titles are drawn in the background pass instead
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Grid clicks are consumed here and never reach super: a right click or an empty cursor
        // clears the slot, and otherwise the carried item's type is recorded while the carried
        // stack is left as it is.
        int slot = getGhostSlotAt(mouseX, mouseY);
        if (slot >= 0) {
            ItemStack carried = this.f_97732_.m_142621_();
            if (button == 1 || carried.m_41619_()) {
                clearSlot(slot);
            } else {
                setSlot(slot, carried.m_41720_());
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private int getGhostSlotAt(double mouseX, double mouseY) {
        int relX = (int) (mouseX - gridX);
        int relY = (int) (mouseY - gridY);

        if (relX < 0 || relY < 0) return -1;

        // A point 40 to the right of and 20 below the grid origin gives col 2 and row 1, which is
        // index 1 * 16 + 2 = 18.
        int col = relX / SLOT_SIZE;
        int row = relY / SLOT_SIZE;

        if (col >= GRID_COLS || row >= GRID_ROWS) return -1;

        return row * GRID_COLS + col;
    }

    private void setSlot(int index, Item item) {
        // An item type already in the list is ignored wherever it is dropped, so each type appears
        // at most once and dropping it on another slot does not move it.
        if (filterItems.contains(item)) return;

        // Pads with null gaps so that a slot past the end can be set; with size 2 and index 5,
        // four nulls are added and then index 5 is set.
        while (filterItems.size() <= index) {
            filterItems.add(null);
        }
        filterItems.set(index, item);
        sendFilterUpdate();
    }

    private void clearSlot(int index) {
        // Clearing a slot past the end of the list changes nothing and sends nothing.
        if (index < filterItems.size()) {
            filterItems.set(index, null);
            // Trailing nulls are trimmed so the list never ends in a gap, while gaps in the middle
            // stay so the other items keep their slots.
            while (!filterItems.isEmpty() && filterItems.get(filterItems.size() - 1) == null) {
                filterItems.remove(filterItems.size() - 1);
            }
            sendFilterUpdate();
        }
    }

    private void sendFilterUpdate() {
        // Only the order of the items reaches the sent list, not their slot positions in the grid.
        List<Item> nonNullItems = filterItems.stream()
            .filter(item -> item != null)
            .collect(Collectors.toList());
        FTechEquipmentNetworking.sendItemPickupFilter(currentMode, nonNullItems);
    }

    /**
     * Grid origin in screen coordinates, valid only after m_7856_ has run.
     */
    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }

    /**
     * Same rules as placing by click: a duplicate is ignored, and otherwise an update is sent.
     */
    public void setSlotFromExternal(int index, Item item) {
        setSlot(index, item);
    }
}
