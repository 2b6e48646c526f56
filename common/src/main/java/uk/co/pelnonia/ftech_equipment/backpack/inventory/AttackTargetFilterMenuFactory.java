/*
 * Supplies a new AttackTargetFilterMenu each time the game opens this provider, passing the
 * container id and player inventory through, and gives it a translatable title. No state is kept
 * between openings.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

/**
 * Opens AttackTargetFilterMenu. The title is a translation key, so the lang files must define
 * screen.f_tech_equipment.attack_target_filter.
 */
public class AttackTargetFilterMenuFactory implements MenuProvider {
    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int syncId, Inventory playerInventory, Player player) {
        // The sync id is passed through unchanged so the client and server menus share one
        // container id.
        return new AttackTargetFilterMenu(syncId, playerInventory);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("screen.f_tech_equipment.attack_target_filter");
    }
}
