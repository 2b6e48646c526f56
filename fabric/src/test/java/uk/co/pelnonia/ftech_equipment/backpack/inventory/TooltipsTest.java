/*
 * Hovers hotbar items in the backpack screen and reads the drawn tooltips. An upgrade shows its
 * description on the default background, while another backpack lists its stored stacks on a
 * background colour of its own.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics.Draw;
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
    void upgradesDescribeThemselvesAndABackpackShowsItsStoredItemsInItsOwnColours() {
        wear();
        give(0, new ItemStack(STORAGE_UPGRADE_2_ITEM.get()));
        ItemStack other = give(1, new ItemStack(BACKPACK_ITEM.get()));
        BackpackItem.storeItemStack(new ItemStack(Items.COBBLESTONE, 100), other);
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 5), other);
        open();
        // (354, 352) is hotbar slot 0, which holds the storage upgrade; its tooltip ends with the
        // description text and is drawn on the 0xF0100010 gradient.
        move(354, 352);
        List<Draw> f = frame();
        assertTrue(f.stream().anyMatch(d -> d.kind().equals("tooltip") && d.text().endsWith("Backpack Upgrade\n +1000 item capacity\n Tier 2 Storage Upgrade\nCan install multiple")));
        assertTrue(f.stream().anyMatch(d -> d.kind().equals("gradient") && d.color() == 0xF0100010));

        // 372 = 354 + 18 is hotbar slot 1, which holds the second backpack; its tooltip lists each
        // stored stack as count and id and swaps the 0xF0100010 gradient for 0xF051577E.
        move(372, 352);
        f = frame();
        assertTrue(f.stream().anyMatch(d -> d.text().equals("100 minecraft:cobblestone")));
        assertTrue(f.stream().anyMatch(d -> d.text().equals("5 minecraft:dirt")));
        assertTrue(f.stream().anyMatch(d -> d.kind().equals("gradient") && d.color() == 0xF051577E));
        assertFalse(f.stream().anyMatch(d -> d.kind().equals("gradient") && d.color() == 0xF0100010));
    }
}
