/*
 * Runs the client screen for the backpack the player is wearing, split into tabs: storage and
 * upgrades are always shown, and each upgrade tab is shown only while that upgrade is installed.
 * Each tab is shown through one widget that is rebuilt from the current backpack stack. Tab
 * changes and an animation state live in the menu and are also sent through
 * FTechEquipmentNetworking on channels 0 and 1. m_181908_ closes the screen when no backpack is
 * found, advances the animation, falls back to storage when an upgrade tab loses its upgrade, and
 * rebuilds the open tab when the backpack's component reports a newer inventory time. On the
 * storage tab a search box filters the list and keeps its text in step with the recipe viewer
 * search. m_7856_ may lower the GUI scale option so the panel fits, and m_7861_ writes the
 * recorded value back.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.f_tech.tablet.TabletHelpButton;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;
import uk.co.pelnonia.ftech_equipment.client.compat.RecipeViewerSearchSync;
import uk.co.pelnonia.ftech_equipment.forge.client.widget.BackpackDrillSlotsWidget;
import uk.co.pelnonia.ftech_equipment.forge.client.widget.BackpackInventoryListWidget;
import uk.co.pelnonia.ftech_equipment.forge.client.widget.BackpackItemPickupWidget;
import uk.co.pelnonia.ftech_equipment.forge.client.widget.BackpackLocomotionWidget;
import uk.co.pelnonia.ftech_equipment.forge.client.widget.BackpackUpgradeSlotsWidget;
import uk.co.pelnonia.ftech_equipment.forge.client.widget.BackpackWeaponSlotsWidget;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

public class BackpackInventoryScreen extends AbstractContainerScreen<BackpackInventoryMenu> {
    /**
     * The ordinal of each constant is what setCurrentTab and channel 0 of sendUpdateMenuData
     * receive, so reordering or inserting constants changes the numbers the menu sees.
     * Tab.values() order also sets the order of drawing, tooltips and click tests.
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
     * Each icon is drawn as a whole 16 by 16 texture, 8 pixels in from its tab's left and top
     * edges.
     */
    private static final ResourceLocation TAB_ICON_STORAGE = new ResourceLocation("f_tech_equipment", "textures/gui/tabs/inventory.png");
    private static final ResourceLocation TAB_ICON_UPGRADES = new ResourceLocation("f_tech_equipment", "textures/gui/tabs/upgrades.png");
    private static final ResourceLocation TAB_ICON_BLOCK_OPS = new ResourceLocation("f_tech_equipment", "textures/gui/tabs/block_operations.png");
    private static final ResourceLocation TAB_ICON_COMBAT = new ResourceLocation("f_tech_equipment", "textures/gui/tabs/combat.png");
    private static final ResourceLocation TAB_ICON_ENTITY_MANIPULATION = new ResourceLocation("f_tech_equipment", "textures/gui/tabs/entity_manipulation.png");
    private static final ResourceLocation TAB_ICON_ITEM_PICKUP = new ResourceLocation("f_tech_equipment", "textures/gui/tabs/item_pickup.png");
    private static final ResourceLocation TAB_ICON_LOCOMOTION = new ResourceLocation("f_tech_equipment", "textures/gui/tabs/locomotion.png");

    /**
     * A non-null widget field means that widget is on the screen. switchTab removes and nulls all
     * of them, and each update method removes its old widget before adding a new one, so no widget
     * is added twice.
     */
    BackpackInventoryListWidget backpackInventoryListWidget = null;
    BackpackDrillSlotsWidget drillSlotsWidget = null;
    BackpackUpgradeSlotsWidget upgradeSlotsWidget = null;
    BackpackWeaponSlotsWidget weaponSlotsWidget = null;
    BackpackItemPickupWidget itemPickupWidget = null;
    BackpackLocomotionWidget locomotionWidget = null;
    /**
     * The box exists only after the storage tab is built and is removed on every tab switch.
     * currentSearchText outlives the box and is written into each new box, so a search survives
     * leaving and reopening the storage tab.
     */
    EditBox searchBox = null;
    TabletHelpButton helpButton = null;
    String currentSearchText = "";
    private boolean searchModeLocked = false;
    /**
     * Epoch milliseconds of the last rebuild of the tab content. m_181908_ compares it with the
     * component's lastUpdatedInventory.
     */
    long lastRefreshInventory;

    private Tab currentTab = Tab.STORAGE;
    /**
     * With no spacing, tab n starts at tabStartX + n * 32, so neighbouring tabs share an edge and
     * never overlap.
     */
    private static final int TAB_WIDTH = 32;
    private static final int TAB_HEIGHT = 32;
    private static final int TAB_SPACING = 0;
    /**
     * tabY, tabStartX and panelY are set in m_7856_ and stay 0 until it runs.
     */
    private int tabY;
    private int tabStartX;
    private int panelY;

    // Cache for upgrade availability to prevent visual flickering
    private boolean hasBlockOpsUpgrade;
    private boolean hasCombatUpgrade;
    private boolean hasEntityManipulationUpgrade;
    private boolean hasItemPickupUpgrade;
    private boolean hasLocomotionUpgrade;

    /**
     * -1 means no scale is recorded: not yet, or it was restored when the screen was removed.
     */
    private int guiScaleBefore = -1;

    public BackpackInventoryScreen(BackpackInventoryMenu screenContainer, Inventory inv,
            Component titleIn) {
        super(screenContainer, inv, titleIn);

        // f_97726_ and f_97727_ are read back in m_7856_ as the panel's width (400) and height
        // (240), so the fit test, the centring and every widget position depend on them.
        this.f_97726_ = 400;
        this.f_97727_ = 240;
        this.f_97731_ = -9999; // Disable container label
    }

    /**
     * Every flag is false when no backpack is found. This runs in m_7856_, on every m_181908_ and
     * on every renderCustomBackground, so tab visibility follows upgrade changes within one frame.
     */
    private void updateUpgradeCache() {
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(
                Minecraft.m_91087_().f_91074_);
        hasBlockOpsUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack,
                FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get());
        hasCombatUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack,
                FTechEquipment.COMBAT_UPGRADE_ITEM.get());
        hasEntityManipulationUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack,
                FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get());
        hasItemPickupUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack,
                FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get());
        hasLocomotionUpgrade = backpack != null && BackpackItem.hasUpgrade(backpack,
                FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get());
    }

    /**
     * Gives each enabled tab a slot index by walking the tabs in a fixed order and counting only
     * the upgrade tabs whose flag is set, so visible tabs pack to the left with no gaps. Example:
     * with only combat and locomotion installed, STORAGE is 0, UPGRADES 1, COMBAT 2 and LOCOMOTION
     * 3, so LOCOMOTION sits at tabStartX + 96. The walk hard-codes the same order as the Tab
     * constants.
     */
    private int getTabX(Tab tab) {
        int position = 0;

        // Storage is always first
        if (tab == Tab.STORAGE)
            return tabStartX + position * (TAB_WIDTH + TAB_SPACING);
        position++;

        // Upgrades is always second (always available)
        if (tab == Tab.UPGRADES)
            return tabStartX + position * (TAB_WIDTH + TAB_SPACING);
        position++;

        // Then upgrade tabs (only show if upgrades are installed)
        if (hasBlockOpsUpgrade) {
            if (tab == Tab.BLOCK_OPERATIONS)
                return tabStartX + position * (TAB_WIDTH + TAB_SPACING);
            position++;
        }
        if (hasCombatUpgrade) {
            if (tab == Tab.COMBAT)
                return tabStartX + position * (TAB_WIDTH + TAB_SPACING);
            position++;
        }
        if (hasEntityManipulationUpgrade) {
            if (tab == Tab.ENTITY_MANIPULATION)
                return tabStartX + position * (TAB_WIDTH + TAB_SPACING);
            position++;
        }
        if (hasItemPickupUpgrade) {
            if (tab == Tab.ITEM_PICKUP)
                return tabStartX + position * (TAB_WIDTH + TAB_SPACING);
            position++;
        }
        if (hasLocomotionUpgrade) {
            if (tab == Tab.LOCOMOTION)
                return tabStartX + position * (TAB_WIDTH + TAB_SPACING);
            position++;
        }

        // Reached only for an upgrade tab whose flag is false, which returns the storage tab's x.
        // If the open tab's upgrade is removed between ticks, renderCustomBackground places the
        // selected tab here until m_181908_ switches back to storage.
        return tabStartX; // fallback
    }

    /**
     * These conditions must match the flags tested in getTabX. Every loop over tabs calls this
     * first, so disabled tabs are not drawn, hovered or clicked.
     */
    private boolean isTabEnabled(Tab tab) {
        return switch (tab) {
            case STORAGE, UPGRADES -> true;
            case BLOCK_OPERATIONS -> hasBlockOpsUpgrade;
            case COMBAT -> hasCombatUpgrade;
            case ENTITY_MANIPULATION -> hasEntityManipulationUpgrade;
            case ITEM_PICKUP -> hasItemPickupUpgrade;
            case LOCOMOTION -> hasLocomotionUpgrade;
        };
    }

    /**
     * Records the GUI scale once, may lower it so the panel fits, lays out the panel and tabs,
     * tells the menu and the other side the open tab, and builds that tab's content if a backpack
     * is found.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        assert this.f_96541_ != null;

        // Sometimes the screen is too big to work with, so lower the GUI scale
        if (guiScaleBefore == -1) {
            // guiScaleBefore stays set until m_7861_, so any later m_7856_ call on this instance
            // skips this block and keeps the first reading.
            guiScaleBefore = Minecraft.m_91087_().f_91066_.m_231928_().m_231551_();

            int tabsHeightAbovePanel = 24;
            int totalGuiHeight = tabsHeightAbovePanel + f_97727_;
            int totalGuiWidth = f_97726_;
            int padding = 10;

            // Worked example: with f_96543_ of 380 and f_96544_ of 260, scaleX = 360 / 400 = 0.9
            // and scaleY = 240 / 264 ≈ 0.909. The smaller value, 0.9, is not below 0.90, so the
            // third branch runs.
            float scaleX = (float) (this.f_96543_ - padding * 2) / totalGuiWidth;
            float scaleY = (float) (this.f_96544_ - padding * 2) / totalGuiHeight;
            float scale = Math.min(scaleX, scaleY);

            System.out.println("Scale: " + scale);

            // Below 0.85 the option is set to 1, below 0.90 to 2, and below 1.0 to 3, but never to
            // the GUI scale in use or above it. At 1.0 or more it is left alone.
            int lowerScale = Math.max(1, (int) Minecraft.m_91087_().m_91268_().m_85449_() - 1);
            // lowerScale is one less than the whole part of m_85449_(), but never under 1.
            // Example: if m_85449_() returns 4.0, lowerScale is 3 and the middle branch sets
            // min(2, 3) = 2. Each branch calls m_5741_ right after changing the option.
            if (scale < 0.85f) {
                Minecraft.m_91087_().f_91066_.m_231928_().m_231514_(1);
                Minecraft.m_91087_().m_5741_();
            } else if (scale < 0.90f) {
                Minecraft.m_91087_().f_91066_.m_231928_().m_231514_(Math.min(2, lowerScale));
                Minecraft.m_91087_().m_5741_();
            } else if (scale < 1.0f) {
                Minecraft.m_91087_().f_91066_.m_231928_().m_231514_(Math.min(3, lowerScale));
                Minecraft.m_91087_().m_5741_();
            }

            System.out.println("Scale: " + Minecraft.m_91087_().f_91066_.m_231928_().m_231551_());
        }

        // The block being centred is the 240-pixel panel plus 24 pixels of tabs above it. Example:
        // f_96544_ of 300 gives (300 - 264) / 2 + 24 = 42. f_96544_ of 250 gives -7 + 24 = 17,
        // which the clamp below raises to 24 so the tabs stay on screen.
        int tabsHeightAbovePanel = 24;
        int panelX = (this.f_96543_ - this.f_97726_) / 2;
        int totalHeight = tabsHeightAbovePanel + this.f_97727_;
        panelY = (this.f_96544_ - totalHeight) / 2 + tabsHeightAbovePanel;

        // Keep the tabs above the panel on screen
        panelY = Math.max(tabsHeightAbovePanel, panelY);

        // f_97735_ and f_97736_ hold the panel's top-left corner. Every widget, the search box and
        // the help button are placed from them.
        this.f_97736_ = this.panelY;
        this.f_97735_ = panelX;

        // panelY - 32 + 8 puts the tab tops 24 pixels above the panel, the same 24 used in the
        // centring, so each 32-pixel tab overlaps the panel by 8.
        this.tabY = this.panelY - TAB_HEIGHT + 8;
        this.tabStartX = panelX + 8;

        // A new Random is made on each m_7856_ call. Until the first call, random and getRandom()
        // are null.
        random = new Random();

        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(this.f_96541_.f_91074_);

        updateUpgradeCache();
        // The menu is set locally and the ordinal is sent on channel 0, so both ends agree on the
        // tab even when it has not changed since the screen was last built.
        this.f_97732_.setCurrentTab(currentTab.ordinal());
        FTechEquipmentNetworking.sendUpdateMenuData(0, currentTab.ordinal());

        // lastRefreshInventory is stamped before building, so m_181908_ rebuilds only for
        // inventory changes that come later. With no backpack, nothing is built and the next
        // m_181908_ closes the screen.
        if (backpack != null) {
            lastRefreshInventory = Instant.now().toEpochMilli();
            updateTabContent(backpack);
        }
    }

    /**
     * Clicking the tab that is already open returns early, which keeps its widgets, scroll
     * position and search focus.
     */
    private void switchTab(Tab tab) {
        if (currentTab == tab)
            return;
        currentTab = tab;

        this.f_97732_.setCurrentTab(tab.ordinal());
        FTechEquipmentNetworking.sendUpdateMenuData(0, tab.ordinal());

        // All widget fields are cleared, not only the ones of the old tab, so the new tab starts
        // with no leftover widgets.
        if (backpackInventoryListWidget != null) {
            this.m_169411_(backpackInventoryListWidget);
            backpackInventoryListWidget = null;
        }
        if (drillSlotsWidget != null) {
            this.m_169411_(drillSlotsWidget);
            drillSlotsWidget = null;
        }
        if (upgradeSlotsWidget != null) {
            this.m_169411_(upgradeSlotsWidget);
            upgradeSlotsWidget = null;
        }
        if (weaponSlotsWidget != null) {
            this.m_169411_(weaponSlotsWidget);
            weaponSlotsWidget = null;
        }
        if (itemPickupWidget != null) {
            this.m_169411_(itemPickupWidget);
            itemPickupWidget = null;
        }
        if (locomotionWidget != null) {
            this.m_169411_(locomotionWidget);
            locomotionWidget = null;
        }

        // Dropping the box here means the next storage build makes a fresh one from
        // currentSearchText, so focus is not carried across tabs.
        if (searchBox != null) {
            this.m_169411_(searchBox);
            searchBox = null;
            searchModeLocked = false;
        }

        // With no backpack the new tab stays empty, and the next m_181908_ closes the screen.
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(this.f_96541_.f_91074_);
        if (backpack != null) {
            updateTabContent(backpack);
        }
    }

    /**
     * Builds the content for currentTab and then replaces the help button so its page matches that
     * tab.
     */
    private void updateTabContent(ItemStack backpack) {
        switch (currentTab) {
            case STORAGE -> updateBackpackItemsDisplay(backpack);
            case UPGRADES -> updateUpgradeSlotsDisplay(backpack);
            case BLOCK_OPERATIONS -> updateDrillSlotsDisplay(backpack);
            case COMBAT -> updateWeaponSlotsDisplay(backpack);
            case ENTITY_MANIPULATION -> updateEntityManipulationDisplay();
            case ITEM_PICKUP -> updateItemPickupDisplay(backpack);
            case LOCOMOTION -> updateLocomotionDisplay(backpack);
        }
        updateHelpButton();
    }

    /**
     * Removes any existing button first, so only one help button is ever added. Its page id
     * depends only on currentTab.
     */
    private void updateHelpButton() {
        if (helpButton != null) {
            this.m_169411_(helpButton);
        }

        String targetPage = switch (currentTab) {
            case STORAGE -> "backpack_storage";
            case UPGRADES -> "backpack_upgrades";
            case BLOCK_OPERATIONS -> "backpack_block_operations";
            case COMBAT -> "backpack_combat";
            case ENTITY_MANIPULATION -> "backpack_entity_manipulation";
            case ITEM_PICKUP -> "backpack_item_pickup";
            case LOCOMOTION -> "backpack_locomotion";
        };

        // The button sits 20 pixels in from the panel's right and bottom edges, at panelX + 380
        // and panelY + 220.
        helpButton = new TabletHelpButton(
            this.f_97735_ + this.f_97726_ - 20,
            this.f_97736_ + this.f_97727_ - 20,
            targetPage
        );
        this.m_142416_(helpButton);
    }

    /**
     * Steps in order: close if there is no backpack, play a sound on animation changes, advance
     * the animation, refresh the upgrade flags, fall back from a disabled tab, rebuild on a newer
     * inventory time, then sync the search text.
     */
    @Override
    protected void m_181908_() {
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(this.f_96541_.f_91074_);
        if (backpack == null) {
            m_7379_();
            return;
        }

        // The sound plays when the state first reaches 10 or more, or changes while it is at 10 or
        // more. lastAnimationState is read before it is overwritten, which is what makes the
        // change visible.
        var newState = this.f_97732_.getUpgradeAlreadyInstalledAnimationState();
        if (newState >= 10
                && (lastAnimationState < 10 || newState != lastAnimationState)) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance
                    .m_119755_(SoundEvents.f_12167_.m_203334_(),
                            0.5f, 0.1f));
        }
        lastAnimationState = newState;

        // State 2 drops to 1 and the counter is reset to 20. In state 1 the counter is tested
        // before it is decremented, so the tests see 20, 19, down to 0, and on the 21st tick the
        // state drops to 0.
        if (newState == 2) {
            resetTickCountFloating();
        } else if (newState == 1) {
            if (upgradeAlreadyInstalledAnimationTickCount-- <= 0) {
                resetTickCountFloating();
            }
        }

        // A state of 100 or more is reduced by 90 on the next tick, for example 105 becomes 15,
        // and the counter is reset. A state from 10 to 99 then counts down the same 21 ticks
        // before resetTickCountInventory(true) sets it to 0. Both animations share one counter.
        if (newState >= 100) {
            resetTickCountInventory(false);
        } else if (newState >= 10) {
            if (upgradeAlreadyInstalledAnimationTickCount-- <= 0) {
                resetTickCountInventory(true);
            }
        }

        // Refreshed before the isTabEnabled check so a removed upgrade is detected on the same
        // tick.
        updateUpgradeCache();

        // If the upgrade for the open tab was removed, this falls back to STORAGE through
        // switchTab. The early return defers the inventory refresh and search sync to the next
        // tick.
        if (!isTabEnabled(currentTab)) {
            switchTab(Tab.STORAGE);
            return;
        }

        BackpackComponent backpackComponent = BackpackItem.getMetaComponent(backpack);

        // lastUpdatedInventory() is compared directly with epoch milliseconds from Instant.now().
        // The new stamp is taken before the rebuild.
        if (backpackComponent.lastUpdatedInventory() > lastRefreshInventory) {
            lastRefreshInventory = Instant.now().toEpochMilli();

            // Same dispatch as updateTabContent but without updateHelpButton, so an inventory
            // refresh leaves the help button as it is.
            switch (currentTab) {
                case STORAGE -> updateBackpackItemsDisplay(backpack);
                case UPGRADES -> updateUpgradeSlotsDisplay(backpack);
                case BLOCK_OPERATIONS -> updateDrillSlotsDisplay(backpack);
                case COMBAT -> updateWeaponSlotsDisplay(backpack);
                case ENTITY_MANIPULATION -> updateEntityManipulationDisplay();
                case ITEM_PICKUP -> updateItemPickupDisplay(backpack);
                case LOCOMOTION -> updateLocomotionDisplay(backpack);
            }
        }

        if (this.searchBox == null) {
            this.searchModeLocked = false;
        }

        // Runs after any rebuild, so text pulled from the viewer filters the list built on this
        // tick.
        syncSearchBoxWithRecipeViewers();
    }

    /**
     * Keeps the backpack screen's search box and the recipe viewer search bar in
     * sync when storage tab is active. Includes focus conflict handling.
     */
    private void syncSearchBoxWithRecipeViewers() {
        // Only the storage tab has a search box, so the sync does nothing on other tabs and before
        // the box exists.
        if (currentTab != Tab.STORAGE || this.searchBox == null) {
            return;
        }

        // 1) Check if viewer search has focus - that takes priority
        boolean externalFocused = RecipeViewerSearchSync.isExternalSearchFocused();
        if (externalFocused) {
            // Clear our search box focus to prevent conflicts
            if (this.searchBox.m_93696_()) {
                this.searchBox.m_93692_(false);
                // Screen focus is cleared only if the box holds it, so another focused child keeps
                // its focus.
                if (m_7222_() == this.searchBox) {
                    m_7522_(null);
                }
            }

            // Read from viewer and update our box (but don't sync back)
            String externalSearchText = RecipeViewerSearchSync.getSearchText();
            // A null or unchanged viewer text leaves the box alone, so the box is not written
            // every tick.
            if (externalSearchText != null && !externalSearchText.equals(this.currentSearchText)) {
                this.searchBox.m_94144_(externalSearchText);
            }
            return;
        }

        // 2) Our search box has focus but viewer doesn't - sync to viewer
        if (this.searchBox.m_93696_()) {
            // While our box is focused, its text is pushed to the viewer on every tick, even when
            // it has not changed.
            RecipeViewerSearchSync.setSearchText(this.currentSearchText);
            return;
        }

        // 3) Neither has focus - sync from viewer to our box
        String externalSearchText = RecipeViewerSearchSync.getSearchText();
        // Case 3 uses the same guard as case 1.
        if (externalSearchText != null && !externalSearchText.equals(this.currentSearchText)) {
            this.searchBox.m_94144_(externalSearchText);
        }
    }

    /**
     * Counted in calls to m_181908_, since the counter drops by one per call.
     */
    public static final int UPGRADE_ANIMATION_DURATION = 20;
    /**
     * Shared by the floating and inventory animations and read by m_280211_ for the tint and
     * jitter strength.
     */
    private int upgradeAlreadyInstalledAnimationTickCount = UPGRADE_ANIMATION_DURATION;
    /**
     * The state seen on the previous tick, used only for the sound test in m_181908_.
     */
    private int lastAnimationState = 0;

    /**
     * Lowers the state by one, taking 2 to 1 and 1 to 0, and restarts the counter.
     */
    private void resetTickCountFloating() {
        updateAnimationState(
                this.f_97732_.getUpgradeAlreadyInstalledAnimationState() - 1);
        upgradeAlreadyInstalledAnimationTickCount = UPGRADE_ANIMATION_DURATION;
    }

    /**
     * With true the state goes to 0. With false 90 is subtracted, for example 100 becomes 10. The
     * counter restarts either way.
     */
    private void resetTickCountInventory(boolean resetState) {
        updateAnimationState(resetState ? 0
                : this.f_97732_.getUpgradeAlreadyInstalledAnimationState() - 90);
        upgradeAlreadyInstalledAnimationTickCount = UPGRADE_ANIMATION_DURATION;
    }

    /**
     * Sets the menu locally and sends the same value on channel 1, so the animation does not wait
     * for a round trip.
     */
    private void updateAnimationState(int value) {
        this.f_97732_.setUpgradeAlreadyInstalledAnimationState(value);
        FTechEquipmentNetworking.sendUpdateMenuData(1, value);
    }

    /**
     * Each tab widget is rebuilt from scratch at the panel origin with this screen as its parent,
     * so it always shows the stack passed in.
     */
    void updateDrillSlotsDisplay(ItemStack backpack) {
        if (drillSlotsWidget != null)
            this.m_169411_(drillSlotsWidget);
        drillSlotsWidget = new BackpackDrillSlotsWidget(this, this.f_96541_, this.f_97735_, this.f_97736_, backpack);
        this.m_142416_(drillSlotsWidget);
    }

    void updateWeaponSlotsDisplay(ItemStack backpack) {
        if (weaponSlotsWidget != null)
            this.m_169411_(weaponSlotsWidget);
        weaponSlotsWidget = new BackpackWeaponSlotsWidget(this, this.f_96541_, this.f_97735_, this.f_97736_, backpack);
        this.m_142416_(weaponSlotsWidget);
    }

    void updateItemPickupDisplay(ItemStack backpack) {
        if (itemPickupWidget != null)
            this.m_169411_(itemPickupWidget);
        itemPickupWidget = new BackpackItemPickupWidget(this, this.f_96541_, this.f_97735_, this.f_97736_, backpack);
        this.m_142416_(itemPickupWidget);
    }

    void updateLocomotionDisplay(ItemStack backpack) {
        if (locomotionWidget != null)
            this.m_169411_(locomotionWidget);
        locomotionWidget = new BackpackLocomotionWidget(this, this.f_96541_, this.f_97735_, this.f_97736_, backpack);
        this.m_142416_(locomotionWidget);
    }

    void updateEntityManipulationDisplay() {
        // Entity manipulation is keybind-based and has no widget; hints are drawn in the background
    }

    /**
     * Follows the same remove-then-add pattern as the other tab widgets.
     */
    void updateUpgradeSlotsDisplay(ItemStack backpack) {
        if (upgradeSlotsWidget != null)
            this.m_169411_(upgradeSlotsWidget);
        upgradeSlotsWidget = new BackpackUpgradeSlotsWidget(this, this.f_96541_, this.f_97735_, this.f_97736_, backpack);
        this.m_142416_(upgradeSlotsWidget);
    }

    void updateBackpackItemsDisplay(ItemStack backpack) {
        double scrollAmount = 0;

        // The old list's m_93517_() value is passed into the new list as scrollAmount, so rebuilds
        // caused by typing or by refreshes keep the position. A first build starts at 0.
        if (backpackInventoryListWidget != null) {
            scrollAmount = backpackInventoryListWidget.m_93517_();
            this.m_169411_(backpackInventoryListWidget);
        }

        // Every caller checks for a null backpack before calling.
        assert backpack != null;
        // Emptied entries are kept, so each row's slot stays the server's index.
        List<BackpackItemComponent> readonlyInventory = BackpackItem.getReadonlyInventory(backpack, false);

        // Filtering keeps the matching entries as they are, so each row still carries its own
        // server slot.
        List<BackpackItemComponent> filteredInventory = filterItems(readonlyInventory, currentSearchText);

        backpackInventoryListWidget = new BackpackInventoryListWidget(
                this,
                this.f_96541_,
                this.f_97735_,
                this.f_97736_,
                filteredInventory,
                scrollAmount
        );
        this.m_142416_(backpackInventoryListWidget);

        // A box is made only when none exists or it is no longer in m_6702_(), so refreshes keep
        // the existing box, its text and its focus.
        if (searchBox == null || !m_6702_().contains(searchBox)) {
            createSearchBox();
        }
    }

    private void createSearchBox() {
        if (searchBox != null) {
            this.m_169411_(searchBox);
        }

        // The box spans the panel less 9 pixels on each side, 382 by 11 pixels at panelX + 9,
        // panelY + 8.
        int searchBoxWidth = this.f_97726_ - 18;
        int searchBoxX = this.f_97735_ + 9;
        int searchBoxY = this.f_97736_ + 8;

        searchBox = new EditBox(
                this.f_96547_,
                searchBoxX,
                searchBoxY,
                searchBoxWidth,
                11,
                Component.m_237115_("gui.f_tech_equipment.search"));
        searchBox.m_94199_(50);
        searchBox.m_94182_(true);
        searchBox.m_94194_(true);
        searchBox.m_94202_(0xFFFFFF);
        // m_94144_ runs before m_94151_ attaches onSearchTextChanged, so restoring the saved text
        // cannot call that handler and start a nested rebuild inside updateBackpackItemsDisplay.
        searchBox.m_94144_(currentSearchText);
        searchBox.m_257771_(Component.m_237113_("Search... (#tag @mod)")
                .m_130938_(style -> style.m_178520_(0x808080)));

        searchBox.m_94151_(this::onSearchTextChanged);
        
        this.m_142416_(searchBox);
        
        // Don't auto-focus - only focus on Ctrl+F or explicit right-click
    }

    /**
     * Does nothing when the text has not changed. The text is kept on any tab, but the list is
     * rebuilt only when storage is open.
     */
    private void onSearchTextChanged(String newText) {
        if (!newText.equals(currentSearchText)) {
            currentSearchText = newText;
            ItemStack backpack = FTechEquipment.getBackpackOnPlayer(this.f_96541_.f_91074_);
            if (backpack != null && currentTab == Tab.STORAGE) {
                updateBackpackItemsDisplay(backpack);
            }
        }
    }

    /**
     * A null or empty search returns the same list instance. Otherwise a new list of matches is
     * built.
     */
    private List<BackpackItemComponent> filterItems(List<BackpackItemComponent> items, String searchText) {
        if (searchText == null || searchText.isEmpty()) {
            return items;
        }

        // Text that is only spaces trims to empty, so itemMatchesSearch accepts everything and the
        // result is a full copy.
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
     * The search arrives already trimmed and lower-cased from filterItems, and only the item side
     * is lower-cased here. Text starting with # matches tags, text starting with @ matches the
     * item id's namespace, and anything else is a substring of the display name.
     */
    private boolean itemMatchesSearch(ItemStack itemStack, String search) {
        if (search.isEmpty()) {
            return true;
        }

        // A lone # or @ matches every item.
        if (search.startsWith("#")) {
            String tagSearch = search.substring(1);
            if (tagSearch.isEmpty()) {
                return true;
            }

            List<TagKey<Item>> tags = itemStack.m_204131_().toList();
            for (TagKey<Item> tag : tags) {
                String tagPath = tag.f_203868_().m_135815_().toLowerCase(Locale.ROOT);
                String tagNamespace = tag.f_203868_().m_135827_().toLowerCase(Locale.ROOT);

                // The tag path alone or "namespace:path" may contain the text. Example: a tag with
                // namespace forge and path ores/iron matches both #ores and #forge:ores.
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

            // Matches on the namespace of the registry id, so @mine matches every item in the
            // minecraft namespace.
            ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(itemStack.m_41720_());
            String namespace = itemId.m_135827_().toLowerCase(Locale.ROOT);

            return namespace.contains(modSearch);
        }

        // Uses the stack's current display name, so a renamed item is found by its new name.
        String itemName = itemStack.m_41786_().getString().toLowerCase(Locale.ROOT);
        return itemName.contains(search);
    }

    /**
     * Left empty. The panel, tabs and slot frames come from renderCustomBackground, which m_88315_
     * calls before super.m_88315_.
     */
    @Override
    // Draws non-tooltips
    protected void m_7286_(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
    }

    /**
     * Left empty, so no labels are drawn in this pass.
     */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * xOffset uses the same formula as panelX in m_7856_. Drawing order matters: unselected tabs,
     * then the panel with a gap under the selected tab, then the selected tab on top, then icons,
     * slot frames, the capacity count and the hints.
     */
    public void renderCustomBackground(GuiGraphics guiGraphics) {
        int xOffset = (this.f_96543_ - this.f_97726_) / 2;

        // Update cache each frame to detect upgrade changes
        updateUpgradeCache();

        int selectedTabX = getTabX(currentTab);
        // The gap position is relative to the panel's left edge. Example: the third tab is at
        // tabStartX + 64 = panelX + 72, so tabGapX is 72.
        int tabGapX = selectedTabX - xOffset;
        int iconOffset = 8;
        int iconY = tabY + iconOffset;

        // Render unselected tabs first (but not the selected one)
        for (Tab tab : Tab.values()) {
            if (!isTabEnabled(tab))
                continue;

            int tabX = getTabX(tab);
            boolean isSelected = (tab == currentTab);

            // Draw unselected tabs first
            if (!isSelected) {
                FTechClientUtils.drawGuiTab(guiGraphics, tabX, tabY,
                        TAB_WIDTH, TAB_HEIGHT, false);
            }
        }

        FTechClientUtils.drawGenericGuiBackgroundWithTab(guiGraphics, xOffset, this.panelY, this.f_97726_, this.f_97727_, tabGapX,
                TAB_WIDTH);

        // Draw active tab on top to cover any overlap
        FTechClientUtils.drawGuiTab(guiGraphics, selectedTabX, tabY,
                TAB_WIDTH, TAB_HEIGHT, true);

        for (Tab tab : Tab.values()) {
            if (!isTabEnabled(tab))
                continue;

            int tabX = getTabX(tab);
            ResourceLocation icon = switch (tab) {
                case STORAGE -> TAB_ICON_STORAGE;
                case UPGRADES -> TAB_ICON_UPGRADES;
                case BLOCK_OPERATIONS -> TAB_ICON_BLOCK_OPS;
                case COMBAT -> TAB_ICON_COMBAT;
                case ENTITY_MANIPULATION -> TAB_ICON_ENTITY_MANIPULATION;
                case ITEM_PICKUP -> TAB_ICON_ITEM_PICKUP;
                case LOCOMOTION -> TAB_ICON_LOCOMOTION;
            };
            guiGraphics.m_280163_(icon, tabX + iconOffset, iconY, 0, 0, 16, 16, 16, 16);
        }

        int inventoryXOffset = (this.f_97726_ - (9 * 18)) / 2;
        int yOffset = 70;

        // Player inventory slot backgrounds
        for (int row = 0; row < 3; ++row) {
            // inventoryXOffset = (400 - 162) / 2 = 119 centres the 9 columns of 18 pixels. Each
            // 18-pixel frame is drawn one pixel up and left of its grid point, with rows at panelY
            // + 153, 171 and 189.
            for (int col = 0; col < 9; ++col) {
                guiGraphics.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE,
                        xOffset + inventoryXOffset + col * 18 - 1,
                        yOffset + this.panelY + 84 + row * 18 - 1, 0, 0, 18, 18, 18, 18);
            }
        }

        // The fourth row sits 58 pixels below the first grid row, at panelY + 211, leaving a gap
        // above it.
        for (int col = 0; col < 9; ++col) {
            guiGraphics.m_280163_(FTechClientUtils.GUI_SLOT_TEXTURE,
                    xOffset + inventoryXOffset + col * 18 - 1,
                    yOffset + this.panelY + 142 - 1, 0, 0, 18, 18, 18, 18);
        }

        // Draw capacity counter to the right of the main inventory rows
        var backpack = FTechEquipment.getBackpackOnPlayer(
                Minecraft.m_91087_().f_91074_);
        if (backpack != null) {
            int currentItems = BackpackItem.getCurrentItemCount(backpack);
            int maxCapacity = BackpackItem.getMaxCapacity(backpack);
            String capacityText = currentItems + " / " + maxCapacity;

            // Position text immediately after the inventory slots, vertically centred on the three main rows
            int capacityLabelX = xOffset + inventoryXOffset + (9 * 18) + 8;
            // The label starts at panelX + 289, 8 pixels past the last column, and at panelY +
            // 177.
            int capacityLabelY = yOffset + this.panelY + 84 + 27 - 4;

            // Color code based on capacity: red if full, orange if above 80%, gray otherwise
            int color;
            // Example with a maximum of 1000: 1000 items is red, 801 is orange because 801 >
            // 800.0, and 800 is grey. With a maximum of 0, even 0 items shows red.
            if (currentItems >= maxCapacity) {
                color = 0xFF6666; // Red when at/over capacity
            } else if (currentItems > maxCapacity * 0.8) {
                color = 0xFFAA00; // Orange when above 80%
            } else {
                color = 0xAAAAAA; // Gray by default
            }

            guiGraphics.m_280056_(this.f_96547_, capacityText, capacityLabelX, capacityLabelY, color, false);
        }

        // Render entity manipulation hint text
        if (currentTab == Tab.ENTITY_MANIPULATION) {
            // The key names are read on every frame, so a rebound key shows at once.
            String grabKey = FTechEquipmentKeybindings.BACKPACK_ENTITY_GRAB_KEYBINDING.m_90863_().getString();
            String releaseKey = FTechEquipmentKeybindings.BACKPACK_ENTITY_RELEASE_KEYBINDING.m_90863_().getString();

            int textX = xOffset + 18;
            int textY = this.panelY + 24;

            guiGraphics.m_280614_(this.f_96547_,
                Component.m_237110_("tab.f_tech_equipment.entity_manipulation.hint_1", grabKey),
                textX, textY, 0xD4D4D4, false);

            guiGraphics.m_280614_(this.f_96547_,
                Component.m_237110_("tab.f_tech_equipment.entity_manipulation.hint_2", releaseKey),
                textX, textY + 14, 0xD4D4D4, false);

            guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("tab.f_tech_equipment.entity_manipulation.hint_3"),
                textX, textY + 28, 0xA9A9A9, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        this.renderCustomBackground(guiGraphics);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

        m_280072_(guiGraphics, mouseX, mouseY);

        // Runs after m_280072_ so the tab tooltip draws over everything else. Tabs never overlap,
        // so at most one tooltip is drawn and the loop stops at it.
        for (Tab tab : Tab.values()) {
            if (!isTabEnabled(tab))
                continue;

            int tabX = getTabX(tab);
            if (isMouseOverTab(mouseX, mouseY, tabX)) {
                Component tooltip = switch (tab) {
                    case STORAGE -> Component.m_237115_("tab.f_tech_equipment.storage");
                    case UPGRADES -> Component.m_237115_("tab.f_tech_equipment.upgrades");
                    case BLOCK_OPERATIONS -> Component.m_237115_("tab.f_tech_equipment.block_operations");
                    case COMBAT -> Component.m_237115_("tab.f_tech_equipment.combat");
                    case ENTITY_MANIPULATION -> Component.m_237115_("tab.f_tech_equipment.entity_manipulation");
                    case ITEM_PICKUP -> Component.m_237115_("tab.f_tech_equipment.item_pickup");
                    case LOCOMOTION -> Component.m_237115_("tab.f_tech_equipment.locomotion");
                };
                guiGraphics.m_280557_(this.f_96547_, tooltip, mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Created in m_7856_ and read by m_280211_ and getRandom.
     */
    Random random;

    /**
     * When the menu's animation state is non-zero, each item is tinted red and shifted by a random
     * offset that shrinks as the counter falls. Example: counter 10 with m_91297_() at 0.5 gives
     * 9.5 / 20 = 0.475, so green and blue are 0.525 and the shift is at most 0.475 pixels.
     */
    @Override
    protected void m_280211_(GuiGraphics guiGraphics, ItemStack itemStack, int posX, int posY, String countText) {
        float randX = 0;
        float randY = 0;
        // multiplier runs from about 1 just after a reset down to 0 as the counter falls. At 1 the
        // tint is pure red and the jitter spans ±1 pixel. At 0.5 green and blue are halved.
        float multiplier = (this.upgradeAlreadyInstalledAnimationTickCount - f_96541_.m_91297_())
                / UPGRADE_ANIMATION_DURATION;

        if (this.f_97732_.getUpgradeAlreadyInstalledAnimationState() != 0) {
            randX = random.nextFloat(-1.0f, 1.0f);
            randY = random.nextFloat(-1.0f, 1.0f);

            RenderSystem.setShaderColor(1f, 1f - multiplier, 1f - multiplier, 1.0f);
        }

        guiGraphics.m_280168_().m_85836_();
        // At state 0 both random values stay 0, so the translate moves only along z by 232.
        guiGraphics.m_280168_().m_252880_(randX * multiplier, randY * multiplier, 232);
        guiGraphics.m_280480_(itemStack, posX, posY);
        // The count text is drawn 8 pixels higher whenever f_97711_.m_41619_() is false.
        guiGraphics.m_280302_(this.f_96547_, itemStack, posX, posY - (this.f_97711_.m_41619_() ? 0 : 8), countText);
        // The shader colour is global, so it is reset before the pose is popped to keep the tint
        // off later draws.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1.0f);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Key codes 70 and 256 are GLFW's F and Escape.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Ctrl+F focuses the search bar
        if (searchBox != null && m_96637_() && keyCode == 70) {
            searchBox.m_93692_(true);
            this.m_7522_(searchBox);
            return true;
        }
        
        // While the box is focused every key is consumed: Escape only drops focus, and the close
        // keys do nothing so typing their letter cannot close the screen.
        if (isSearchBoxActive()) {
            if (keyCode == 256) {
                this.searchModeLocked = false;
                this.searchBox.m_93692_(false);
                this.m_7522_(null);
                return true;
            }

            if (isInventoryCloseKey(keyCode, scanCode)) {
                return true;
            }

            if (this.searchBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }

            return true;
        }

        // Without search focus, either close key or Escape closes the screen.
        if (isInventoryCloseKey(keyCode, scanCode)) {
            this.m_7379_();
            return true;
        }

        if (keyCode == 256) {
            this.m_7379_();
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Characters reach the box only while it is focused. Otherwise they go to the parent.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (isSearchBoxActive()) {
            return this.searchBox.m_5534_(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Swallows the release of a close key while typing, matching the press handling in m_7933_.
     */
    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        if (isSearchBoxActive() && isInventoryCloseKey(keyCode, scanCode)) {
            return true;
        }
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    private boolean isSearchBoxActive() {
        return this.searchBox != null && this.searchBox.m_93696_();
    }

    /**
     * True for a key matching either f_96541_.f_91066_.f_92092_ or the backpack inventory
     * keybinding.
     */
    private boolean isInventoryCloseKey(int keyCode, int scanCode) {
        assert this.f_96541_ != null;
        return this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)
            || FTechEquipmentKeybindings.BACKPACK_INVENTORY_KEYBINDING.m_90832_(keyCode, scanCode);
    }

    /**
     * Order matters: focus is cleared by a click outside the box, a right click on the box clears
     * and focuses it, a left click on a tab switches tabs, and anything else goes to super with
     * the transformed coordinates.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        double scaledMouseX = transformMouseX(mouseX);
        double scaledMouseY = transformMouseY(mouseY);
        
        // Clear search box focus if clicking outside of it
        if (this.searchBox != null
                && this.searchBox.m_93696_()
                && !this.searchBox.m_5953_(scaledMouseX, scaledMouseY)) {
            this.searchBox.m_93692_(false);
            if (this.m_7222_() == this.searchBox) {
                this.m_7522_(null);
            }
        }

        // Handle right-click on search box to clear and focus
        if (button == 1 && this.searchBox != null && this.searchBox.m_5953_(scaledMouseX, scaledMouseY)) {
            // Emptying the box is done while it is still on screen, so the cleared text also
            // reaches currentSearchText through the box.
            this.searchBox.m_94144_("");
            this.searchBox.m_93692_(true);
            this.m_7522_(this.searchBox);
            return true;
        }

        // A left click on a tab is consumed and does not reach the widgets of the old tab.
        if (button == 0) {
            for (Tab tab : Tab.values()) {
                if (!isTabEnabled(tab))
                    continue;

                int tabX = getTabX(tab);
                if (isMouseOverTab(mouseX, mouseY, tabX)) {
                    this.searchModeLocked = false;
                    switchTab(tab);
                    return true;
                }
            }
        }

        return super.m_6375_(scaledMouseX, scaledMouseY, button);
    }

    // Mouse coordinate transform hooks; currently the identity
    private double transformMouseX(double mouseX) {
        return mouseX;
    }

    private double transformMouseY(double mouseY) {
        return mouseY;
    }

    /**
     * The ranges are half-open, so a tab at tabX covers tabX to tabX + 31 and the next tab starts
     * at tabX + 32.
     */
    private boolean isMouseOverTab(double mouseX, double mouseY, int tabX) {
        double scaledMouseX = transformMouseX(mouseX);
        double scaledMouseY = transformMouseY(mouseY);
        
        return scaledMouseX >= tabX && scaledMouseX < tabX + TAB_WIDTH &&
                scaledMouseY >= tabY && scaledMouseY < tabY + TAB_HEIGHT;
    }

    // This tells forge to send the mouse drag event even though it interacts with
    // another widget so the widget will be scrolled correctly
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The result of super is ignored. The drag is forwarded to the focused child only when
        // m_7282_() is true and the left button is held.
        double scaledMouseX = transformMouseX(mouseX);
        double scaledMouseY = transformMouseY(mouseY);
        
        // Allow constraining the dragging within our GUI
        super.m_7979_(scaledMouseX, scaledMouseY, button, dragX, dragY);

        if (this.m_7222_() != null && this.m_7282_() && button == 0) {
            return this.m_7222_().m_7979_(scaledMouseX, scaledMouseY, button, dragX, dragY);
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        double scaledMouseX = transformMouseX(mouseX);
        double scaledMouseY = transformMouseY(mouseY);
        
        // A left release over a tab is consumed, matching the click that switched tabs, so the new
        // tab's widgets do not receive it.
        if (button == 0) {
            for (Tab tab : Tab.values()) {
                if (!isTabEnabled(tab))
                    continue;

                int tabX = getTabX(tab);
                if (isMouseOverTab(mouseX, mouseY, tabX)) {
                    return true;
                }
            }
        }

        super.m_6348_(scaledMouseX, scaledMouseY, button);

        // When m_7282_() is true it is set to false through m_7897_, and the release goes to the
        // focused child if there is one.
        if (button == 0 && this.m_7282_()) {
            this.m_7897_(false);
            if (this.m_7222_() != null) {
                return this.m_7222_().m_6348_(scaledMouseX, scaledMouseY, button);
            }
        }

        // Otherwise the release goes to the child under the cursor, and only a child that accepts
        // it makes this return true.
        return m_94729_(scaledMouseX, scaledMouseY).filter(listener -> listener.m_6348_(scaledMouseX, scaledMouseY, button))
                .isPresent();
    }

    /**
     * Returns null before m_7856_ has run.
     */
    public Random getRandom() {
        return this.random;
    }

    /**
     * Exposes the shared counter that m_181908_ decrements once per tick.
     */
    public int getUpgradeAlreadyInstalledAnimationTickCount() {
        return upgradeAlreadyInstalledAnimationTickCount;
    }

    /**
     * The scale recorded in m_7856_ is restored whenever the screen is removed: closed, replaced
     * by another screen or closed by the server.
     */
    @Override
    public void m_7861_() {
        super.m_7861_();

        // The recorded value is written back even if m_7856_ left the option unchanged, and
        // m_5741_ is called after it as in m_7856_.
        Minecraft.m_91087_().f_91066_.m_231928_().m_231514_(guiScaleBefore);
        Minecraft.m_91087_().m_5741_();
        guiScaleBefore = -1;
    }
}
