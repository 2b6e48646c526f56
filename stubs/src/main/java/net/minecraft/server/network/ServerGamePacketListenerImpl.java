// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of the in-process connection to the local client.
// It handles the client's packets on the server thread and sends menu contents and data to the client (ContainerSynchronizer).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.NonNullList;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Packets here are lambdas passed straight to the client listener rather than over a network
 * connection. Teleport confirmation is an awaitingTeleport flag cleared by a reply lambda, not the
 * game's teleport id.
 */
public class ServerGamePacketListenerImpl implements PacketListener, ContainerSynchronizer {
    private final MinecraftServer server;
    private final ClientPacketListener client;
    public ServerPlayer player;
    public boolean awaitingTeleport;

    public ServerGamePacketListenerImpl(MinecraftServer server, ClientPacketListener client, ServerPlayer player) {
        this.server = server;
        this.client = client;
        this.player = player;
        player.connection = this;
        client.serverEnd = this;
    }

    /** Queues a packet for the client; it is handled after the server tick. */
    public void send(Packet<?> packet) { client.receive(packet); }

    /** A packet from the client: handled on the server thread at the start of the next server tick. */
    @SuppressWarnings("unchecked")
    public void receive(Packet<?> packet) { server.execute(() -> ((Packet<ServerGamePacketListenerImpl>) packet).handle(this)); }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        awaitingTeleport = true;
        player.absMoveTo(x, y, z, yRot, xRot);
        send((Packet<ClientPacketListener>) l -> {
            l.handleMovePlayer(x, y, z, yRot, xRot);
            l.send((Packet<ServerGamePacketListenerImpl>) s -> s.awaitingTeleport = false);
        });
    }

    /**
     * Only the container id is checked here. The game also drops the click when the open menu is
     * no longer valid for the player.
     */
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != packet.getContainerId()) return;
        menu.clicked(packet.getSlotNum(), packet.getButtonNum(), packet.getClickType(), player);
        menu.broadcastChanges();
    }

    /** The client's use of an item on a block; the blocks at the clicked spot and in front of the face are sent back to fix the client's guess. */
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        // The reach and build-height checks the game makes before using the item are absent here.
        BlockHitResult hit = packet.getHitResult();
        InteractionHand hand = packet.getHand();
        player.gameMode.useItemOn(player, player.serverLevel(), player.getItemInHand(hand), hand, hit);
        send(new ClientboundBlockUpdatePacket(player.serverLevel(), hit.getBlockPos()));
        send(new ClientboundBlockUpdatePacket(player.serverLevel(), hit.getBlockPos().relative(hit.getDirection())));
    }

    public void handleUseItem(ServerboundUseItemPacket packet) {
        player.gameMode.useItem(player, player.serverLevel(), player.getItemInHand(packet.getHand()), packet.getHand());
    }

    public void handleContainerClose(ServerboundContainerClosePacket packet) {
        if (player.containerMenu.containerId == packet.getContainerId()) player.doCloseContainer();
    }

    public void onDisconnect(Component reason) { server.getPlayerList().remove(player); }

    @Override public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack s : items) copy.add(s.copy());
        ItemStack c = carried.copy();
        int id = menu.containerId, state = menu.getStateId();
        send((Packet<ClientPacketListener>) l -> l.handleContainerContent(id, state, copy, c));
        for (int i = 0; i < data.length; i++) sendDataChange(menu, i, data[i]);
    }

    @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
        ItemStack c = stack.copy();
        int id = menu.containerId, state = menu.getStateId();
        send((Packet<ClientPacketListener>) l -> l.handleContainerSetSlot(id, state, slot, c));
    }

    @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
        ItemStack c = stack.copy();
        int state = menu.getStateId();
        send((Packet<ClientPacketListener>) l -> l.handleContainerSetSlot(-1, state, -1, c));
    }

    @Override public void sendDataChange(AbstractContainerMenu menu, int index, int value) {
        int id = menu.containerId;
        send((Packet<ClientPacketListener>) l -> l.handleContainerSetData(id, index, value));
    }
}
