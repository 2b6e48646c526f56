/*
 * Holds only the player's 36 inventory slots, positioned to match the frames
 * BackpackInventoryScreen draws; the backpack's own contents are not slots here. method_7601 moves
 * a slot's stack into the backpack, sending drills to the first empty arm and everything else to
 * storage. The handler stays valid only while a backpack is on the player.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackDrillSlotsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.RoboticDrillItem;

public class BackpackInventoryScreenHandler extends class_1703 {
    private static final int BACKGROUND_WIDTH = 400;
    private static final int INVENTORY_X_OFFSET = 119;  // Center 9 slots: (400 - 162) / 2
    /**
     * Added to 84 for the three main rows and to 142 for the hotbar; the screen draws its slot
     * frames at these same offsets.
     */
    private static final int Y_OFFSET = 70;

    public BackpackInventoryScreenHandler(
        int syncId,
        class_1661 playerInventory
    ) {
        super(F_Tech_Equipment.BACKPACK_INVENTORY_SCREEN_HANDLER, syncId);

        int l;
        int m;

        // Slot list entries 0 to 26 are inventory indices 9 to 35, row by row, and entries 27 to
        // 35 are indices 0 to 8; for example row 1, column 2 is index 2 + 9 + 9 = 20 at x 155, y
        // 172.
        for (l = 0; l < 3; ++l) {
            for (m = 0; m < 9; ++m) {
                this.method_7621(
                    new class_1735(
                        playerInventory,
                        m + l * 9 + 9,
                        (INVENTORY_X_OFFSET + m * 18),
                        Y_OFFSET + 84 + l * 18
                    )
                );
            }
        }

        for (l = 0; l < 9; ++l) {
            this.method_7621(new class_1735(playerInventory, l, (INVENTORY_X_OFFSET + l * 18), Y_OFFSET + 142));
        }
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slotIndex) {
        class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(player);
        if(backpack == null) {
            return class_1799.field_8037;
        }

        // slotIndex indexes this handler's slot list directly, in the order the constructor added
        // the slots.
        class_1735 slot = this.field_7761.get(slotIndex);
        if (!slot.method_7681() || slot.method_7677().method_7960()) {
            return class_1799.field_8037;
        }

        // A copy is stored so the slot changes only once the outcome is known.
        class_1799 stack = slot.method_7677().method_7972();

        // Drills go into the first free arm slot
        if (stack.method_7909() instanceof RoboticDrillItem) {
            BackpackDrillSlotsComponent drillSlots = BackpackItem.getDrillSlots(backpack);
            // Arms are tried in BackpackArm.values() order and the whole stack goes to the first
            // empty one; if every arm holds a drill, the stack falls through to storage.
            for (BackpackArm arm : BackpackArm.values()) {
                class_1799 existingDrill = drillSlots.getDrillForArm(arm);
                if (existingDrill == null || existingDrill.method_7960()) {
                    BackpackItem.setDrillForArm(backpack, arm, stack);
                    slot.method_48931(class_1799.field_8037);
                    return stack;
                }
            }
        }

        // On a partial store the leftover count stays in the slot and an empty stack is returned;
        // on a full store the slot is emptied and the copy is returned.
        int remainder = BackpackItem.storeItemStack(stack, backpack);
        if (remainder > 0) {
            class_1799 remaining = stack.method_7972();
            remaining.method_7939(remainder);
            slot.method_48931(remaining);
            return class_1799.field_8037;
        } else {
            slot.method_48931(class_1799.field_8037);
            return stack;
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return F_Tech_Equipment.getBackpackOnPlayer(player) != null;
    }
}
