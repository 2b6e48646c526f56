/*
 * Checks that hovering a backpack in the hotbar draws a tooltip listing what that backpack stores.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class TooltipsTest {
    @AfterEach
    void clean() { takeOff(); }

    @Test
    void aBackpacksTooltipShowsItsStoredItems() {
        wear();
        // give returns the stack it placed, so the dirt goes into the hotbar backpack, not the
        // worn one.
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 5), give(0, new ItemStack(BACKPACK_ITEM.get())));
        open();
        // (354, 352) is hotbar slot 0, the same point hotbar(0) clicks.
        move(354, 352);
        assertNotNull(drawn("5 minecraft:dirt"));
    }
}
