// Stand-in for Minecraft's MenuProvider: names a menu and creates it for a player (Player.openMenu).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
