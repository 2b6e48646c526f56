// Stand-in for Minecraft's ServerboundUseItemPacket: the client used the item in a hand (not on a block); replayed on the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;

public record ServerboundUseItemPacket(InteractionHand getHand) implements Packet<ServerGamePacketListenerImpl> {
    @Override public void handle(ServerGamePacketListenerImpl listener) { listener.handleUseItem(this); }
}
