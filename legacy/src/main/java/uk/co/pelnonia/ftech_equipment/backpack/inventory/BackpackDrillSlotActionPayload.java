/*
 * Sends a click on one of the backpack's per-arm drill slots from client to server and applies it
 * there. write and read must keep the same field order: an int arm ordinal, then the right-click
 * flag, then the shift flag. receive decodes the buffer and defers the work to the server thread.
 * There it checks for a worn backpack, an open BackpackInventoryScreenHandler and a valid arm,
 * then moves a drill between the arm's slot, the cursor stack and the player's inventory.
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
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackDrillSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.RoboticDrillItem;

public class BackpackDrillSlotActionPayload {
    /**
     * Index into BackpackArm.values(), exactly as the client sent it; receive checks its range
     * before using it.
     */
    public final int armOrdinal;
    public final boolean rightClick;
    public final boolean shiftHeld;

    public BackpackDrillSlotActionPayload(int armOrdinal, boolean rightClick, boolean shiftHeld) {
        this.armOrdinal = armOrdinal;
        this.rightClick = rightClick;
        this.shiftHeld = shiftHeld;
    }

    public static class_2540 write(int armOrdinal, boolean rightClick, boolean shiftHeld) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(armOrdinal);
        buf.writeBoolean(rightClick);
        buf.writeBoolean(shiftHeld);
        return buf;
    }

    public static BackpackDrillSlotActionPayload read(class_2540 buf) {
        return new BackpackDrillSlotActionPayload(
            buf.readInt(),
            buf.readBoolean(),
            buf.readBoolean()
        );
    }

    public static void receive(
        MinecraftServer server,
        class_3222 player,
        class_3244 handler,
        class_2540 buf,
        PacketSender responseSender
    ) {
        BackpackDrillSlotActionPayload payload = read(buf);

        server.execute(() -> {
            class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(player);
            if (backpack == null) {
                return;
            }

            // The cursor stack is held by the open screen handler, so the action is ignored unless
            // the player's current handler is the backpack screen.
            if (!(player.field_7512 instanceof BackpackInventoryScreenHandler screenHandler)) {
                return;
            }

            // Rejects out-of-range ordinals from the client, such as -1 or values().length, before
            // they are used to index the array.
            if (payload.armOrdinal < 0 || payload.armOrdinal >= BackpackArm.values().length) {
                return;
            }

            BackpackArm arm = BackpackArm.values()[payload.armOrdinal];
            BackpackDrillSlotsComponent drillSlots = BackpackItem.getDrillSlots(backpack);
            class_1799 drillInSlot = drillSlots.getDrillForArm(arm);
            class_1799 cursorStack = screenHandler.method_34255();

            // Shift-click: quick transfer drill to player's inventory
            if (payload.shiftHeld) {
                if (drillInSlot != null && !drillInSlot.method_7960()) {
                    // A copy is offered to the inventory, and the slot is cleared only if the
                    // insert reports success. A failed insert leaves the drill in its slot, so it
                    // is never lost.
                    class_1799 toInsert = drillInSlot.method_7972();
                    if (player.method_7270(toInsert)) {
                        // Insert succeeded, remove from slot
                        BackpackItem.setDrillForArm(backpack, arm, class_1799.field_8037);
                    }
                    // If insert failed,  do nothing
                }
                return;
            }

            // Normal slots behaviour (move drill between cursor and slots):
            if ((drillInSlot == null || drillInSlot.method_7960()) && (cursorStack == null || cursorStack.method_7960())) {
                return;
            }

            if (drillInSlot != null && !drillInSlot.method_7960() && (cursorStack == null || cursorStack.method_7960())) {
                // Pick up the drill that is in the slot
                screenHandler.method_34254(drillInSlot.method_7972());

                // Remove from the drill backpack slot
                BackpackItem.setDrillForArm(backpack, arm, class_1799.field_8037);

            } else if ((drillInSlot == null || drillInSlot.method_7960()) && cursorStack != null && !cursorStack.method_7960()) {
                // Place cursor item in the drill slot (if it's drill) else do nothing

                if (!(cursorStack.method_7909() instanceof RoboticDrillItem)) {
                    return;
                }

                // The slot is set from a copy of the whole cursor stack, and the cursor is then
                // cleared.
                BackpackItem.setDrillForArm(backpack, arm, cursorStack.method_7972());
                screenHandler.method_34254(class_1799.field_8037);

            } else if (drillInSlot != null && !drillInSlot.method_7960() && cursorStack != null && !cursorStack.method_7960()) {
                // Swap item in slot with the cursor item (if it's drill) else do nothing

                if (!(cursorStack.method_7909() instanceof RoboticDrillItem)) {
                    return;
                }

                // The old drill is copied before the slot is overwritten, so it can still be
                // handed to the cursor afterwards.
                class_1799 oldDrill = drillInSlot.method_7972();
                BackpackItem.setDrillForArm(backpack, arm, cursorStack.method_7972());
                screenHandler.method_34254(oldDrill);
            } else { // Should be impossible
                return;
            }
        });
    }
}
