// Stand-in for Minecraft's ServerboundContainerClosePacket: the client closed its screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundContainerClosePacket(int getContainerId) implements Packet<ServerGamePacketListenerImpl> {
    @Override public void handle(ServerGamePacketListenerImpl listener) { listener.handleContainerClose(this); }
}
