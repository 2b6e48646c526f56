package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackUpgradeSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.BackpackUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.StorageUpgradeItem;

/**
 * Packet for handling upgrade slot interactions from the client.
 * Supports: click to insert/remove, shift-click to move to inventory.
 */
public class BackpackUpgradeSlotActionPayload {
    public final int slotIndex;
    public final boolean rightClick;
    public final boolean shiftHeld;

    public BackpackUpgradeSlotActionPayload(int slotIndex, boolean rightClick, boolean shiftHeld) {
        this.slotIndex = slotIndex;
        this.rightClick = rightClick;
        this.shiftHeld = shiftHeld;
    }

    /**
     * Written as int, boolean, boolean with no field tags, so this order must match read exactly.
     */
    public static class_2540 write(int slotIndex, boolean rightClick, boolean shiftHeld) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(slotIndex);
        buf.writeBoolean(rightClick);
        buf.writeBoolean(shiftHeld);
        return buf;
    }

    public static BackpackUpgradeSlotActionPayload read(class_2540 buf) {
        return new BackpackUpgradeSlotActionPayload(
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
        BackpackUpgradeSlotActionPayload payload = BackpackUpgradeSlotActionPayload.read(buf);

        server.execute(() -> {
            class_1799 backpackOnPlayer = F_Tech_Equipment.getBackpackOnPlayer(player);
            if (backpackOnPlayer == null) {
                return;
            }

            // Check that player has the backpack inventory open
            class_1703 currentHandler = player.field_7512;
            // The cursor stack comes from this handler, so nothing happens unless the backpack
            // screen is the one open.
            if (!(currentHandler instanceof BackpackInventoryScreenHandler screenHandler)) {
                return;
            }

            // Validate slot index
            if (payload.slotIndex < 0 || payload.slotIndex >= BackpackUpgradeSlotsComponent.SLOT_COUNT) {
                return;
            }

            BackpackUpgradeSlotsComponent upgradeSlots = BackpackItem.getUpgradeSlots(backpackOnPlayer);
            class_1799 upgradeInSlot = upgradeSlots.getSlot(payload.slotIndex);
            class_1799 cursorStack = screenHandler.method_34255();

            // Shift-click takes priority and always returns, whatever the cursor holds.
            if (payload.shiftHeld) {
                // Shift-click: Move upgrade to player inventory
                if (upgradeInSlot != null && !upgradeInSlot.method_7960()) {
                    // Check if removing this upgrade would cause issues (e.g., storage capacity)
                    if (!canRemoveUpgrade(backpackOnPlayer, upgradeInSlot, player)) {
                        return;
                    }

                    // Try to add to player inventory
                    if (player.method_7270(upgradeInSlot.method_7972())) {
                        // Clear the slot
                        BackpackItem.setUpgradeSlot(backpackOnPlayer, payload.slotIndex, class_1799.field_8037);
                    }
                }
                return;
            }

            // Regular click handling
            if ((upgradeInSlot == null || upgradeInSlot.method_7960()) &&
                    (cursorStack == null || cursorStack.method_7960())) {
                // Both empty: do nothing
                return;
            }

            if (upgradeInSlot != null && !upgradeInSlot.method_7960() &&
                    (cursorStack == null || cursorStack.method_7960())) {
                // Slot has upgrade, cursor empty: pick up upgrade

                // Check if removing this upgrade would cause issues
                if (!canRemoveUpgrade(backpackOnPlayer, upgradeInSlot, player)) {
                    return;
                }

                // The cursor gets a copy, then the slot is set empty, so the upgrade ends up in
                // exactly one place.
                screenHandler.method_34254(upgradeInSlot.method_7972());
                BackpackItem.setUpgradeSlot(backpackOnPlayer, payload.slotIndex, class_1799.field_8037);

            } else if ((upgradeInSlot == null || upgradeInSlot.method_7960()) &&
                    cursorStack != null && !cursorStack.method_7960()) {
                // Slot empty, cursor has item: try to insert upgrade

                class_1792 cursorItem = cursorStack.method_7909();
                if (!(cursorItem instanceof BackpackUpgradeItem upgradeItem)) {
                    // Not a backpack upgrade
                    return;
                }

                // Check if player already has this upgrade type (if doesn't allow multiple)
                if (!upgradeItem.allowsMultiple() && BackpackItem.hasUpgrade(backpackOnPlayer, cursorStack.method_7909())) {
                    player.method_7353(class_2561.method_43470("This upgrade is already installed"), true);
                    return;
                }

                // Place the upgrade in the slot
                BackpackItem.setUpgradeSlot(backpackOnPlayer, payload.slotIndex, cursorStack.method_7972());
                screenHandler.method_34254(class_1799.field_8037);

            } else {
                // Both have items: swap (if valid)

                if (upgradeInSlot == null || upgradeInSlot.method_7960() || cursorStack == null || cursorStack.method_7960()) {
                    return;
                }

                class_1792 cursorItem = cursorStack.method_7909();
                if (!(cursorItem instanceof BackpackUpgradeItem upgradeItem)) {
                    // Not a backpack upgrade
                    return;
                }

                // Check if removing old upgrade would cause issues
                if (!canRemoveUpgrade(backpackOnPlayer, upgradeInSlot, player)) {
                    return;
                }

                // Check if player already has this upgrade type in another slot
                if (!upgradeItem.allowsMultiple()) {
                    // Unlike the insert path, the slot being swapped out is skipped, so replacing
                    // an upgrade with another of the same item is allowed.
                    int existingCount = 0;
                    for (int i = 0; i < BackpackUpgradeSlotsComponent.SLOT_COUNT; i++) {
                        if (i == payload.slotIndex) continue;
                        class_1799 existingUpgrade = BackpackItem.getUpgradeSlot(backpackOnPlayer, i);
                        if (existingUpgrade.method_31574(cursorStack.method_7909())) {
                            existingCount++;
                        }
                    }
                    if (existingCount > 0) {
                        player.method_7353(class_2561.method_43470("This upgrade is already installed"), true);
                        return;
                    }
                }

                // Swap the upgrades
                class_1799 oldUpgrade = upgradeInSlot.method_7972();
                BackpackItem.setUpgradeSlot(backpackOnPlayer, payload.slotIndex, cursorStack.method_7972());
                screenHandler.method_34254(oldUpgrade);
            }
        });
    }

    /**
     * Check if an upgrade can be safely removed.
     * Returns false if removal would cause issues (e.g., items over capacity).
     */
    private static boolean canRemoveUpgrade(class_1799 backpack, class_1799 upgrade, class_3222 player) {
        if (upgrade.method_7909() instanceof StorageUpgradeItem storageUpgrade) {
            int itemsOver = BackpackItem.getItemsOverCapacity(backpack, storageUpgrade);
            if (itemsOver > 0) {
                player.method_7353(class_2561.method_43470("Cannot remove upgrade: " + itemsOver + " items over new capacity. Remove items first."), false);
                return false;
            }
        }
        return true;
    }
}
