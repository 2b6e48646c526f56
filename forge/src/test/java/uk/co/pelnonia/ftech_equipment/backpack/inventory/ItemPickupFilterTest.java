/*
 * Edits a backpack's item pickup filter in its screen and checks what the worn stack then holds.
 * Most click targets are found by the text of what the current frame drew, so layout changes move
 * those clicks with them. The only computed point is the filter cell three columns right and one
 * row down from the first cell.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent.FilterMode;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.ItemPickupFilterScreen;

@ExtendWith(InGame.class)
class ItemPickupFilterTest {
    @BeforeEach
    void start() { Game.start(); }

    @Test
    void filterEditedInTheScreenIsSaved() {
        ItemStack worn = wear(new ItemStack(FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get()));
        give(0, new ItemStack(Items.COBBLESTONE, 5));
        give(1, new ItemStack(Items.DIRT, 5));
        open();
        tab(2);
        // Tab 2 of the backpack screen holds the control that opens the filter screen.
        click(drawn("Configure Filter"), 0);
        assertInstanceOf(ItemPickupFilterScreen.class, g().minecraft.screen);

        Draw cobble = drawn("minecraft:cobblestone"), dirt = drawn("minecraft:dirt"), cell = drawn("f_tech:textures/gui/slot.png");
        click(cobble, 0);
        click(cell, 0);
        // The cell draw's top left plus 9 is the middle of an 18-pixel cell, and adding 18 * 3 and
        // 18 moves three cells right and one down. A cell at (100, 50) gives (163, 77).
        click(cell.x() + 9 + 18 * 3, cell.y() + 9 + 18, 0);
        click(cobble, 0);
        click(dirt, 0);
        click(cell.x() + 9 + 18 * 3, cell.y() + 9 + 18, 0);
        click(dirt, 0);
        // Both items are in the filter, in the order they were placed.
        assertEquals(List.of(Items.COBBLESTONE, Items.DIRT), BackpackItem.getItemPickupFilter(worn).filterItems());
        // Button 1 is the right mouse button, and the last check shows this click removed dirt
        // from the filter.
        click(drawn("1 minecraft:dirt"), 1);
        click(drawn("Mode: Blacklist"), 0);
        click(drawn("Done"), 0);
        assertNull(g().minecraft.screen);
        // After the Blacklist label is clicked, the saved mode is WHITELIST and only cobblestone
        // remains.
        assertEquals(new BackpackItemPickupFilterComponent(FilterMode.WHITELIST, List.of(Items.COBBLESTONE)), BackpackItem.getItemPickupFilter(worn));
    }
}
