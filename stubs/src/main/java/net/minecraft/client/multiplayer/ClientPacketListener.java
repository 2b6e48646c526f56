// Stand-in for Minecraft's ClientPacketListener: the client end of the in-process connection. Packets from the server
// queue here and are handled by handlePackets() after each server tick; packets to the server run on the server thread.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientPacketListener implements PacketListener {
    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private final Queue<Packet<?>> inbound = new ArrayDeque<>();
    public ServerGamePacketListenerImpl serverEnd;

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }

    public void send(Packet<?> packet) { serverEnd.receive(packet); }

    /** A command typed in chat (without the slash); the stand-in server has no commands of its own. */
    public void sendCommand(String command) {}

    public void receive(Packet<?> packet) { inbound.add(packet); }

    @SuppressWarnings("unchecked")
    public void handlePackets() {
        for (Packet<?> p; (p = inbound.poll()) != null; ) ((Packet<ClientPacketListener>) p).handle(this);
    }

    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        ClientLevel level = minecraft.level;
        level.setBlock(packet.getPos(), packet.getBlockState(), 19);
        BlockEntity be = level.getBlockEntity(packet.getPos());
        // Vanilla's block update packet carries no block entity data; that arrives in a separate
        // block entity data packet.
        if (be != null && packet.getBlockEntityTag() != null) be.load(packet.getBlockEntityTag());
    }

    /**
     * Coordinates are applied as absolute and nothing is sent back; vanilla reads relative flags
     * from the position packet and confirms the teleport to the server.
     */
    public void handleMovePlayer(double x, double y, double z, float yRot, float xRot) { minecraft.player.moveTo(x, y, z, yRot, xRot); }

    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        MenuScreens.create(packet.getType(), minecraft, packet.getContainerId(), packet.getTitle());
    }

    public void handleContainerClose(ClientboundContainerClosePacket packet) { minecraft.player.clientSideCloseContainer(); }

    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        if (packet.overlay()) minecraft.gui.setOverlayMessage(packet.content(), false);
        else minecraft.gui.getChat().addMessage(packet.content());
    }

    private AbstractContainerMenu menu(int containerId) {
        LocalPlayer p = minecraft.player;
        if (containerId == 0) return p.inventoryMenu;
        return p.containerMenu.containerId == containerId ? p.containerMenu : null;
    }

    public void handleContainerContent(int containerId, int stateId, List<ItemStack> items, ItemStack carried) {
        AbstractContainerMenu m = menu(containerId);
        if (m != null) m.initializeContents(stateId, items, carried);
    }

    public void handleContainerSetSlot(int containerId, int stateId, int slot, ItemStack stack) {
        // Only -1, the carried stack, is special here; vanilla also writes container -2 straight
        // into the player's inventory, which this stub does not.
        if (containerId == -1) minecraft.player.containerMenu.setCarried(stack);
        else if (menu(containerId) != null) menu(containerId).setItem(slot, stateId, stack);
    }

    public void handleContainerSetData(int containerId, int index, int value) {
        AbstractContainerMenu m = menu(containerId);
        if (m != null) m.setData(index, value);
    }
}
