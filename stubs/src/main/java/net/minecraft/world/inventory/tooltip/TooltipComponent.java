// Stand-in for Minecraft's TooltipComponent: marker for data an item's tooltip image is drawn from.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {}
