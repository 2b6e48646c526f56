/*
 * Carries a backpack's replicate settings, an enabled flag and four extension distances, from
 * client to server. write packs them as one boolean then four ints in left, right, up, down order,
 * and read must consume them in that same order. receive decodes the buffer, then schedules a task
 * on the server that finds the player's backpack, bounds each distance, clears its build
 * instructions and stores the new settings.
 */
package uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class BackpackBuildInstructionsReplicateParamsPayload {

    public final boolean enabled;
    /**
     * Extension distances as received; they may be negative or larger than the backpack's range
     * until receive bounds them.
     */
    public final int extendLeft;
    public final int extendRight;
    public final int extendUp;
    public final int extendDown;

    public BackpackBuildInstructionsReplicateParamsPayload(boolean enabled, int extendLeft, int extendRight, int extendUp, int extendDown) {
        this.enabled = enabled;
        this.extendLeft = extendLeft;
        this.extendRight = extendRight;
        this.extendUp = extendUp;
        this.extendDown = extendDown;
    }

    /**
     * The order of writes here is the wire format that read depends on.
     */
    public static class_2540 write(boolean enabled, int extendLeft, int extendRight, int extendUp, int extendDown) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeBoolean(enabled);
        buf.writeInt(extendLeft);
        buf.writeInt(extendRight);
        buf.writeInt(extendUp);
        buf.writeInt(extendDown);
        return buf;
    }

    /**
     * Reads fields in exactly the order write produced them; a buffer shorter than one boolean
     * plus four ints throws when read past its end.
     */
    public static BackpackBuildInstructionsReplicateParamsPayload read(class_2540 buf) {
        return new BackpackBuildInstructionsReplicateParamsPayload(
                buf.readBoolean(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
        );
    }

    public static void receive(
            MinecraftServer server, class_3222 player, class_3244 handler,
            class_2540 buf, PacketSender responseSender
    ) {
        // The buffer is read at once, and only the decoded payload is captured by the task that
        // changes item state on the server thread.
        BackpackBuildInstructionsReplicateParamsPayload payload = read(buf);
        server.execute(() -> {
            class_1799 itemStack = F_Tech_Equipment.getBackpackOnPlayer(player);
            // A player with no backpack makes the packet a no-op.
            if (itemStack == null) return;

            int maxRange = BackpackItem.getMaxRange(itemStack);

            // Client-sent values are limited to the backpack's own range
            int extendLeft = class_3532.method_15340(payload.extendLeft, 0, maxRange);
            // With maxRange 8, a sent -3 becomes 0 and a sent 12 becomes 8.
            int extendRight = class_3532.method_15340(payload.extendRight, 0, maxRange);
            int extendUp = class_3532.method_15340(payload.extendUp, 0, maxRange);
            int extendDown = class_3532.method_15340(payload.extendDown, 0, maxRange);

            // Clearing first means no instructions made under the old settings remain beside the
            // new ones.
            BackpackItem.clearBuildInstructions(itemStack);

            // Only the distances are bounded; the enabled flag is stored as sent.
            BackpackItem.setReplicateParams(
                    itemStack,
                    new BackpackBuildInstructionsReplicateParamsComponent(
                            payload.enabled,
                            extendLeft,
                            extendRight,
                            extendUp,
                            extendDown
                    )
            );
        });
    }
}
