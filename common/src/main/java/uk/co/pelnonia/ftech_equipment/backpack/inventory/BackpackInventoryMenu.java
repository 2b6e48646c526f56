/*
 * Builds the backpack container screen: 36 slots over the player's main inventory and hotbar, plus
 * two synced integers that hold the selected tab and an upgrade animation value. m_7648_ moves a
 * slot's stack into the backpack, and the current tab decides where it goes. Drills and weapons go
 * onto a free arm, upgrade items go into the upgrade slots, and everything else goes to storage
 * through BackpackItem. Each path first looks up the backpack with
 * FTechEquipment.getBackpackOnPlayer.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackDrillSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackUpgradeSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.BackpackUpgradeItem;

public class BackpackInventoryMenu extends AbstractContainerMenu {
    /**
     * These are tab ids held in data index 0. The storage tab and tabs 4 to 6 have no branch of
     * their own in m_7648_ and use the general storage path.
     */
    public static final int TAB_STORAGE = 0;
    public static final int TAB_UPGRADES = 1;
    public static final int TAB_BLOCK_OPERATIONS = 2;
    public static final int TAB_COMBAT = 3;
    public static final int TAB_ENTITY_MANIPULATION = 4;
    public static final int TAB_ITEM_PICKUP = 5;
    public static final int TAB_LOCOMOTION = 6;

    private final ContainerData data;
    private static final int BACKGROUND_WIDTH = 400;
    /**
     * Nine 18px slots span 162px, so (400 - 162) / 2 = 119 leaves equal margins on both sides of
     * the 400px background.
     */
    private static final int INVENTORY_X_OFFSET = 119;
    private static final int Y_OFFSET = 70;

    public BackpackInventoryMenu(int syncId, Inventory playerInventory) {
        super(FTechEquipment.BACKPACK_INVENTORY_MENU.get(), syncId);
        this.data = new SimpleContainerData(2); // Index 0 for tab, index 1 for upgrade animation
        this.m_38884_(data);

        // Player inventory - 400px wide centered
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots 0 to 26 map row by row to player inventory indices 9 to 35. For
                // example, row 2, column 8 is index 8 + 18 + 9 = 35, drawn at y 154 + 36 = 190.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                    INVENTORY_X_OFFSET + col * 18, 154 + row * 18));
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 become menu slots 27 to 35 at y 212, which is the last main
            // row at 190 plus 18px plus a 4px gap.
            this.m_38897_(new Slot(playerInventory, col, INVENTORY_X_OFFSET + col * 18, 212));
        }
    }

    public int getCurrentTab() {
        return data.m_6413_(0);
    }

    /**
     * The value is not checked against the TAB_ constants, so an unknown number falls into the
     * general storage path.
     */
    public void setCurrentTab(int tab) {
        data.m_8050_(0, tab);
    }

    public int getUpgradeAlreadyInstalledAnimationState() {
        return data.m_6413_(1);
    }

    public void setUpgradeAlreadyInstalledAnimationState(int value) {
        data.m_8050_(1, value);
    }

    /**
     * Moves the whole stack in slot slotIndex into the backpack according to the current tab. It
     * returns a copy of what moved on full success, and an empty stack when nothing moved or only
     * part of it did. With no backpack on the player, or with an empty slot, it changes nothing.
     */
    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        ItemStack backpackStack = FTechEquipment.getBackpackOnPlayer(player);
        if (backpackStack == null) return ItemStack.f_41583_;

        Slot slot = this.f_38839_.get(slotIndex);
        if (slot.m_6657_() && !slot.m_7993_().m_41619_()) {
            ItemStack stackInSlot = slot.m_7993_();
            ItemStack itemToStore = stackInSlot.m_41777_();
            int currentTab = getCurrentTab();

            if (currentTab == TAB_BLOCK_OPERATIONS) {
                // ONLY accept robotic drills
                if (FTechEquipment.isRoboticDrill(itemToStore)) {
                    BackpackDrillSlotsComponent drillSlots = BackpackItem.getDrillSlots(backpackStack);
                    // Arms are tried in BackpackArm.values() order, and the first arm with a null
                    // or empty drill takes the stack. If every arm is occupied, the slot keeps its
                    // stack.
                    for (BackpackArm arm : BackpackArm.values()) {
                        ItemStack armDrill = drillSlots.getDrillForArm(arm);
                        if (armDrill == null || armDrill.m_41619_()) {
                            BackpackItem.setDrillForArm(backpackStack, arm, itemToStore);
                            slot.m_5852_(ItemStack.f_41583_);
                            return itemToStore;
                        }
                    }
                }
                return ItemStack.f_41583_; // Reject non-drills
            } else if (currentTab == TAB_COMBAT) {
                // ONLY accept valid weapons
                if (BackpackWeaponSlotsComponent.isValidWeapon(itemToStore)) {
                    BackpackWeaponSlotsComponent weaponSlots = BackpackItem.getWeaponSlots(backpackStack);
                    for (BackpackArm arm : BackpackArm.values()) {
                        ItemStack armWeapon = weaponSlots.getWeaponForArm(arm);
                        if (armWeapon == null || armWeapon.m_41619_()) {
                            BackpackItem.setWeaponForArm(backpackStack, arm, itemToStore);
                            slot.m_5852_(ItemStack.f_41583_);
                            return itemToStore;
                        }
                    }
                }
                return ItemStack.f_41583_; // Reject non-weapons
            } else if (currentTab == TAB_UPGRADES) {
                // ONLY accept upgrade items
                if (itemToStore.m_41720_() instanceof BackpackUpgradeItem upgradeItem) {
                    BackpackUpgradeSlotsComponent upgradeSlots = BackpackItem.getUpgradeSlots(backpackStack);

                    // Check for duplicates if upgrade doesn't allow multiple
                    boolean hasDuplicate = false;
                    // Upgrades that allow multiples skip this scan, so the same upgrade item can
                    // fill several slots.
                    if (!upgradeItem.allowsMultiple()) {
                        for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++) {
                            ItemStack existingUpgrade = upgradeSlots.getSlot(i);
                            if (!existingUpgrade.m_41619_() && existingUpgrade.m_41720_() == itemToStore.m_41720_()) {
                                // Trigger animation for this slot
                                hasDuplicate = true;
                                // The value encodes the source menu slot and alternates between
                                // two values, so each repeat is a fresh change. For slotIndex 3 it
                                // goes 13, then 103, then 13 again.
                                setUpgradeAlreadyInstalledAnimationState(getUpgradeAlreadyInstalledAnimationState() == 10 + slotIndex ? 100 + slotIndex : 10 + slotIndex);
                                break;
                            }
                        }
                    }

                    // If no duplicate (or multiple allowed), insert into first empty slot
                    if (!hasDuplicate) {
                        // Fills the lowest-numbered null or empty upgrade slot. If all SLOT_COUNT
                        // slots are full, nothing moves.
                        for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++) {
                            ItemStack slotContent = upgradeSlots.getSlot(i);
                            if (slotContent == null || slotContent.m_41619_()) {
                                BackpackItem.setUpgradeSlot(backpackStack, i, itemToStore);
                                slot.m_5852_(ItemStack.f_41583_);
                                return itemToStore;
                            }
                        }
                    }
                }
                return ItemStack.f_41583_; // Reject non-upgrades or duplicates
            } else {
                // Default behavior for all other tabs - store in backpack
                int remaining = BackpackItem.storeItemStack(itemToStore, backpackStack);

                // In a partial fit, a slot holding 64 items with room for 40 gives remaining 24.
                // The slot is left holding 24 and an empty stack is returned, even though 40 items
                // moved.
                if (remaining > 0) {
                    ItemStack newStack = itemToStore.m_41777_();
                    newStack.m_41764_(remaining);
                    slot.m_5852_(newStack);
                    return ItemStack.f_41583_;
                } else {
                    slot.m_5852_(ItemStack.f_41583_);
                }

                return itemToStore;
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Returns true only while FTechEquipment.getBackpackOnPlayer finds a backpack for this player.
     */
    @Override
    public boolean m_6875_(Player player) {
        return FTechEquipment.getBackpackOnPlayer(player) != null;
    }
}
