/*
 * Handles a server-bound request that carries no data and opens the backpack inventory screen for
 * the sending player. The handler defers its work to the server thread, does nothing if the player
 * wears no backpack, and otherwise calls getReadonlyInventory with true before opening the screen
 * through a new factory.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class BackpackOpenInventoryPayload {
    public static class_2540 write(){
        // The message has no fields, so the buffer stays empty, and read consumes nothing from it.
        return PacketByteBufs.create();
    }

    public static BackpackOpenInventoryPayload read(class_2540 buf) {
        return new BackpackOpenInventoryPayload();
    }

    public static void receive(
        MinecraftServer server,
        class_3222 player,
        class_3244 handler,
        class_2540 buf,
        PacketSender responseSender
    ) {
        BackpackOpenInventoryPayload.read(buf);

        // The backpack lookup and screen opening run inside server.execute, so they happen on the
        // server's own thread rather than in the packet callback.
        server.execute(() -> {
            class_1799 backpackOnPlayer = F_Tech_Equipment.getBackpackOnPlayer(player);
            if (backpackOnPlayer == null) {
                return;
            }

            BackpackItem.getReadonlyInventory(backpackOnPlayer, true);

            player.method_17355(new BackpackInventoryScreenHandlerFactory());
        });
    }
}
