// Stand-in for Minecraft's Packet: a message handled on the receiving end (in process, so nothing is serialised).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

@FunctionalInterface
public interface Packet<T extends PacketListener> {
    void handle(T listener);
}
