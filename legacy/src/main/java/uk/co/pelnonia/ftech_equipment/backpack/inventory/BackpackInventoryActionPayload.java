/*
 * Carries a click in the backpack list from client to server and applies it to the backpack that
 * F_Tech_Equipment.getBackpackOnPlayer finds on the player. The client builds a buffer with write,
 * and receive decodes it with read, so both must keep the same field order: boolean, int, boolean,
 * boolean. Decoding and range checks run as soon as receive is called, and the inventory change is
 * queued with server.execute. A shift click moves items into the player, a click with an empty
 * cursor takes items onto the cursor, and a click with a held stack stores it in the backpack.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class BackpackInventoryActionPayload
{
  public final boolean inventory;
  public final int slot;
  public final boolean rightClick;
  public final boolean shiftHeld;

  public BackpackInventoryActionPayload(boolean inventory, int slot, boolean rightClick, boolean shiftHeld) {
    this.inventory = inventory;
    this.slot = slot;
    this.rightClick = rightClick;
    this.shiftHeld = shiftHeld;
  }

  /**
   * The order of these writes is the only contract with read; adding or reordering a field must
   * change both methods together.
   */
  public static class_2540 write(boolean inventory, int slot, boolean rightClick, boolean shiftHeld) {
    class_2540 buf = PacketByteBufs.create();
    buf.writeBoolean(inventory);
    buf.writeInt(slot);
    buf.writeBoolean(rightClick);
    buf.writeBoolean(shiftHeld);
    return buf;
  }

  public static BackpackInventoryActionPayload read(class_2540 buf) {
    return new BackpackInventoryActionPayload(
      buf.readBoolean(),
      buf.readInt(),
      buf.readBoolean(),
      buf.readBoolean()
    );
  }

  // For Server
  public static void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender) {

    // The buffer is consumed here, before the task is queued, so the lambda only captures the
    // decoded values.
    BackpackInventoryActionPayload payload = read(buf);

    if(!payload.inventory){
      return;
    }

    // slot -1 means a click on the list outside of any row
    if(payload.slot < -1){
      return;
    }

    // Everything that touches the player, the screen handler or the backpack runs inside this
    // task, so it uses state as it is when the task runs.
    server.execute(() -> {
      class_1799 backpackOnPlayer = F_Tech_Equipment.getBackpackOnPlayer(player);

      if(backpackOnPlayer == null){
        return;
      }

      class_1703 currentScreenHandler = player.field_7512;
      // Clicks are ignored unless the player's open handler is a BackpackInventoryScreenHandler,
      // so a late packet after the screen closes changes nothing.
      if (currentScreenHandler instanceof BackpackInventoryScreenHandler) {
        if(payload.shiftHeld) {
          List<BackpackItemComponent> readonlyInventory = BackpackItem.getReadonlyInventory(backpackOnPlayer, false);

          // Shift clicks and empty-cursor clicks need a real row, so slot -1 and any index past
          // the list end stop here; only the held-stack branch accepts -1.
          if (payload.slot == -1 || payload.slot > readonlyInventory.size()-1) {
            return;
          }

          class_1799 toTakeRef = readonlyInventory.get(payload.slot).item().method_7972();
          // Asks for up to method_7914 items, and retrieveItemStack decides how many actually come
          // out.
          toTakeRef.method_7939(toTakeRef.method_7914());

          class_1799 retrieved = BackpackItem.retrieveItemStack(toTakeRef, backpackOnPlayer);

          if(retrieved == null || retrieved.method_7960()){
            return;
          }

          // If method_7270 returns false, the retrieved stack goes back into the backpack so the
          // items are not lost.
          if(!player.method_7270(retrieved)) {
            BackpackItem.storeItemStack(retrieved, backpackOnPlayer);
          }
          return;
        }

        class_1799 cursorStack = currentScreenHandler.method_34255();
        if (cursorStack == null || cursorStack.method_7960()) {
          List<BackpackItemComponent> readonlyInventory = BackpackItem.getReadonlyInventory(backpackOnPlayer, false);

          if (payload.slot == -1 || payload.slot > readonlyInventory.size()-1) {
            return;
          }

          class_1799 toTakeRef = readonlyInventory.get(payload.slot).item().method_7972();
          if(toTakeRef == null || toTakeRef.method_7960()) {
            throw new RuntimeException("Nothing to take in slot: " + payload.slot);
          }

          Optional<BackpackItemComponent> backpackItemComponent = readonlyInventory.stream()
            .filter(x -> BackpackItem.canStacksTogether(x.item(), toTakeRef))
            .findFirst();

          // Stays 0 when no entry stacks with the clicked item, and the Math.max below then still
          // requests one item.
          int inBackpackCount = 0;

          if(backpackItemComponent.isPresent()){
            inBackpackCount = backpackItemComponent.get().count();
          }

          if (payload.rightClick) {
            // Right click takes half of the smaller limit, with at least 1: a limit of 64 and 10
            // in the backpack gives min(32, 5) = 5, and 1 in the backpack gives max(0, 1) = 1.
            toTakeRef.method_7939(Math.max(Math.min(toTakeRef.method_7914()/2, inBackpackCount/2), 1));
          } else {
            toTakeRef.method_7939(Math.max(Math.min(toTakeRef.method_7914(), inBackpackCount), 1));
          }

          class_1799 retrieved = BackpackItem.retrieveItemStack(toTakeRef, backpackOnPlayer);
          currentScreenHandler.method_34254(retrieved);
        } else {
          if (payload.rightClick) {
            class_1799 toStore = cursorStack.method_7972();
            toStore.method_7939(1);
            // Only a one-item copy is offered, and the cursor loses an item only when
            // storeItemStack reports a remainder of 0.
            int remainder = BackpackItem.storeItemStack(toStore, backpackOnPlayer);
            if(remainder == 0) {
              cursorStack.method_7939(cursorStack.method_7947() - 1);
            }
          } else {
            // For a left click, a remainder above zero shrinks the cursor stack to that count;
            // otherwise the cursor is set to class_1799.field_8037.
            int remainder = BackpackItem.storeItemStack(cursorStack, backpackOnPlayer);
            if(remainder > 0){
              cursorStack.method_7939(remainder);
            } else {
              currentScreenHandler.method_34254(class_1799.field_8037);
            }
          }
        }
      }
    });
  }
}
