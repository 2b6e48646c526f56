/*
 * Creates a new LocomotionConfigMenu whenever the provider is asked, using the given container id
 * and player inventory, and names it with a translatable title. Nothing is stored between calls.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

/**
 * Opens LocomotionConfigMenu. The lang files must define the
 * screen.f_tech_equipment.locomotion_config key used as the title.
 */
public class LocomotionConfigMenuFactory implements MenuProvider {
    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int syncId, Inventory playerInventory, Player player) {
        // The menu stays open only while the player still wears a backpack, a check the menu
        // itself makes.
        return new LocomotionConfigMenu(syncId, playerInventory);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("screen.f_tech_equipment.locomotion_config");
    }
}
