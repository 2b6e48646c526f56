/*
 * Handles clicks in the backpack inventory menu, moving items between the backpack's stored items,
 * the menu's cursor stack and the player's inventory. A shift-click retrieves up to one full stack
 * of the clicked entry into the player inventory. Without shift, a cursor holding items stores
 * them: all of them, or one on a right click. An empty cursor instead takes from the clicked
 * entry: a full stack, or half on a right click. Stored items are read through
 * BackpackItem.getReadonlyInventory and changed through retrieveItemStack and storeItemStack.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;

public class InventoryActionHandler {
    public static void handle(
        ServerPlayer player,
        boolean inventory,
        int slot,
        boolean rightClick,
        boolean shiftHeld
    ) {
        // Slot -1 passes this check but only reaches the store-from-cursor branch. Both taking
        // branches return when slot is -1.
        if (inventory && slot >= -1) {
            ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
            if (itemStack != null && player.f_36096_ instanceof BackpackInventoryMenu backpackInventoryMenu) {
                if (shiftHeld) {
                    List<BackpackItemComponent> readonlyInventory = BackpackItem.getReadonlyInventory(itemStack, false);
                    if (slot < 0 || slot >= readonlyInventory.size()) {
                        return;
                    }
                    // The request asks for m_41741_ items, so a shift-click moves at most one
                    // stack of that item. retrieveItemStack's result is what actually leaves the
                    // backpack.
                    ItemStack toTakeRef = readonlyInventory.get(slot).item().m_41777_();
                    toTakeRef.m_41764_(toTakeRef.m_41741_());
                    ItemStack retrieved = BackpackItem.retrieveItemStack(toTakeRef, itemStack);
                    if (retrieved == null || retrieved.m_41619_()) {
                        return;
                    }
                    // Whatever does not fit in the player inventory goes back into the backpack
                    if (!player.m_150109_().m_36054_(retrieved)) {
                        BackpackItem.storeItemStack(retrieved, itemStack);
                    }
                } else {
                    ItemStack cursorStack = backpackInventoryMenu.m_142621_();
                    if (cursorStack != null && !cursorStack.m_41619_()) {
                        // When rightClick is true, one item is stored per click, and the cursor
                        // shrinks only if that item fitted completely.
                        if (rightClick) {
                            ItemStack toStore = cursorStack.m_41777_();
                            toStore.m_41764_(1);
                            // A non-zero remainder means the single item did not fit, so the
                            // cursor is left unchanged.
                            int remainder = BackpackItem.storeItemStack(toStore, itemStack);
                            if (remainder == 0) {
                                cursorStack.m_41774_(1);
                            }
                        } else {
                            // A left click offers the whole cursor stack, and only the part not
                            // stored stays on it. For example, offering 64 with a remainder of 10
                            // leaves 10 on the cursor. A remainder of 0 sets the cursor to
                            // ItemStack.f_41583_.
                            int remainder = BackpackItem.storeItemStack(cursorStack, itemStack);
                            if (remainder > 0) {
                                cursorStack.m_41764_(remainder);
                            } else {
                                backpackInventoryMenu.m_142503_(ItemStack.f_41583_);
                            }
                        }
                    } else {
                        List<BackpackItemComponent> readonlyInventory = BackpackItem.getReadonlyInventory(itemStack, false);
                        // Because slot is at least -1 here, this is the same bound as slot < 0 ||
                        // slot >= size.
                        if (slot == -1 || slot > readonlyInventory.size() - 1) {
                            return;
                        }

                        ItemStack toTakeRef = readonlyInventory.get(slot).item().m_41777_();
                        if (toTakeRef == null || toTakeRef.m_41619_()) {
                            // A listed slot whose copied stack is null or m_41619_ throws instead
                            // of returning quietly.
                            throw new RuntimeException("Nothing to take in slot: " + slot);
                        } else {
                            // The count used is that of the first entry canStacksTogether matches
                            // with the clicked item. That entry can be one listed before slot.
                            Optional<BackpackItemComponent> backpackItemComponent = readonlyInventory.stream().filter(
                                x -> BackpackItem.canStacksTogether(x.item(), toTakeRef)
                            ).findFirst();
                            int inBackpackCount = 0;
                            if (backpackItemComponent.isPresent()) {
                                inBackpackCount = backpackItemComponent.get().count();
                            }
                            if (rightClick) {
                                // A right click takes half and a left click takes a full stack.
                                // Each amount is capped by the stored count and is never below 1.
                                // With a max of 64 and 100 stored, right click takes min(32, 50) =
                                // 32 and left click takes min(64, 100) = 64. With 5 stored, right
                                // click takes max(min(32, 2), 1) = 2 and left click takes 5. With
                                // 1 stored, right click takes max(0, 1) = 1.
                                toTakeRef.m_41764_(Math.max(Math.min(toTakeRef.m_41741_() / 2, inBackpackCount / 2), 1));
                            } else {
                                toTakeRef.m_41764_(Math.max(Math.min(toTakeRef.m_41741_(), inBackpackCount), 1));
                            }

                            // The retrieved stack replaces the cursor directly. This branch only
                            // runs when the cursor was null or m_41619_.
                            ItemStack retrieved = BackpackItem.retrieveItemStack(toTakeRef, itemStack);
                            backpackInventoryMenu.m_142503_(retrieved);
                        }
                    }
                }
            }
        }
    }
}
