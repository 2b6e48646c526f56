package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackUpgradeSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.BackpackUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.StorageUpgradeItem;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/// Unified click-to-install / click-to-remove handler for any of the nine
/// upgrade slots.
///
/// Slot index is the upgrade-slot ordinal (0..8).
///
/// Click semantics (left and right click behave the same):
/// - empty slot, cursor empty → no-op
/// - empty slot, cursor has upgrade → install
/// - slot occupied, cursor empty → remove (cursor gets old)
/// - slot occupied, cursor has upgrade → swap (cursor gets old)
/// - shift-click on occupied slot → remove to player's inventory
public class UpgradeSlotActionHandler
{
    public static void handle(ServerPlayer player, int slotIndex, boolean isRightClick, boolean isShiftClick)
    {
        ItemStack backpackOnPlayer = FTechEquipment.getBackpackOnPlayer(player);
        if (backpackOnPlayer == null) return;
        if (!(player.f_36096_ instanceof BackpackInventoryMenu screenHandler)) return;

        if (slotIndex < 0 || slotIndex >= BackpackUpgradeSlotsComponent.SLOT_COUNT) return;

        BackpackUpgradeSlotsComponent upgradeSlots = BackpackItem.getUpgradeSlots(backpackOnPlayer);
        ItemStack upgradeInSlot = upgradeSlots.getSlot(slotIndex);
        ItemStack cursorStack = screenHandler.m_142621_();

        if (isShiftClick)
        {
            // Shift-click removes upgrade to player inventory (only if present).
            if (upgradeInSlot != null && !upgradeInSlot.m_41619_())
            {
                if (!canRemoveUpgrade(backpackOnPlayer, upgradeInSlot, player, ItemStack.f_41583_))
                    return;

                if (player.m_150109_().m_36054_(upgradeInSlot.m_41777_()))
                {
                    BackpackItem.setUpgradeSlot(backpackOnPlayer, slotIndex, ItemStack.f_41583_);
                }
            }
            return;
        }

        if ((upgradeInSlot == null || upgradeInSlot.m_41619_()) && (cursorStack == null || cursorStack.m_41619_()))
        {
            return; // no-op: empty slot, empty cursor
        }

        if ((upgradeInSlot == null || upgradeInSlot.m_41619_()) && (cursorStack != null && !cursorStack.m_41619_()))
        {
            // Install: cursor → slot.
            if (!(cursorStack.m_41720_() instanceof BackpackUpgradeItem upgradeItem)) return;

            // Duplicate prevention unless multi-instance.
            if (!upgradeItem.allowsMultiple() && BackpackItem.hasUpgrade(backpackOnPlayer, cursorStack.m_41720_()))
            {
                sendAnimation(screenHandler);
                return;
            }

            BackpackItem.setUpgradeSlot(backpackOnPlayer, slotIndex, cursorStack.m_41777_());
            screenHandler.m_142503_(ItemStack.f_41583_);
            return;
        }

        if ((upgradeInSlot != null && !upgradeInSlot.m_41619_()) && (cursorStack == null || cursorStack.m_41619_()))
        {
            // Remove: slot → cursor.
            if (!canRemoveUpgrade(backpackOnPlayer, upgradeInSlot, player, ItemStack.f_41583_))
                return;

            screenHandler.m_142503_(upgradeInSlot.m_41777_());
            BackpackItem.setUpgradeSlot(backpackOnPlayer, slotIndex, ItemStack.f_41583_);
            return;
        }

        if ((upgradeInSlot != null && !upgradeInSlot.m_41619_()) && (cursorStack != null && !cursorStack.m_41619_()))
        {
            // Swap.
            if (!(cursorStack.m_41720_() instanceof BackpackUpgradeItem upgradeItem)) return;

            if (!canRemoveUpgrade(backpackOnPlayer, upgradeInSlot, player, cursorStack))
                return;

            // Duplicate prevention unless multi-instance.
            if (!upgradeItem.allowsMultiple())
            {
                int count = 0;
                for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++)
                {
                    if (i == slotIndex)
                        continue;

                    if (BackpackItem.getUpgradeSlot(backpackOnPlayer, i).m_150930_(cursorStack.m_41720_()))
                        count++;
                }
                if (count > 0)
                {
                    sendAnimation(screenHandler);
                    return;
                }
            }

            ItemStack oldUpgrade = upgradeInSlot.m_41777_();
            BackpackItem.setUpgradeSlot(backpackOnPlayer, slotIndex, cursorStack.m_41777_());
            screenHandler.m_142503_(oldUpgrade);
        }
    }

    /** The replacement upgrade's capacity counts toward the new capacity when upgrades are swapped. */
    private static boolean canRemoveUpgrade(ItemStack backpackOnPlayer, ItemStack upgrade, ServerPlayer player, ItemStack replacement)
    {
        // Storage upgrade: prevent removal if excess items would be lost.
        if (upgrade.m_41720_() instanceof StorageUpgradeItem storageUpgrade)
        {
            int overflow = BackpackItem.getItemsOverCapacity(backpackOnPlayer, storageUpgrade)
                - (replacement.m_41720_() instanceof StorageUpgradeItem incoming ? incoming.getCapacityBonus() : 0);
            if (overflow > 0)
            {
                player.m_213846_(Component.m_237113_("Cannot remove upgrade: " + overflow + " items over new capacity. Remove items first."));
                return false;
            }
        }
        return true;
    }

    private static void sendAnimation(BackpackInventoryMenu screenHandler)
    {
        if (screenHandler.getUpgradeAlreadyInstalledAnimationState() == 1)
        {
            FTechEquipmentNetworking.sendUpdateMenuData(1, 2);
        }

        screenHandler.setUpgradeAlreadyInstalledAnimationState(1);
    }
}
