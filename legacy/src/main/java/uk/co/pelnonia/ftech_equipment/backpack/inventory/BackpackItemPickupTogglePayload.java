/*
 * Carries one boolean that turns the backpack's item pickup on or off. write puts it in a new
 * buffer, and receive reads it and applies it on the server. The change is dropped unless the
 * player has a backpack with the item pickup upgrade.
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

public class BackpackItemPickupTogglePayload {

    public static class_2540 write(boolean enabled) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(enabled);
        return buf;
    }

    public static void receive(
        MinecraftServer server,
        class_3222 player,
        class_3244 handler,
        class_2540 buf,
        PacketSender responseSender
    ) {
        // Read before server.execute, so the queued task captures only the plain boolean and not
        // the buffer.
        boolean enabled = buf.readBoolean();

        server.execute(() -> {
            class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(player);
            if (backpack == null) {
                return;
            }
            // Without the upgrade the request is ignored, so sending a toggle has no effect.
            if (!BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.ITEM_PICKUP_UPGRADE_ITEM)) {
                return;
            }
            BackpackItem.setItemPickupEnabled(backpack, enabled);
        });
    }
}
