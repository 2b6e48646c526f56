// Stand-in for Minecraft's LightLayer: the two light channels.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
