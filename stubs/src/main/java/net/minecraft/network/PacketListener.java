// Stand-in for Minecraft's PacketListener: one end of a connection that packets are handled on.
package net.minecraft.network;

public interface PacketListener {
}
