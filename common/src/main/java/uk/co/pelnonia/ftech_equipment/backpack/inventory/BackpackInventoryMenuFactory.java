/*
 * Supplies the backpack menu. Each call to m_7208_ builds a new BackpackInventoryMenu from the
 * sync id and player inventory and ignores the player argument, while m_5446_ returns a fixed
 * title string.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

public class BackpackInventoryMenuFactory implements MenuProvider {
    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int syncId, Inventory playerInventory, Player player) {
        return new BackpackInventoryMenu(syncId, playerInventory);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("F-Tech Equipment: Backpack");
    }
}
