// Stand-in for Minecraft's ServerboundContainerClickPacket: a click in the client's open menu, replayed on the server menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ClickType;

public record ServerboundContainerClickPacket(int getContainerId, int getSlotNum, int getButtonNum, ClickType getClickType)
        implements Packet<ServerGamePacketListenerImpl> {
    @Override public void handle(ServerGamePacketListenerImpl listener) { listener.handleContainerClick(this); }
}
