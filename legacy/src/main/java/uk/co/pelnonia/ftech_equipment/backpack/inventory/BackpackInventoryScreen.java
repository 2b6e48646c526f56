/*
 * Shows a backpack's contents and settings in a row of tabs above a 400 by 240 panel, looking up
 * the backpack on the player each time it is needed rather than keeping it. Init lays out the tabs
 * and builds the content widget for the current tab. Switching tabs removes every content widget
 * and builds the one for the new tab. method_37432 rebuilds the active widget whenever the
 * backpack component reports an inventory change newer than lastRefreshInventory. Drawing,
 * tooltips and clicks each recheck the three upgrade items, so those tabs appear and respond only
 * while the matching upgrade is installed.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import java.time.Instant;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.F_Tech_EquipmentClient;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class BackpackInventoryScreen extends class_465<BackpackInventoryScreenHandler> {

    /**
     * Exactly one value is active at a time; it chooses which widget updateTabContent and
     * method_37432 build and which tab renderCustomBackground draws raised.
     */
    private enum Tab {
        STORAGE,
        UPGRADES,
        BLOCK_OPERATIONS,
        COMBAT,
        ITEM_PICKUP
    }

    // Tab icon textures (16x16)
    private static final class_2960 TAB_ICON_STORAGE = new class_2960(F_Tech_Equipment.MOD_ID, "textures/gui/tabs/inventory.png");
    private static final class_2960 TAB_ICON_UPGRADES = new class_2960(F_Tech_Equipment.MOD_ID, "textures/gui/tabs/upgrades.png");
    private static final class_2960 TAB_ICON_BLOCK_OPS = new class_2960(F_Tech_Equipment.MOD_ID, "textures/gui/tabs/block_operations.png");
    private static final class_2960 TAB_ICON_COMBAT = new class_2960(F_Tech_Equipment.MOD_ID, "textures/gui/tabs/combat.png");
    private static final class_2960 TAB_ICON_ITEM_PICKUP = new class_2960(F_Tech_Equipment.MOD_ID, "textures/gui/tabs/item_pickup.png");

    /**
     * Each update method replaces only its own widget, while switchTab nulls all five before
     * building one, so after a switch at most one of these is set.
     */
    BackpackInventoryListWidget backpackInventoryListWidget = null;
    BackpackDrillSlotsWidget drillSlotsWidget = null;
    BackpackUpgradeSlotsWidget upgradeSlotsWidget = null;
    BackpackWeaponSlotsWidget weaponSlotsWidget = null;
    BackpackItemPickupWidget itemPickupWidget = null;

    /**
     * Epoch milliseconds of the last rebuild, compared with
     * BackpackComponent.lastUpdatedInventory() in method_37432; it stays at the default 0 until
     * init finds a backpack.
     */
    long lastRefreshInventory;

    private Tab currentTab = Tab.STORAGE;

    /**
     * With zero spacing each tab starts exactly 32 pixels after the previous one, so the half-open
     * hit boxes in isMouseOverTab touch without overlapping.
     */
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 32;
    private static final int TAB_SPACING = 0;
    private int tabY; // Fixed Y position for all tabs
    private int storageTabX;
    private int upgradesTabX;
    private int blockOpsTabX;
    private int combatTabX;
    private int itemPickupTabX;

    public BackpackInventoryScreen(
        BackpackInventoryScreenHandler handler,
        class_1661 inventory,
        class_2561 title
    ) {
        super(handler, inventory, title);

        // The panel size used to centre the content area in method_25426 and
        // renderCustomBackground; the 400 matches the handler's BACKGROUND_WIDTH, which its slot
        // positions assume.
        field_2792 = 400;
        field_2779 = 240;

        // Hide the default "Player Inventory" label
        field_25270 = -9999;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        assert field_22787 != null;

        // Centres the panel with integer division; for example a 640 by 360 screen gives contentX
        // = (640 - 400) / 2 = 120 and contentY = (360 - 240) / 2 = 60.
        int contentX = (field_22789 - field_2792) / 2;
        int contentY = (field_22790 - field_2779) / 2;

        // Position the tab row: bottom of the tab is 8 pixels below the top of the content area
        tabY = contentY - TAB_HEIGHT + 8;

        // Calculate tab positions: equal spacing starting 8 pixels from left
        storageTabX = contentX + 8;
        // With contentX 120 the five tabs start at x 128, 160, 192, 224 and 256, and with contentY
        // 60 they all start at y 60 - 32 + 8 = 36.
        upgradesTabX = storageTabX + TAB_WIDTH + TAB_SPACING;
        blockOpsTabX = upgradesTabX + TAB_WIDTH + TAB_SPACING;
        combatTabX = blockOpsTabX + TAB_WIDTH + TAB_SPACING;
        itemPickupTabX = combatTabX + TAB_WIDTH + TAB_SPACING;

        // If no backpack is found, no content widget is built and lastRefreshInventory keeps its
        // old value.
        class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (backpack != null) {
            // The timestamp is taken before the widget is built, so any inventory change stamped
            // after this moment triggers the next rebuild.
            lastRefreshInventory = Instant.now().toEpochMilli();
            updateTabContent(backpack);
        }
    }

    private void switchTab(Tab tab) {
        // Clicking the tab that is already active returns here, so its widget, and the storage
        // list's scroll position, are kept.
        if (currentTab == tab) return;

        currentTab = tab;

        // Remove all current widgets
        if (backpackInventoryListWidget != null) {
            method_37066(backpackInventoryListWidget);
            backpackInventoryListWidget = null;
        }
        if (drillSlotsWidget != null) {
            method_37066(drillSlotsWidget);
            drillSlotsWidget = null;
        }
        if (upgradeSlotsWidget != null) {
            method_37066(upgradeSlotsWidget);
            upgradeSlotsWidget = null;
        }
        if (weaponSlotsWidget != null) {
            method_37066(weaponSlotsWidget);
            weaponSlotsWidget = null;
        }
        if (itemPickupWidget != null) {
            method_37066(itemPickupWidget);
            itemPickupWidget = null;
        }

        // Create the appropriate tab content
        class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (backpack != null) {
            updateTabContent(backpack);
        }
    }

    /**
     * Used by init and tab switches; storage is built here with removeEmpties true, whereas
     * method_37432 passes false.
     */
    private void updateTabContent(class_1799 backpack) {
        switch (currentTab) {
            case STORAGE:
                updateBackpackItemsDisplay(backpack, true);
                break;
            case UPGRADES:
                updateUpgradeSlotsDisplay(backpack);
                break;
            case BLOCK_OPERATIONS:
                updateDrillSlotsDisplay(backpack);
                break;
            case COMBAT:
                updateWeaponSlotsDisplay(backpack);
                break;
            case ITEM_PICKUP:
                updateItemPickupDisplay(backpack);
                break;
        }
    }

    @Override
    public void method_37432() {
        // Runs on every call and calls method_25419 as soon as the player has no backpack, so the
        // code below always has a non-null stack.
        class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if(backpack == null) {
            method_25419();
            return;
        }

        BackpackComponent backpackComponent = BackpackItem.getMetaComponent(backpack);
        // Equal timestamps cause no rebuild, and lastRefreshInventory is reset from the clock
        // rather than copied from the component.
        if(backpackComponent.lastUpdatedInventory() > lastRefreshInventory) {
            lastRefreshInventory = Instant.now().toEpochMilli();

            switch (currentTab) {
                // Unlike init and switchTab, storage is rebuilt here with removeEmpties false, and
                // because its field is still set the old scroll amount carries over.
                case STORAGE -> updateBackpackItemsDisplay(backpack, false);
                case UPGRADES -> updateUpgradeSlotsDisplay(backpack);
                case BLOCK_OPERATIONS -> updateDrillSlotsDisplay(backpack);
                case COMBAT -> updateWeaponSlotsDisplay(backpack);
                case ITEM_PICKUP -> updateItemPickupDisplay(backpack);
            }
        }
    }

    /**
     * Each of these update methods removes its existing widget if there is one, then adds a fresh
     * one positioned from field_2776 and field_2800 for the current backpack, so the same method
     * serves both first build and refresh.
     */
    void updateDrillSlotsDisplay(class_1799 backpack) {
        if (drillSlotsWidget != null) {
            method_37066(drillSlotsWidget);
        }
        drillSlotsWidget = new BackpackDrillSlotsWidget(this, field_22787, field_2776, field_2800, backpack);
        method_37063(drillSlotsWidget);
    }

    void updateWeaponSlotsDisplay(class_1799 backpack) {
        if (weaponSlotsWidget != null) {
            method_37066(weaponSlotsWidget);
        }
        weaponSlotsWidget = new BackpackWeaponSlotsWidget(this, field_22787, field_2776, field_2800, backpack);
        method_37063(weaponSlotsWidget);
    }

    void updateItemPickupDisplay(class_1799 backpack) {
        if (itemPickupWidget != null) {
            method_37066(itemPickupWidget);
        }
        itemPickupWidget = new BackpackItemPickupWidget(this, field_22787, field_2776, field_2800, backpack);
        method_37063(itemPickupWidget);
    }

    void updateUpgradeSlotsDisplay(class_1799 backpack) {
        if (upgradeSlotsWidget != null) {
            method_37066(upgradeSlotsWidget);
        }
        upgradeSlotsWidget = new BackpackUpgradeSlotsWidget(this, field_22787, field_2776, field_2800, backpack);
        method_37063(upgradeSlotsWidget);
    }

    void updateBackpackItemsDisplay(class_1799 backpack, boolean removeEmpties) {
        // The scroll amount is read from the old list before it is removed and is passed to the
        // new one; with no previous list it starts at 0.
        double scrollAmount = 0;
        if (backpackInventoryListWidget != null) {
            scrollAmount = backpackInventoryListWidget.method_25341();
            method_37066(backpackInventoryListWidget);
        }

        // The assert is only checked when assertions are enabled; every caller has already tested
        // the backpack for null.
        assert backpack != null;

        List<BackpackItemComponent> items = BackpackItem.getReadonlyInventory(backpack, removeEmpties);

        backpackInventoryListWidget = new BackpackInventoryListWidget(
            this,
            field_22787,
            field_2776,
            field_2800,
            items,
            scrollAmount
        );
        method_37063(backpackInventoryListWidget);
    }

    // Background is drawn in renderCustomBackground
    @Override
    protected void method_2389(class_332 context, float delta, int mouseX, int mouseY) {
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // The title is drawn at 12, 8 only on the storage tab; the other tabs show none.
        if (currentTab == Tab.STORAGE) {
            context.method_51439(
                field_22793,
                field_22785,
                12, 8,
                4210752,
                false
            );
        }
    }

    /**
     * Draw order matters: unselected tabs first, then the panel, then the selected tab, then the
     * icons. This puts the selected tab over the panel while the others stay behind it.
     */
    public void renderCustomBackground(class_332 context) {
        int contentX = (field_22789 - field_2792) / 2;
        int contentY = (field_22790 - field_2779) / 2;

        class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        // Upgrades are rechecked on every draw, so tabs appear or vanish as soon as the backpack
        // changes.
        boolean hasBlockOps = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.BLOCK_OPERATIONS_UPGRADE_ITEM);
        boolean hasCombat = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.COMBAT_UPGRADE_ITEM);
        boolean hasItemPickup = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.ITEM_PICKUP_UPGRADE_ITEM);

        // Determine which tab is currently selected
        int selectedTabX = switch (currentTab) {
            case STORAGE -> storageTabX;
            case UPGRADES -> upgradesTabX;
            case BLOCK_OPERATIONS -> blockOpsTabX;
            case COMBAT -> combatTabX;
            case ITEM_PICKUP -> itemPickupTabX;
        };
        // The selected tab's distance from the panel's left edge, for example 8 for storage and 72
        // for block operations, handed to drawGenericGuiBackgroundWithTab together with TAB_WIDTH.
        int selectedTabOffset = selectedTabX - contentX;

        // Draw all unselected tabs first (so selected tab appears on top)
        // Draw storage tab
        if (currentTab != Tab.STORAGE) {
            FTechClientUtils.drawGuiTab(context, storageTabX, tabY, TAB_WIDTH, TAB_HEIGHT, false);
        }

        if (currentTab != Tab.UPGRADES) {
            FTechClientUtils.drawGuiTab(context, upgradesTabX, tabY, TAB_WIDTH, TAB_HEIGHT, false);
        }

        // Draw the tabs that require an upgrade
        if (hasBlockOps && currentTab != Tab.BLOCK_OPERATIONS) {
            FTechClientUtils.drawGuiTab(context, blockOpsTabX, tabY, TAB_WIDTH, TAB_HEIGHT, false);
        }

        if (hasCombat && currentTab != Tab.COMBAT) {
            FTechClientUtils.drawGuiTab(context, combatTabX, tabY, TAB_WIDTH, TAB_HEIGHT, false);
        }

        if (hasItemPickup && currentTab != Tab.ITEM_PICKUP) {
            FTechClientUtils.drawGuiTab(context, itemPickupTabX, tabY, TAB_WIDTH, TAB_HEIGHT, false);
        }

        // Draw the main background
        FTechClientUtils.drawGenericGuiBackgroundWithTab(context, contentX, contentY, field_2792, field_2779, selectedTabOffset, TAB_WIDTH);

        // Draw selected tab on top of the background
        FTechClientUtils.drawGuiTab(context, selectedTabX, tabY, TAB_WIDTH, TAB_HEIGHT, true);

        // Draw tab icons
        int iconSize = 16;
        // (32 - 16) / 2 = 8, which centres the 16 pixel icon in the 32 pixel tab both across and
        // down.
        int iconOffset = (TAB_WIDTH - iconSize) / 2;
        int iconY = tabY + iconOffset;

        // Storage and upgrades icons are always drawn; the other three only with their upgrade.
        context.method_25290(TAB_ICON_STORAGE,
            storageTabX + iconOffset,
            iconY,
            0, 0, iconSize, iconSize, iconSize, iconSize);

        context.method_25290(TAB_ICON_UPGRADES,
            upgradesTabX + iconOffset,
            iconY,
            0, 0, iconSize, iconSize, iconSize, iconSize);

        if (hasBlockOps) {
            context.method_25290(TAB_ICON_BLOCK_OPS,
                blockOpsTabX + iconOffset,
                iconY,
                0, 0, iconSize, iconSize, iconSize, iconSize);
        }

        if (hasCombat) {
            context.method_25290(TAB_ICON_COMBAT,
                combatTabX + iconOffset,
                iconY,
                0, 0, iconSize, iconSize, iconSize, iconSize);
        }

        if (hasItemPickup) {
            context.method_25290(TAB_ICON_ITEM_PICKUP,
                itemPickupTabX + iconOffset,
                iconY,
                0, 0, iconSize, iconSize, iconSize, iconSize);
        }

        // Draw individual item slot backgrounds for the vanilla hotbar (always in the same position)
        int inventoryWidth = 9 * 18;
        // (400 - 162) / 2 = 119, the same value as the handler's INVENTORY_X_OFFSET, so these
        // frames sit under its slots.
        int inventoryXOffset = (field_2792 - inventoryWidth) / 2;
        int yOffset = 70;
        // yOffset + 84 puts the first row at contentY + 154, matching the handler's Y_OFFSET + 84;
        // the -1 on each coordinate places the 18 pixel frame one pixel up and left of the slot
        // position.
        int inventoryStartY = contentY + 84;  // Fixed position, not affected by widget layout

        // Main inventory slots (3 rows of 9)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                context.method_25290(FTechClientUtils.GUI_SLOT_TEXTURE,
                    contentX + inventoryXOffset + col * 18 - 1,
                    yOffset + inventoryStartY + row * 18 - 1,
                    0, 0, 18, 18, 18, 18);
            }
        }

        // Hotbar slots (1 row of 9)
        for (int col = 0; col < 9; col++) {
            // 58 is the handler's hotbar offset 142 minus its first row offset 84.
            context.method_25290(FTechClientUtils.GUI_SLOT_TEXTURE,
                contentX + inventoryXOffset + col * 18 - 1,
                yOffset + inventoryStartY + 58 - 1,  // 58 = offset from the first inventory row to the hotbar
                0, 0, 18, 18, 18, 18);
        }

        if (backpack != null) {
            int curStored = BackpackItem.getCurrentItemCount(backpack);
            int maxStorage = BackpackItem.getMaxCapacity(backpack);
            String text = String.valueOf(curStored) + " / " + String.valueOf(maxStorage);

            // x = contentX + 119 + 162 + 8 = contentX + 289, just right of the grid; y = contentY
            // + 70 + 84 + 27 - 4 = contentY + 177, about halfway down the three main rows.
            int capacityTextX = contentX + inventoryXOffset + (9 * 18) + 8;
            int capacityTextY = yOffset + inventoryStartY + (3 * 18 / 2) - 4;

            int color;
            // With a maximum of 100, a count of 100 or more takes the first colour, 81 to 99 the
            // second (81 > 80.0) and 80 or less the third; a maximum of 0 always takes the first
            // branch, since 0 >= 0.
            if (curStored >= maxStorage) {
                color = 0xFF6666;
            } else if (curStored > maxStorage * 0.8) {
                color = 0xFFAA00;
            } else {
                color = 0xAAAAAA;
            }

            context.method_51433(field_22793, text, capacityTextX, capacityTextY, color, false);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The panel, tabs and slot frames are drawn before super so that slots and widgets appear
        // over them; method_2380 follows, and the tab tooltips come last.
        method_25420(context);
        renderCustomBackground(context);

        super.method_25394(context, mouseX, mouseY, delta);
        method_2380(context, mouseX, mouseY);

        // Render tooltips for tabs
        class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        boolean hasBlockOps = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.BLOCK_OPERATIONS_UPGRADE_ITEM);
        boolean hasCombat = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.COMBAT_UPGRADE_ITEM);
        boolean hasItemPickup = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.ITEM_PICKUP_UPGRADE_ITEM);

        // The else-if chain shows at most one tooltip, and the upgrade tabs get one only while
        // their upgrade is installed, matching what is drawn.
        if (isMouseOverTab(mouseX, mouseY, storageTabX)) {
            context.method_51438(field_22793, class_2561.method_43471("tab.f_tech_equipment.storage"), mouseX, mouseY);
        } else if (isMouseOverTab(mouseX, mouseY, upgradesTabX)) {
            context.method_51438(field_22793, class_2561.method_43471("tab.f_tech_equipment.upgrades"), mouseX, mouseY);
        } else if (hasBlockOps && isMouseOverTab(mouseX, mouseY, blockOpsTabX)) {
            context.method_51438(field_22793, class_2561.method_43471("tab.f_tech_equipment.block_operations"), mouseX, mouseY);
        } else if (hasCombat && isMouseOverTab(mouseX, mouseY, combatTabX)) {
            context.method_51438(field_22793, class_2561.method_43471("tab.f_tech_equipment.combat"), mouseX, mouseY);
        } else if (hasItemPickup && isMouseOverTab(mouseX, mouseY, itemPickupTabX)) {
            context.method_51438(field_22793, class_2561.method_43471("tab.f_tech_equipment.item_pickup"), mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Super sees the key first; if it reports the key as handled, nothing below runs.
        if (super.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }

        assert field_22787 != null;

        // Either the key binding at field_1690.field_1822 or the mod's backpack keybinding leads
        // to method_25419.
        if (field_22787.field_1690.field_1822.method_1417(keyCode, scanCode) || F_Tech_EquipmentClient.BACKPACK_INVENTORY_KEYBINDING.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }

        // Every other key is also reported as handled, so this method never returns false.
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is tested against the tabs; other buttons, clicks off the tabs and clicks
        // on a tab whose upgrade is missing all go to super.
        if (button == 0) {
            // Check if click is on a tab
            class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
            boolean hasBlockOps = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.BLOCK_OPERATIONS_UPGRADE_ITEM);
            boolean hasCombat = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.COMBAT_UPGRADE_ITEM);
            boolean hasItemPickup = backpack != null && BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.ITEM_PICKUP_UPGRADE_ITEM);

            if (isMouseOverTab(mouseX, mouseY, storageTabX)) {
                switchTab(Tab.STORAGE);
                return true;
            } else if (isMouseOverTab(mouseX, mouseY, upgradesTabX)) {
                switchTab(Tab.UPGRADES);
                return true;
            } else if (isMouseOverTab(mouseX, mouseY, blockOpsTabX) && hasBlockOps) {
                switchTab(Tab.BLOCK_OPERATIONS);
                return true;
            } else if (isMouseOverTab(mouseX, mouseY, combatTabX) && hasCombat) {
                switchTab(Tab.COMBAT);
                return true;
            } else if (isMouseOverTab(mouseX, mouseY, itemPickupTabX) && hasItemPickup) {
                switchTab(Tab.ITEM_PICKUP);
                return true;
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    private boolean isMouseOverTab(double mouseX, double mouseY, int tabX) {
        // Half-open on both axes: a tab at x 128 and y 36 covers x 128 to 159 and y 36 to 67.
        return mouseX >= tabX && mouseX < tabX + TAB_WIDTH &&
               mouseY >= tabY && mouseY < tabY + TAB_HEIGHT;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Super's result is ignored; the drag is forwarded to the element from method_25399 only
        // for button 0 while method_25397 is true, and false is returned otherwise.
        super.method_25403(mouseX, mouseY, button, deltaX, deltaY);

        if (method_25399() != null && method_25397() && button == 0) {
            return method_25399().method_25403(mouseX, mouseY, button, deltaX, deltaY);
        } else {
            return false;
        }
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Super's result is ignored. For button 0 with method_25397 true, the flag is cleared
        // first and the release goes to the element from method_25399. Otherwise the result is
        // whether the element found by method_19355 at the mouse accepts the release.
        super.method_25406(mouseX, mouseY, button);

        if (button == 0 && method_25397()) {
            method_25398(false);
            if (method_25399() != null) {
                return method_25399().method_25406(mouseX, mouseY, button);
            }
        }

        return method_19355(mouseX, mouseY)
            .filter(element -> element.method_25406(mouseX, mouseY, button))
            .isPresent();
    }
}
