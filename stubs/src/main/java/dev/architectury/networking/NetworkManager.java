// Stand-in for Architectury's NetworkManager: client-to-server messages, delivered in process to the server thread with the sending player.
package dev.architectury.networking;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import standin.game.Game;

public final class NetworkManager {
    private static final Map<ResourceLocation, NetworkReceiver> C2S_RECEIVERS = new ConcurrentHashMap<>();

    private NetworkManager() {
    }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver receiver) {
        // The side argument is ignored: every receiver goes into the one client-to-server table,
        // while Architectury keeps receivers for each side apart.
        C2S_RECEIVERS.put(id, receiver);
    }

    public static void sendToServer(ResourceLocation id, FriendlyByteBuf buf) {
        NetworkReceiver receiver = C2S_RECEIVERS.get(id);
        if (receiver == null) throw new IllegalStateException("No server receiver for " + id);
        Game.toServer(sender -> receiver.receive(buf, new PacketContext() {
            @Override
            public Player getPlayer() {
                return sender;
            }

            @Override
            public void queue(Runnable task) {
                sender.getServer().execute(task);
            }
        }));
    }

    // Only client-to-server messages are stood in for.
    public enum Side {
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver {
        void receive(FriendlyByteBuf buf, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }
}
