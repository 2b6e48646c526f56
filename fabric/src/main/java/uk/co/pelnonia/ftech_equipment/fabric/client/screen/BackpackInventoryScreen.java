/*
 * Shows a backpack's contents and upgrade features as a tabbed screen over a
 * BackpackInventoryMenu, with the player's slot grid and a capacity label drawn below the tab
 * content. Tabs beyond storage and upgrades appear only while the worn backpack holds the matching
 * upgrade item. Most tabs are filled by one widget, rebuilt whenever the tab changes or the
 * backpack reports a newer inventory stamp. The selected tab and an upgrade-already-installed
 * animation state live in the menu and are sent to the server whenever they are set here. The
 * storage tab adds a search box whose text filters the list locally and is kept in step with
 * recipe viewer search fields, and the first init of each showing lowers the GUI scale option if
 * the 400 by 240 panel would not fit, with method_25432 writing the saved value back.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.f_tech.tablet.TabletHelpButton;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;
import uk.co.pelnonia.ftech_equipment.client.compat.RecipeViewerSearchSync;
import uk.co.pelnonia.ftech_equipment.fabric.client.widget.BackpackDrillSlotsWidget;
import uk.co.pelnonia.ftech_equipment.fabric.client.widget.BackpackInventoryListWidget;
import uk.co.pelnonia.ftech_equipment.fabric.client.widget.BackpackItemPickupWidget;
import uk.co.pelnonia.ftech_equipment.fabric.client.widget.BackpackLocomotionWidget;
import uk.co.pelnonia.ftech_equipment.fabric.client.widget.BackpackUpgradeSlotsWidget;
import uk.co.pelnonia.ftech_equipment.fabric.client.widget.BackpackWeaponSlotsWidget;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * The menu, field_2797, holds the selected tab index and the animation state; this class reads
 * both from it and writes them through setCurrentTab and setUpgradeAlreadyInstalledAnimationState
 * before sending them as menu data ids 0 and 1.
 */
public class BackpackInventoryScreen extends class_465<BackpackInventoryMenu> {

    /**
     * Ordinals are what goes to the menu and over the network, and getTabX, the render loops and
     * the click loops all walk tabs in this declaration order, so reordering or inserting
     * constants changes both the sent values and the on-screen order.
     */
    private enum Tab {
        STORAGE,
        UPGRADES,
        BLOCK_OPERATIONS,
        COMBAT,
        ENTITY_MANIPULATION,
        ITEM_PICKUP,
        LOCOMOTION
    }

    /**
     * Each icon is drawn as a full 16 by 16 texture, 8 px in from its tab's left and top edges.
     */
    private static final class_2960 TAB_ICON_STORAGE =
            new class_2960("f_tech_equipment", "textures/gui/tabs/inventory.png");
    private static final class_2960 TAB_ICON_UPGRADES =
            new class_2960("f_tech_equipment", "textures/gui/tabs/upgrades.png");
    private static final class_2960 TAB_ICON_BLOCK_OPS =
            new class_2960("f_tech_equipment", "textures/gui/tabs/block_operations.png");
    private static final class_2960 TAB_ICON_COMBAT =
            new class_2960("f_tech_equipment", "textures/gui/tabs/combat.png");
    private static final class_2960 TAB_ICON_ENTITY_MANIPULATION =
            new class_2960("f_tech_equipment", "textures/gui/tabs/entity_manipulation.png");
    private static final class_2960 TAB_ICON_ITEM_PICKUP =
            new class_2960("f_tech_equipment", "textures/gui/tabs/item_pickup.png");
    private static final class_2960 TAB_ICON_LOCOMOTION =
            new class_2960("f_tech_equipment", "textures/gui/tabs/locomotion.png");

    /**
     * At most the current tab's widgets are present: switchTab removes and nulls every one before
     * building the new tab, and each update method replaces only its own widget.
     */
    BackpackInventoryListWidget backpackInventoryListWidget = null;
    BackpackDrillSlotsWidget drillSlotsWidget = null;
    BackpackUpgradeSlotsWidget upgradeSlotsWidget = null;
    BackpackWeaponSlotsWidget weaponSlotsWidget = null;
    BackpackItemPickupWidget itemPickupWidget = null;
    BackpackLocomotionWidget locomotionWidget = null;
    class_342 searchBox = null;
    TabletHelpButton helpButton = null;
    /**
     * Kept across tab switches and search box re-creation, so a filter typed on the storage tab is
     * still applied when the user comes back to it.
     */
    String currentSearchText = "";
    private boolean searchModeLocked = false;
    /**
     * Epoch milliseconds of the last rebuild done by this screen; method_37432 rebuilds the tab
     * only when the backpack component's lastUpdatedInventory is greater.
     */
    long lastRefreshInventory;
    private Tab currentTab = Tab.STORAGE;

    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 32;
    private static final int TAB_SPACING = 0;

    /**
     * Layout positions computed by each init from the screen size; tabY is 24 px above panelY, so
     * the 32 px tabs overlap the panel's top edge by 8 px.
     */
    private int tabY;
    private int tabStartX;
    private int panelY;

    /**
     * Cached upgrade presence, refreshed on each method_37432 call and each background render, and
     * read by both getTabX and isTabEnabled so they agree on which tabs exist.
     */
    private boolean hasBlockOpsUpgrade;

    private boolean hasCombatUpgrade;
    private boolean hasEntityManipulationUpgrade;
    private boolean hasItemPickupUpgrade;
    private boolean hasLocomotionUpgrade;
    /**
     * Option value read before init altered it; -1 means nothing is saved.
     */
    private int guiScaleBefore = -1;

