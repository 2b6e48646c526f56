/*
 * Builds the backpack screen handler from the sync id and the player's inventory, without using
 * the player argument, and gives it a fixed title.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_3908;

import org.jetbrains.annotations.Nullable;

public class BackpackInventoryScreenHandlerFactory implements class_3908 {

    @Nullable
    @Override
    public class_1703 createMenu(
        int syncId,
        class_1661 playerInventory,
        class_1657 player
    ) {
        return new BackpackInventoryScreenHandler(
            syncId,
            playerInventory
        );
    }

    @Override
    public class_2561 method_5476() {
        // A literal string, not a translation key, unlike the screen's tab tooltips.
        return class_2561.method_30163("F-Tech Equipment: Backpack");
    }
}
