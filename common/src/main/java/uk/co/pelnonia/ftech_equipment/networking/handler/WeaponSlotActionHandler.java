package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;

/// Unified click handler for the weapon slots (one per arm).
///
/// Slot ordinal maps to [BackpackArm] via `values()[armOrdinal]`.
/// Click semantics mirror [UpgradeSlotActionHandler] (left and right click behave the same):
/// - empty/empty: no-op
/// - empty slot + cursor weapon: install (cursor cleared)
/// - slot + empty cursor: pick up (slot cleared, cursor receives weapon)
/// - slot + cursor weapon: swap
/// - non-weapon cursor: no-op (validation prevents)
/// - shift-click: move slot weapon to player inventory (only when occupied)
public class WeaponSlotActionHandler
{
    public static void handle(ServerPlayer player, int armOrdinal, boolean isRightClick, boolean isShiftClick)
    {
        ItemStack backpackOnPlayer = FTechEquipment.getBackpackOnPlayer(player);
        if (backpackOnPlayer == null) return;
        if (!(player.f_36096_ instanceof BackpackInventoryMenu screenHandler)) return;

        if (!BackpackItem.hasUpgrade(backpackOnPlayer, FTechEquipment.COMBAT_UPGRADE_ITEM.get()))
            return;

        if (armOrdinal < 0 || armOrdinal >= BackpackArm.values().length) return;
        BackpackArm arm = BackpackArm.values()[armOrdinal];

        BackpackWeaponSlotsComponent weaponSlots = BackpackItem.getWeaponSlots(backpackOnPlayer);
        ItemStack weaponInSlot = weaponSlots.getWeaponForArm(arm);
        ItemStack cursorStack = screenHandler.m_142621_();

        if (isShiftClick)
        {
            if (weaponInSlot != null && !weaponInSlot.m_41619_())
            {
                if (player.m_150109_().m_36054_(weaponInSlot.m_41777_()))
                    BackpackItem.setWeaponForArm(backpackOnPlayer, arm, ItemStack.f_41583_);
            }
            return;
        }

        if ((weaponInSlot == null || weaponInSlot.m_41619_()) && (cursorStack == null || cursorStack.m_41619_()))
            return;

        if ((weaponInSlot == null || weaponInSlot.m_41619_()) && (cursorStack != null && !cursorStack.m_41619_()))
        {
            if (!BackpackWeaponSlotsComponent.isValidWeapon(cursorStack))
                return;

            BackpackItem.setWeaponForArm(backpackOnPlayer, arm, cursorStack.m_41777_());
            screenHandler.m_142503_(ItemStack.f_41583_);
            return;
        }

        if ((weaponInSlot != null && !weaponInSlot.m_41619_()) && (cursorStack == null || cursorStack.m_41619_()))
        {
            screenHandler.m_142503_(weaponInSlot.m_41777_());
            BackpackItem.setWeaponForArm(backpackOnPlayer, arm, ItemStack.f_41583_);
            return;
        }

        if ((weaponInSlot != null && !weaponInSlot.m_41619_()) && (cursorStack != null && !cursorStack.m_41619_()))
        {
            if (!BackpackWeaponSlotsComponent.isValidWeapon(cursorStack))
                return;

            ItemStack oldWeapon = weaponInSlot.m_41777_();
            BackpackItem.setWeaponForArm(backpackOnPlayer, arm, cursorStack.m_41777_());
            screenHandler.m_142503_(oldWeapon);
        }
    }
}
