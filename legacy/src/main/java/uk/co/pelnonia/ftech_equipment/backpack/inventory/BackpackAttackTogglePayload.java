/*
 * Carries one boolean from client to server that turns a worn backpack's attack mode on or off.
 * write builds the buffer, and receive reads it back and hands the change to the server thread.
 * The change is applied only when the player wears a backpack that has the combat upgrade;
 * otherwise nothing happens.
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

public class BackpackAttackTogglePayload {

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
        // The value is read here, in the same order write put it, so the deferred task captures
        // only the plain boolean and not the buffer.
        final boolean enabled = buf.readBoolean();

        server.execute(() -> {
            class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(player);
            if (backpack == null) {
                return;
            }

            if (!BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.COMBAT_UPGRADE_ITEM)) {
                return;
            }

            BackpackItem.setAttackEnabled(backpack, enabled);
        });
    }
}
