/*
 * Carries a click on a backpack arm's weapon slot from client to server and applies it there: it
 * moves the arm's weapon to the cursor, places a valid weapon from the cursor, swaps the two, or
 * with shift moves the weapon into the player's inventory. The payload is an int arm ordinal
 * followed by two booleans, and read must mirror write exactly. The handler decodes at once, then
 * runs every check and change inside server.execute. The player must wear a backpack, have the
 * backpack screen open and have the combat upgrade installed. Any ordinal outside the BackpackArm
 * values is ignored.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackWeaponSlotsComponent;

/**
 * Packet for handling weapon slot interactions from the client.
 * Supports: click to insert/remove, shift-click to move to inventory.
 */
public class BackpackWeaponSlotActionPayload {
    /**
     * The ordinal indexes BackpackArm.values(), so client and server must declare the arms in the
     * same order.
     */
    public final int armOrdinal;
    public final boolean rightClick;
    public final boolean shiftHeld;

    public BackpackWeaponSlotActionPayload(int armOrdinal, boolean rightClick, boolean shiftHeld) {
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

    /**
     * Java evaluates constructor arguments left to right, so the int and then the two booleans are
     * read in the same order that write produced them.
     */
    public static BackpackWeaponSlotActionPayload read(class_2540 buf) {
        return new BackpackWeaponSlotActionPayload(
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
        // Decoding happens here, before scheduling, so the lambda captures the plain payload
        // object and not the buffer.
        BackpackWeaponSlotActionPayload payload = BackpackWeaponSlotActionPayload.read(buf);

        server.execute(() -> {
            class_1799 backpackOnPlayer = F_Tech_Equipment.getBackpackOnPlayer(player);
            if (backpackOnPlayer == null) {
                return;
            }

            // Check that player has the backpack inventory open
            class_1703 currentHandler = player.field_7512;
            // Requests made while any other screen handler is open are dropped, and the pattern
            // binding supplies the handler whose cursor stack is used below.
            if (!(currentHandler instanceof BackpackInventoryScreenHandler screenHandler)) {
                return;
            }

            // Check Combat Upgrade is installed
            if (!BackpackItem.hasUpgrade(backpackOnPlayer, F_Tech_Equipment.COMBAT_UPGRADE_ITEM)) {
                return;
            }

            // Validate arm ordinal
            if (payload.armOrdinal < 0 || payload.armOrdinal >= BackpackArm.values().length) {
                // Both negative values and values at or above the arm count are rejected; with
                // four arms, ordinal 4 is ignored.
                return;
            }

            // After the bounds check above, this array lookup cannot go out of range.
            BackpackArm arm = BackpackArm.values()[payload.armOrdinal];
            BackpackWeaponSlotsComponent weaponSlots = BackpackItem.getWeaponSlots(backpackOnPlayer);
            class_1799 weaponInSlot = weaponSlots.getWeaponForArm(arm);
            class_1799 cursorStack = screenHandler.method_34255();

            // The shift path ignores the cursor entirely; the slot is cleared only if the player's
            // inventory accepts the copy, so a full inventory leaves the weapon in place.
            if (payload.shiftHeld) {
                // Shift-click: Move weapon to player inventory
                if (weaponInSlot != null && !weaponInSlot.method_7960()) {
                    // Try to add to player inventory
                    if (player.method_7270(weaponInSlot.method_7972())) {
                        // Clear the slot
                        BackpackItem.setWeaponForArm(backpackOnPlayer, arm, class_1799.field_8037);
                    }
                }
                return;
            }

            // Regular click handling
            if ((weaponInSlot == null || weaponInSlot.method_7960()) &&
                    (cursorStack == null || cursorStack.method_7960())) {
                // Both empty: do nothing
                return;
            }

            // The cursor gets a copy of the weapon before the slot is cleared, so the stack leaves
            // the slot and reaches the cursor together.
            if (weaponInSlot != null && !weaponInSlot.method_7960() &&
                    (cursorStack == null || cursorStack.method_7960())) {
                // Slot has weapon, cursor empty: pick up weapon
                screenHandler.method_34254(weaponInSlot.method_7972());
                BackpackItem.setWeaponForArm(backpackOnPlayer, arm, class_1799.field_8037);

            } else if ((weaponInSlot == null || weaponInSlot.method_7960()) &&
                    cursorStack != null && !cursorStack.method_7960()) {
                // Slot empty, cursor has item: try to insert weapon

                if (!BackpackWeaponSlotsComponent.isValidWeapon(cursorStack)) {
                    // Not a valid weapon
                    return;
                }

                // Place the weapon in the slot
                BackpackItem.setWeaponForArm(backpackOnPlayer, arm, cursorStack.method_7972());
                // The whole cursor stack, count included, was copied into the slot, so the cursor
                // is emptied and nothing remains to return.
                screenHandler.method_34254(class_1799.field_8037);

            } else {
                // Both have items: swap (if valid)

                if (weaponInSlot == null || weaponInSlot.method_7960() || cursorStack == null || cursorStack.method_7960()) {
                    // This branch is reached only when both stacks are non-empty, so this guard
                    // repeats conditions already established above.
                    return;
                }

                // Only the incoming cursor stack is checked; the weapon leaving the slot is not
                // revalidated.
                if (!BackpackWeaponSlotsComponent.isValidWeapon(cursorStack)) {
                    // Not a valid weapon
                    return;
                }

                // Swap the weapons
                class_1799 oldWeapon = weaponInSlot.method_7972();
                // The old weapon is copied before the slot is overwritten, so the cursor receives
                // the previous weapon and not the new one.
                BackpackItem.setWeaponForArm(backpackOnPlayer, arm, cursorStack.method_7972());
                screenHandler.method_34254(oldWeapon);
            }
        });
    }
}
