// Stand-in for Minecraft's ClientboundContainerClosePacket: the server closed the open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public record ClientboundContainerClosePacket(int getContainerId) implements Packet<ClientPacketListener> {
    @Override public void handle(ClientPacketListener listener) { listener.handleContainerClose(this); }
}