    /**
     * Length, in method_37432 calls, of each animation phase counted down in
     * upgradeAlreadyInstalledAnimationTickCount; also the divisor that turns the remaining count
     * into the tint and jitter strength in method_2382.
     */
    public static final int UPGRADE_ANIMATION_DURATION = 20;
    private int upgradeAlreadyInstalledAnimationTickCount = UPGRADE_ANIMATION_DURATION;
    /**
     * Animation state seen on the previous method_37432 call, used only to decide when the sound
     * plays.
     */
    private int lastAnimationState = 0;

    /**
     * Created fresh in each init, so it is null until the first init; drives per-item jitter and
     * is handed out through getRandom.
     */
    Random random;

    public BackpackInventoryScreen(BackpackInventoryMenu screenHandler, class_1661 inventory, class_2561 title) {
        super(screenHandler, inventory, title);

        // field_2792 and field_2779 serve throughout as the panel width and height; layout, the
        // fit check, search box width and help button position all derive from them.
        this.field_2792 = 400;
        this.field_2779 = 240;

        this.field_25270 = -9999;
    }

    /**
     * With no backpack every flag becomes false, which leaves only STORAGE and UPGRADES enabled.
     */
    private void updateUpgradeCache() {
        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        this.hasBlockOpsUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get());
        this.hasCombatUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack, FTechEquipment.COMBAT_UPGRADE_ITEM.get());
        this.hasEntityManipulationUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack, FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get());
        this.hasItemPickupUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack, FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get());
        this.hasLocomotionUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get());
    }

    /**
     * Positions are packed left to right with no gaps: each enabled tab takes the next 32 px step.
     * With only the combat and locomotion upgrades installed, COMBAT is at position 2 (tabStartX +
     * 64) and LOCOMOTION at position 3 (tabStartX + 96). A disabled tab falls through to
     * tabStartX, the same spot as STORAGE, so callers check isTabEnabled first.
     */
    private int getTabX(Tab tab) {
        int position = 0;

        if (tab == Tab.STORAGE) return this.tabStartX + (position * TAB_WIDTH);
        position++;

        if (tab == Tab.UPGRADES) return this.tabStartX + (position * TAB_WIDTH);
        position++;

        if (this.hasBlockOpsUpgrade) {
            if (tab == Tab.BLOCK_OPERATIONS) return this.tabStartX + (position * TAB_WIDTH);
            position++;
        }

        if (this.hasCombatUpgrade) {
            if (tab == Tab.COMBAT) return this.tabStartX + (position * TAB_WIDTH);
            position++;
        }

        if (this.hasEntityManipulationUpgrade) {
            if (tab == Tab.ENTITY_MANIPULATION) return this.tabStartX + (position * TAB_WIDTH);
            position++;
        }

        if (this.hasItemPickupUpgrade) {
            if (tab == Tab.ITEM_PICKUP) return this.tabStartX + (position * TAB_WIDTH);
            position++;
        }

        if (this.hasLocomotionUpgrade) {
            if (tab == Tab.LOCOMOTION) return this.tabStartX + (position * TAB_WIDTH);
            position++;
        }

        return this.tabStartX;
    }

    /**
     * Must agree with the upgrade checks in getTabX; a tab enabled here but skipped there would be
     * drawn on top of STORAGE.
     */
    private boolean isTabEnabled(Tab tab) {
        return switch (tab) {
            case STORAGE, UPGRADES -> true;
            case BLOCK_OPERATIONS -> this.hasBlockOpsUpgrade;
            case COMBAT -> this.hasCombatUpgrade;
            case ENTITY_MANIPULATION -> this.hasEntityManipulationUpgrade;
            case ITEM_PICKUP -> this.hasItemPickupUpgrade;
            case LOCOMOTION -> this.hasLocomotionUpgrade;
        };
    }

    /**
     * Runs on each init. currentTab survives re-init, so the same tab is selected again,
     * re-announced to the menu and server, and its widget rebuilt at the new panel position.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        assert this.field_22787 != null;

        // guiScaleBefore is -1 until an init measures the scale and again once method_25432 has
        // written the saved value back, so the scale is measured and changed once per showing.
        if(guiScaleBefore == -1) {
            // Saved before any change so method_25432 can put it back.
            guiScaleBefore = class_310.method_1551().field_1690.method_42474().method_41753();

            int tabsHeightAbovePanel = 24;
            int totalGuiHeight = tabsHeightAbovePanel + this.field_2779;
            int totalGuiWidth = this.field_2792;

            int padding = 10;
            // Fit is checked against the panel plus the 24 px of tabs above it, with a 10 px
            // margin on each side. On a 380 by 250 screen, scaleX = 360 / 400 = 0.9 and scaleY =
            // 230 / 264 ≈ 0.87, so scale is 0.87 and the option is set to 2 (1 if the GUI scale is
            // 2 already).
            float scaleX = (float) (this.field_22789 - padding * 2) / totalGuiWidth;
            float scaleY = (float) (this.field_22790 - padding * 2) / totalGuiHeight;

            float scale = Math.min(scaleX, scaleY);

            System.out.println("Scale: " + scale);

            // Thresholds are tested from the smallest upward, so the lowest matching setting wins.
            // The setting is never raised to the GUI scale in use or above it. At 1.0 or more the
            // setting is left alone.
            int lowerScale = Math.max(1, (int) class_310.method_1551().method_22683().method_4495() - 1);
            if(scale < 0.85f) {
                class_310.method_1551().field_1690.method_42474().method_41748(1);
                // method_15993 follows each change to the option; a later init that results from
                // it skips this block because guiScaleBefore is no longer -1.
                class_310.method_1551().method_15993();
            } else if(scale < 0.9f) {
                class_310.method_1551().field_1690.method_42474().method_41748(Math.min(2, lowerScale));
                class_310.method_1551().method_15993();
            } else if(scale < 1.0f) {
                class_310.method_1551().field_1690.method_42474().method_41748(Math.min(3, lowerScale));
                class_310.method_1551().method_15993();
            }

            System.out.println("Scale: " + class_310.method_1551().field_1690.method_42474().method_41753());
        }

        int tabsHeightAbovePanel = 24;

        // The panel and its tabs are centred as one block, then the panel is moved down by the tab
        // height. On a 300 px high screen, (300 - 264) / 2 + 24 gives panelY 42; on a 250 px one
        // the sum is 17 and the clamp raises it to 24 so the tabs stay on screen.
        int panelX = (this.field_22789 - this.field_2792) / 2;
        int totalHeight = tabsHeightAbovePanel + this.field_2779;
        this.panelY = (this.field_22790 - totalHeight) / 2 + tabsHeightAbovePanel;
        this.panelY = Math.max(tabsHeightAbovePanel, this.panelY);

        // Widgets, the help button and the search box are all positioned from field_2776 and
        // field_2800, so these must be set before updateTabContent runs.
        this.field_2800 = this.panelY;
        this.field_2776 = panelX;

        this.tabY = this.panelY - TAB_HEIGHT + 8;
        this.tabStartX = panelX + 8;

        this.random = new Random();

        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        updateUpgradeCache();

        // The menu is told the tab locally and the server is sent the same ordinal as data id 0,
        // so both sides hold the same tab index.
        this.field_2797.setCurrentTab(this.currentTab.ordinal());
        FTechEquipmentNetworking.sendUpdateMenuData(0, this.currentTab.ordinal());

        // Without a backpack no tab content is built; the next method_37432 call then closes the
        // screen.
        if (backpack != null) {
            this.lastRefreshInventory = Instant.now().toEpochMilli();
            this.updateTabContent(backpack);
        }
    }

    /**
     * Does nothing for the already selected tab, so clicking it keeps the list's scroll position
     * and the search box's focus.
     */
    private void switchTab(Tab tab) {
        if (this.currentTab == tab) return;

        this.currentTab = tab;

        this.field_2797.setCurrentTab(this.currentTab.ordinal());
        FTechEquipmentNetworking.sendUpdateMenuData(0, this.currentTab.ordinal());

        // Every tab's widget is removed, not only the old tab's, since the update methods replace
        // just their own widget and a leftover from another tab would stay on screen.
        if (this.backpackInventoryListWidget != null) {
            this.method_37066(this.backpackInventoryListWidget);
            this.backpackInventoryListWidget = null;
        }

        if (this.drillSlotsWidget != null) {
            this.method_37066(this.drillSlotsWidget);
            this.drillSlotsWidget = null;
        }

        if (this.upgradeSlotsWidget != null) {
            this.method_37066(this.upgradeSlotsWidget);
            this.upgradeSlotsWidget = null;
        }

        if (this.weaponSlotsWidget != null) {
            this.method_37066(this.weaponSlotsWidget);
            this.weaponSlotsWidget = null;
        }

        if (this.itemPickupWidget != null) {
            this.method_37066(this.itemPickupWidget);
            this.itemPickupWidget = null;
        }

        if (this.locomotionWidget != null) {
            this.method_37066(this.locomotionWidget);
            this.locomotionWidget = null;
        }

        // Dropping the search box here means the next storage build creates a fresh one, restored
        // from currentSearchText.
        if (this.searchBox != null) {
            this.method_37066(this.searchBox);
            this.searchBox = null;
            this.searchModeLocked = false;
        }

        // With no backpack the widgets stay removed until the next method_37432 call closes the
        // screen.
        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (backpack != null) {
            this.updateTabContent(backpack);
        }
    }

    /**
     * Builds the content for currentTab; ENTITY_MANIPULATION builds nothing because its text is
     * drawn in renderCustomBackground. The help button is rebuilt each time so its target page
     * follows the tab.
     */
    private void updateTabContent(class_1799 backpack) {
        switch (this.currentTab) {
            case STORAGE -> this.updateBackpackItemsDisplay(backpack);
            case UPGRADES -> this.updateUpgradeSlotsDisplay(backpack);
            case BLOCK_OPERATIONS -> this.updateDrillSlotsDisplay(backpack);
            case COMBAT -> this.updateWeaponSlotsDisplay(backpack);
            case ENTITY_MANIPULATION -> this.updateEntityManipulationDisplay();
            case ITEM_PICKUP -> this.updateItemPickupDisplay(backpack);
            case LOCOMOTION -> this.updateLocomotionDisplay(backpack);
        }

        this.updateHelpButton();
    }

    /**
     * The old button is removed first so repeated calls never stack buttons; the new one sits 20
     * px in from the panel's bottom right corner.
     */
    private void updateHelpButton() {
        if (this.helpButton != null) {
            this.method_37066(this.helpButton);
        }
        String targetPage = switch (this.currentTab) {
            case STORAGE -> "backpack_storage";
            case UPGRADES -> "backpack_upgrades";
            case BLOCK_OPERATIONS -> "backpack_block_operations";
            case COMBAT -> "backpack_combat";
            case ENTITY_MANIPULATION -> "backpack_entity_manipulation";
            case ITEM_PICKUP -> "backpack_item_pickup";
            case LOCOMOTION -> "backpack_locomotion";
        };
        this.helpButton = new TabletHelpButton(this.field_2776 + this.field_2792 - 20, this.field_2800 + this.field_2779 - 20, targetPage);
        this.method_37063(this.helpButton);
    }

    /**
     * Called once per update. Closes the screen when no backpack is worn, advances the
     * upgrade-already-installed animation, falls back to STORAGE when the current tab's upgrade is
     * gone, rebuilds the tab on a newer inventory stamp and syncs the search text.
     */
    protected void method_37432() {
        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
        if (backpack == null) {
            this.method_25419();
            return;
        }

        // Every branch below tests this snapshot, so a state changed by resetTickCountFloating or
        // resetTickCountInventory is only seen on the next call.
        int state = this.field_2797.getUpgradeAlreadyInstalledAnimationState();

        // The sound plays when the state first reaches 10 or more and again each time it changes
        // while staying there; a state of 105 followed by 15 after the jump below gives two plays.
        if(state >= 10) {
            if(lastAnimationState < 10 || state != lastAnimationState) {
                class_310.method_1551().method_1483().method_4873(class_1109.method_4757(class_3417.field_18308.comp_349(), 0.5f, 0.1F));
            }
        }

        lastAnimationState = state;

        // State 2 drops to 1 and refills the count. State 1 counts down; the post-decrement test
        // fires when the old count is 0, so from a full count of 20 it fires on the 21st call and
        // moves the state to 0.
        if(state == 2) { //Switch to floating slot
            this.resetTickCountFloating();
        }else if(state == 1) { //Floating
            if(this.upgradeAlreadyInstalledAnimationTickCount-- <= 0) {
                this.resetTickCountFloating();
            }
        }

        // A state of 100 or more is lowered by 90 (105 becomes 15) with a refilled count; a state
        // from 10 to 99 counts down the same way and is then reset to 0.
        if(state >= 100) { //Switch back to normal slot
            this.resetTickCountInventory(false);
        } else if(state >= 10) { //Inventory
            if(this.upgradeAlreadyInstalledAnimationTickCount-- <= 0) {
                this.resetTickCountInventory(true);
            }
        }

        // Returning right after switchTab skips the timestamp check for this call; switchTab has
        // just rebuilt the storage content.
        updateUpgradeCache();
        if (!isTabEnabled(this.currentTab)) {
            this.switchTab(Tab.STORAGE);
            return;
        }

        BackpackComponent backpackComponent = BackpackItem.getMetaComponent(backpack);
        if (backpackComponent.lastUpdatedInventory() > this.lastRefreshInventory) {
            // Stamped before rebuilding, so the same backpack update does not trigger another
            // rebuild on the next call. The help button is not rebuilt here since the tab has not
            // changed.
            this.lastRefreshInventory = Instant.now().toEpochMilli();

            switch (this.currentTab) {
                case STORAGE -> this.updateBackpackItemsDisplay(backpack);
                case UPGRADES -> this.updateUpgradeSlotsDisplay(backpack);
                case BLOCK_OPERATIONS -> this.updateDrillSlotsDisplay(backpack);
                case COMBAT -> this.updateWeaponSlotsDisplay(backpack);
                case ENTITY_MANIPULATION -> this.updateEntityManipulationDisplay();
                case ITEM_PICKUP -> this.updateItemPickupDisplay(backpack);
                case LOCOMOTION -> this.updateLocomotionDisplay(backpack);
            }
        }

        if (this.searchBox == null) {
            this.searchModeLocked = false;
        }

        this.syncSearchBoxWithRecipeViewers();
    }

    /**
     * Only the storage tab has a search box, so other tabs leave the recipe viewer text untouched.
     * Each branch compares with currentSearchText so the box is only set when the texts differ,
     * not on every call.
     */
    private void syncSearchBoxWithRecipeViewers() {
        if (this.currentTab != Tab.STORAGE || this.searchBox == null) {
            return;
        }

        // Check if external recipe search field is focused
        if (RecipeViewerSearchSync.isExternalSearchFocused()) {
            // Close our search box and update it with the external value
            if (this.searchBox.method_25370()) {
                this.searchBox.method_25365(false);
                if (this.method_25399() == this.searchBox) {
                    this.method_25395(null);
                }
            }

            String externalSearchText = RecipeViewerSearchSync.getSearchText();
            if (externalSearchText != null && !externalSearchText.equals(this.currentSearchText)) {
                this.searchBox.method_1852(externalSearchText);
            }
        } else {
            // External search is not focused, sync our search box text with external
            // Only sync if our search box is not focused (user is not actively typing)
            if (!this.searchBox.method_25370()) {
                String externalSearchText = RecipeViewerSearchSync.getSearchText();
                if (externalSearchText != null && !externalSearchText.equals(this.currentSearchText)) {
                    this.searchBox.method_1852(externalSearchText);
                }
            } else {
                // User is actively typing in our search box - update external
                RecipeViewerSearchSync.setSearchText(this.currentSearchText);
            }
        }
    }

    /**
     * Lowers the menu state by one (2 to 1, or 1 to 0) and refills the count.
     */
    private void resetTickCountFloating() {
        this.updateAnimationState(this.field_2797.getUpgradeAlreadyInstalledAnimationState() - 1);
        this.upgradeAlreadyInstalledAnimationTickCount = UPGRADE_ANIMATION_DURATION;
    }

    /**
     * With resetState the state returns to 0; otherwise 90 is taken off, moving a state of 100 or
     * more into the 10 range, such as 100 to 10.
     */
    private void resetTickCountInventory(boolean resetState) {
        this.updateAnimationState(resetState ? 0 : this.field_2797.getUpgradeAlreadyInstalledAnimationState() - 90);
        this.upgradeAlreadyInstalledAnimationTickCount = UPGRADE_ANIMATION_DURATION;
    }

    /**
     * Sets the local menu at once and sends the value as data id 1; id 0 carries the tab index in
     * this class.
     */
    private void updateAnimationState(int value) {
        this.field_2797.setUpgradeAlreadyInstalledAnimationState(value);
        FTechEquipmentNetworking.sendUpdateMenuData(1, value);
    }

    /**
     * Each update method removes its old widget before adding a new one built from the backpack at
     * the panel origin, so repeated rebuilds on inventory changes never leave two copies.
     */
    void updateDrillSlotsDisplay(class_1799 backpack) {
        if (this.drillSlotsWidget != null) {
            this.method_37066(this.drillSlotsWidget);
        }
        this.drillSlotsWidget = new BackpackDrillSlotsWidget(this, this.field_22787, this.field_2776, this.field_2800, backpack);
        this.method_37063(this.drillSlotsWidget);
    }

    void updateWeaponSlotsDisplay(class_1799 backpack) {
        if (this.weaponSlotsWidget != null) {
            this.method_37066(this.weaponSlotsWidget);
        }
        this.weaponSlotsWidget = new BackpackWeaponSlotsWidget(this, this.field_22787, this.field_2776, this.field_2800, backpack);
        this.method_37063(this.weaponSlotsWidget);
    }

    void updateItemPickupDisplay(class_1799 backpack) {
        if (this.itemPickupWidget != null) {
            this.method_37066(this.itemPickupWidget);
        }
        this.itemPickupWidget = new BackpackItemPickupWidget(this, this.field_22787, this.field_2776, this.field_2800, backpack);
        this.method_37063(this.itemPickupWidget);
    }

    void updateLocomotionDisplay(class_1799 backpack) {
        if (this.locomotionWidget != null) {
            this.method_37066(this.locomotionWidget);
        }
        this.locomotionWidget = new BackpackLocomotionWidget(this, this.field_22787, this.field_2776, this.field_2800, backpack);
        this.method_37063(this.locomotionWidget);
    }

    void updateEntityManipulationDisplay() {
        // Nothing to build; the hint text is drawn in renderCustomBackground.
    }

    void updateUpgradeSlotsDisplay(class_1799 backpack) {
        if (this.upgradeSlotsWidget != null) {
            this.method_37066(this.upgradeSlotsWidget);
        }
        this.upgradeSlotsWidget = new BackpackUpgradeSlotsWidget(this, this.field_22787, this.field_2776, this.field_2800, backpack);
        this.method_37063(this.upgradeSlotsWidget);
    }

    /**
     * Rebuilds the storage list from the backpack's current contents, filtered by
     * currentSearchText. The previous widget's scroll amount is carried over so a rebuild on each
     * inventory change keeps the user's place; the first build starts at 0.
     */
    void updateBackpackItemsDisplay(class_1799 backpack) {
        double scrollAmount = 0;
        if (this.backpackInventoryListWidget != null) {
            scrollAmount = this.backpackInventoryListWidget.method_25341();
            this.method_37066(this.backpackInventoryListWidget);
        }

        assert backpack != null;

        // Emptied entries are kept, so each row's slot stays the server's index.
        List<BackpackItemComponent> readonlyInventory = BackpackItem.getReadonlyInventory(backpack, false);
        // With empty search text the unfiltered list itself is passed on.
        List<BackpackItemComponent> filteredInventory = filterItems(readonlyInventory, this.currentSearchText);

        this.backpackInventoryListWidget = new BackpackInventoryListWidget(this, this.field_22787, this.field_2776, this.field_2800, filteredInventory, scrollAmount);
        this.method_37063(this.backpackInventoryListWidget);

        // The box is created only when missing or no longer among the children method_25396
        // returns, so rebuilding the list while typing keeps the same box and its focus.
        if (this.searchBox == null || !this.method_25396().contains(this.searchBox)) {
            this.createSearchBox();
        }
    }

    private void createSearchBox() {
        if (this.searchBox != null) {
            this.method_37066(this.searchBox);
        }

        // The box spans the panel width less 9 px each side, 382 px for the 400 px panel, and sits
        // 8 px below the panel top.
        int searchBoxWidth = this.field_2792 - 18;
        int searchBoxX = this.field_2776 + 9;
        int searchBoxY = this.field_2800 + 8;

        this.searchBox = new class_342(
                this.field_22793,
                searchBoxX,
                searchBoxY,
                searchBoxWidth,
                11,
                class_2561.method_43471("gui.f_tech_equipment.search")
        );

        this.searchBox.method_1880(50);
        this.searchBox.method_1858(true);
        this.searchBox.method_1862(true);
        this.searchBox.method_1868(16777215);
        // Text is set before the responder is attached, so restoring the saved text does not call
        // onSearchTextChanged and cause a second rebuild.
        this.searchBox.method_1852(this.currentSearchText);
        this.searchBox.method_47404(class_2561.method_43470("Search... (#tag @mod)").method_27694(style -> style.method_36139(8421504)));
        this.searchBox.method_1863(this::onSearchTextChanged);
        this.method_37063(this.searchBox);
    }

    /**
     * Ignores repeated values; off the storage tab the text is only stored, and it takes effect on
     * the next storage build.
     */
    private void onSearchTextChanged(String newText) {
        if (!newText.equals(this.currentSearchText)) {
            this.currentSearchText = newText;
            class_1799 backpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
            if (backpack != null && this.currentTab == Tab.STORAGE) {
                this.updateBackpackItemsDisplay(backpack);
            }
        }
    }

    /**
     * Returns the given list itself for null or empty text and a new list otherwise. Text is
     * trimmed and lowercased once here; whitespace-only text trims to empty, so every item is
     * kept.
     */
    private List<BackpackItemComponent> filterItems(List<BackpackItemComponent> items, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return items;
        }

        String search = searchText.trim().toLowerCase(Locale.ROOT);
        List<BackpackItemComponent> result = new ArrayList<>();

        for (BackpackItemComponent item : items) {
            if (itemMatchesSearch(item.item(), search)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Three modes, chosen by the first character of the already lowercased text. '#' matches if
     * any tag's path, or its namespace:path form, contains the rest, so '#ore' matches a tag whose
     * path contains 'ore'. '@' matches against the item's registry namespace. Anything else
     * matches the display name. A bare '#' or '@' matches every item.
     */
    private boolean itemMatchesSearch(class_1799 itemStack, String search) {
        if (search.isEmpty()) {
            return true;
        }

        if (search.startsWith("#")) {
            String tagSearch = search.substring(1);
            if (tagSearch.isEmpty()) {
                return true;
            }

            var tags = itemStack.method_40133().toList();
            for (var tag : tags) {
                String tagPath = tag.comp_327().method_12832().toLowerCase(Locale.ROOT);
                String tagNamespace = tag.comp_327().method_12836().toLowerCase(Locale.ROOT);

                if (tagPath.contains(tagSearch) || (tagNamespace + ":" + tagPath).contains(tagSearch)) {
                    return true;
                }
            }
            return false;
        }

        if (search.startsWith("@")) {
            String modSearch = search.substring(1);
            if (modSearch.isEmpty()) {
                return true;
            }

            // Only the namespace is compared, so '@min' matches any item whose namespace contains
            // 'min'.
            class_2960 itemId = class_7923.field_41178.method_10221(itemStack.method_7909());
            String namespace = itemId.method_12836().toLowerCase(Locale.ROOT);
            return namespace.contains(modSearch);
        }

        String itemName = itemStack.method_7964().getString().toLowerCase(Locale.ROOT);
        return itemName.contains(search);
    }

    /**
     * Left empty; the panel, tabs, slot frames and capacity label are drawn from method_25394
     * through renderCustomBackground.
     */
    protected void method_2389(class_332 guiGraphics, float partialTicks, int mouseX, int mouseY) { }

    protected void method_2388(class_332 guiGraphics, int mouseX, int mouseY) { }

    /**
     * Draw order matters: unselected tabs go first, then the panel with a gap cut at the selected
     * tab's offset, then the selected tab on top so it joins the panel, then every enabled tab's
     * icon above both.
     */
    public void renderCustomBackground(class_332 guiGraphics) {
        // Same value as field_2776 set in init.
        int panelX = (this.field_22789 - this.field_2792) / 2;

        // Refreshed here as well as in method_37432 so the tabs drawn this frame match the
        // installed upgrades.
        this.updateUpgradeCache();

        int selectedTabX = this.getTabX(this.currentTab);
        int tabGapX = selectedTabX - panelX;
        int iconOffset = 8;
        int iconY = this.tabY + 8;

        for (Tab tab : Tab.values()) {
            if (!isTabEnabled(tab)) continue;

            int tabX = this.getTabX(tab);

            if (tab != this.currentTab) {
                FTechClientUtils.drawGuiTab(guiGraphics, tabX, this.tabY, TAB_WIDTH, TAB_HEIGHT, false);
            }
        }

        FTechClientUtils.drawGenericGuiBackgroundWithTab(guiGraphics, panelX, this.panelY, this.field_2792, this.field_2779, tabGapX, TAB_WIDTH);
        FTechClientUtils.drawGuiTab(guiGraphics, selectedTabX, this.tabY, TAB_WIDTH, TAB_HEIGHT, true);

        for (Tab tab : Tab.values()) {
            if (!isTabEnabled(tab)) continue;

            int tabX = this.getTabX(tab);

            class_2960 icon = switch (tab) {
                case STORAGE -> TAB_ICON_STORAGE;
                case UPGRADES -> TAB_ICON_UPGRADES;
                case BLOCK_OPERATIONS -> TAB_ICON_BLOCK_OPS;
                case COMBAT -> TAB_ICON_COMBAT;
                case ENTITY_MANIPULATION -> TAB_ICON_ENTITY_MANIPULATION;
                case ITEM_PICKUP -> TAB_ICON_ITEM_PICKUP;
                case LOCOMOTION -> TAB_ICON_LOCOMOTION;
            };

            guiGraphics.method_25290(icon, tabX + iconOffset, iconY, 0, 0, 16, 16, 16, 16);
        }

        // inventoryX is 119 for the 400 px panel, centring 9 columns of 18 px. Grid rows start 154
        // px below the panel top and the separate row below them 212 px; each frame is drawn 1 px
        // up and left of its slot position.
        int inventoryX = (this.field_2792 - 162) / 2;
        int inventoryY = 70;

        for(int row = 0; row < 3; ++row) {
            for(int col = 0; col < 9; ++col) {
                guiGraphics.method_25290(FTechClientUtils.GUI_SLOT_TEXTURE, panelX + inventoryX + col * 18 - 1, inventoryY + this.panelY + 84 + row * 18 - 1, 0, 0, 18, 18, 18, 18);
            }
        }

        for(int col = 0; col < 9; ++col) {
            guiGraphics.method_25290(FTechClientUtils.GUI_SLOT_TEXTURE, panelX + inventoryX + col * 18 - 1, inventoryY + this.panelY + 142 - 1, 0, 0, 18, 18, 18, 18);
        }

        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(class_310.method_1551().field_1724);

        if (backpack != null) {
            int currentItems = BackpackItem.getCurrentItemCount(backpack);
            int maxCapacity = BackpackItem.getMaxCapacity(backpack);
            String capacityText = currentItems + " / " + maxCapacity;

            // The label sits 8 px right of the grid, at panelX + 289 and panelY + 177.
            int labelX = panelX + inventoryX + 162 + 8;
            int labelY = inventoryY + this.panelY + 84 + 27 - 4;

            // Full or over is red, above 80 percent is orange, otherwise grey. With a capacity of
            // 1000, 1000 items is red, 801 orange and 800 grey, since the test is strictly
            // greater. A capacity of 0 with 0 items counts as full.
            int color;
            if (currentItems >= maxCapacity) {
                color = 0xFF6666;
            } else if (currentItems > maxCapacity * 0.8) {
                color = 0xFFAA00;
            } else {
                color = 0xAAAAAA;
            }

            guiGraphics.method_51433(this.field_22793, capacityText, labelX, labelY, color, false);
        }

        // Key names are read from the current bindings each frame, so the hints follow rebinding.
        // The three lines are 14 px apart, the last in a dimmer grey.
        if (this.currentTab == Tab.ENTITY_MANIPULATION) {
            String grabKey = FTechEquipmentKeybindings.BACKPACK_ENTITY_GRAB_KEYBINDING.method_16007().getString();
            String releaseKey = FTechEquipmentKeybindings.BACKPACK_ENTITY_RELEASE_KEYBINDING.method_16007().getString();

            int textX = panelX + 18;
            int textY = this.panelY + 24;

            guiGraphics.method_51439(
                    this.field_22793,
                    class_2561.method_43469("tab.f_tech_equipment.entity_manipulation.hint_1", grabKey),
                    textX,
                    textY,
                    0xD4D4D4,
                    false
            );

            guiGraphics.method_51439(
                    this.field_22793,
                    class_2561.method_43469("tab.f_tech_equipment.entity_manipulation.hint_2", releaseKey),
                    textX,
                    textY + 14,
                    0xD4D4D4,
                    false
            );

            guiGraphics.method_51439(
                    this.field_22793,
                    class_2561.method_43471("tab.f_tech_equipment.entity_manipulation.hint_3"),
                    textX,
                    textY + 28,
                    0xA9A9A9,
                    false
            );
        }
    }

    /**
     * Tab tooltips are drawn last, after super and method_2380, so they sit above the rest. Only
     * enabled tabs are tested, since a disabled tab's getTabX would overlap STORAGE, and the
     * return stops after the first hovered tab.
     */
    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.method_25420(guiGraphics);
        this.renderCustomBackground(guiGraphics);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTicks);
        this.method_2380(guiGraphics, mouseX, mouseY);

        for (Tab tab : Tab.values()) {
            if (!isTabEnabled(tab)) continue;

            int tabX = this.getTabX(tab);
            if (this.isMouseOverTab(mouseX, mouseY, tabX)) {
                class_2561 tooltip = switch (tab) {
                    case STORAGE -> class_2561.method_43471("tab.f_tech_equipment.storage");
                    case UPGRADES -> class_2561.method_43471("tab.f_tech_equipment.upgrades");
                    case BLOCK_OPERATIONS -> class_2561.method_43471("tab.f_tech_equipment.block_operations");
                    case COMBAT -> class_2561.method_43471("tab.f_tech_equipment.combat");
                    case ENTITY_MANIPULATION -> class_2561.method_43471("tab.f_tech_equipment.entity_manipulation");
                    case ITEM_PICKUP -> class_2561.method_43471("tab.f_tech_equipment.item_pickup");
                    case LOCOMOTION -> class_2561.method_43471("tab.f_tech_equipment.locomotion");
                };
                guiGraphics.method_51438(this.field_22793, tooltip, mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Draws an item with the upgrade-already-installed effect while the menu's animation state is
     * non-zero. The strength is the remaining count, less method_1534's value, over 20; a full
     * count of 20 with nothing subtracted gives 1, so green and blue drop to 0 and jitter reaches
     * 1 px each way. At state 0 the offset is 0 and the colour stays white.
     */
    protected void method_2382(class_332 guiGraphics, class_1799 itemStack, int posX, int posY, String countText) {

        float randX = 0;
        float randY = 0;
        float multiplier = (upgradeAlreadyInstalledAnimationTickCount - class_310.method_1551().method_1534()) / UPGRADE_ANIMATION_DURATION;

        if(this.field_2797.getUpgradeAlreadyInstalledAnimationState() != 0) {
            randX = this.random.nextFloat(-1.0f, 1.0f);
            randY = this.random.nextFloat(-1.0f, 1.0f);

            RenderSystem.setShaderColor(1f, 1f - multiplier, 1f - multiplier, 1f);
        }

        guiGraphics.method_51448().method_22903();

        guiGraphics.method_51448().method_46416(randX * multiplier, randY * multiplier, 232.0f);
        guiGraphics.method_51427(itemStack, posX, posY);
        guiGraphics.method_51432(this.field_22793, itemStack, posX, posY - (this.field_2782.method_7960() ? 0 : 8), countText);

        // The colour is reset on every call, so a tint set above does not carry into later
        // drawing.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        guiGraphics.method_51448().method_22909();
    }

    /**
     * While the search box has focus nearly every key is consumed: 256 only drops focus, close
     * keys are swallowed so typing them does not close the screen, and a key the box ignores still
     * returns true so it reaches nothing else. Key 70 with method_25441 true focuses the box from
     * any state.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.searchBox != null && this.method_25441() && keyCode == 70) {
            this.searchBox.method_25365(true);
            this.method_25395(this.searchBox);
            return true;
        }

        if (this.isSearchBoxActive()) {
            if (keyCode == 256) {
                this.searchModeLocked = false;
                this.searchBox.method_25365(false);
                this.method_25395(null);
                return true;
            }
            if (this.isInventoryCloseKey(keyCode, scanCode)) {
                return true;
            }
            if (this.searchBox.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }

        // Without search focus, either close key or 256 closes the screen.
        if (this.isInventoryCloseKey(keyCode, scanCode)) {
            this.method_25419();
            return true;
        }

        if (keyCode == 256) {
            this.method_25419();
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Characters go only to the focused search box, whatever it returns.
     */
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        if (this.isSearchBoxActive()) {
            return this.searchBox.method_25400(codePoint, modifiers);
        }
        return super.method_25400(codePoint, modifiers);
    }

    /**
     * Releasing a close key while typing is consumed too, matching the press handling.
     */
    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) {
        if (this.isSearchBoxActive() && this.isInventoryCloseKey(keyCode, scanCode)) {
            return true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    private boolean isSearchBoxActive() {
        return this.searchBox != null && this.searchBox.method_25370();
    }

    /**
     * True when the key matches either the option binding field_1822 or the backpack inventory
     * keybinding.
     */
    private boolean isInventoryCloseKey(int keyCode, int scanCode) {
        assert this.field_22787 != null;
        return this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)
                || FTechEquipmentKeybindings.BACKPACK_INVENTORY_KEYBINDING.method_1417(keyCode, scanCode);
    }

    /**
     * A click outside the focused search box drops its focus first, and the click then goes on as
     * usual. Button 1 on the box clears and focuses it. Button 0 on an enabled tab switches tabs
     * and stops there, so the click never reaches slots under the tab.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        double scaledMouseX = this.transformMouseX(mouseX);
        double scaledMouseY = this.transformMouseY(mouseY);

        if (this.searchBox != null && this.searchBox.method_25370()) {
            if (!this.searchBox.method_25405(scaledMouseX, scaledMouseY)) {
                this.searchBox.method_25365(false);
                if (this.method_25399() == this.searchBox) {
                    this.method_25395(null);
                }
            }
        }

        if (button == 1 && this.searchBox != null && this.searchBox.method_25405(scaledMouseX, scaledMouseY)) {
            this.searchBox.method_1852("");
            this.searchBox.method_25365(true);
            this.method_25395(this.searchBox);
            return true;
        }

        if (button == 0) {
            for (Tab tab : Tab.values()) {
                if (!isTabEnabled(tab)) continue;
                int tabX = this.getTabX(tab);
                if (this.isMouseOverTab(mouseX, mouseY, tabX)) {
                    this.searchModeLocked = false;
                    this.switchTab(tab);
                    return true;
                }
            }
        }
        return super.method_25402(scaledMouseX, scaledMouseY, button);
    }

    /**
     * Both transforms return their input unchanged, so click, drag and release coordinates are
     * passed on as received.
     */
    private double transformMouseX(double mouseX) {
        return mouseX;
    }

    private double transformMouseY(double mouseY) {
        return mouseY;
    }

    /**
     * Half-open bounds of a 32 by 32 box from tabX and tabY, so adjacent tabs never both claim the
     * shared edge.
     */
    private boolean isMouseOverTab(double mouseX, double mouseY, int tabX) {
        double scaledMouseX = this.transformMouseX(mouseX);
        double scaledMouseY = this.transformMouseY(mouseY);
        return scaledMouseX >= tabX && scaledMouseX < tabX + TAB_WIDTH &&
                scaledMouseY >= this.tabY && scaledMouseY < this.tabY + TAB_HEIGHT;
    }

    /**
     * The super result is ignored; only the focused element's drag result is returned, and only
     * for button 0 while method_25397 is true.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dX, double dY) {
        double scaledMouseX = this.transformMouseX(mouseX);
        double scaledMouseY = this.transformMouseY(mouseY);
        super.method_25403(scaledMouseX, scaledMouseY, button, dX, dY);
        if (this.method_25399() != null && this.method_25397() && button == 0) {
            return this.method_25399().method_25403(scaledMouseX, scaledMouseY, button, dX, dY);
        }
        return false;
    }

    /**
     * A button 0 release over an enabled tab is consumed to pair with the consumed press.
     * Otherwise, after super, a button 0 release while method_25397 is true clears it through
     * method_25398 and goes to the focused element; else the result is whether the element
     * method_19355 finds at the point accepts the release.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        double scaledMouseX = this.transformMouseX(mouseX);
        double scaledMouseY = this.transformMouseY(mouseY);

        if (button == 0) {
            for (Tab tab : Tab.values()) {
                if (!isTabEnabled(tab)) continue;
                int tabX = this.getTabX(tab);
                if (this.isMouseOverTab(mouseX, mouseY, tabX)) {
                    return true;
                }
            }
        }
        super.method_25406(scaledMouseX, scaledMouseY, button);
        if (button == 0 && this.method_25397()) {
            this.method_25398(false);
            if (this.method_25399() != null) {
                return this.method_25399().method_25406(scaledMouseX, scaledMouseY, button);
            }
        }
        return this.method_19355(scaledMouseX, scaledMouseY).filter(element -> element.method_25406(scaledMouseX, scaledMouseY, button)).isPresent();
    }

    /**
     * Null before the first init.
     */
    public Random getRandom() {
        return random;
    }

    /**
     * Remaining count of the current animation phase, from 0 to 20 between method_37432 calls.
     */
    public int getUpgradeAlreadyInstalledAnimationTickCount() {
        return upgradeAlreadyInstalledAnimationTickCount;
    }

    /**
     * Restores the gui scale saved during init whenever the screen is left: closed, replaced by
     * another screen or closed by the server.
     */
    @Override
    public void method_25432(){
        super.method_25432();
        class_310.method_1551().field_1690.method_42474().method_41748(guiScaleBefore);
        class_310.method_1551().method_15993();
        guiScaleBefore = -1;
    }
}
