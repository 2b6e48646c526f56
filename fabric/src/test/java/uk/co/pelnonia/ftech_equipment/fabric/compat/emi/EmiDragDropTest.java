/*
 * Checks that EMI's generic drag-and-drop handlers include FilterScreenDragDropHandler. With the
 * combat and item pickup upgrades worn, a diamond dropped into the item pickup filter must be
 * added only when it lands on a filter cell. Empty stacks and drops on the attack target filter
 * screen must change nothing. The screens are reached through statically imported helpers that
 * open the backpack, switch tabs and click drawn elements.
 */
package uk.co.pelnonia.ftech_equipment.fabric.compat.emi;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.registry.EmiDragDropHandlers;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class EmiDragDropTest {
    /**
     * Each test starts a fresh game, so no earlier filter contents remain.
     */
    @BeforeEach
    void start() { Game.start(); }

    @Test
    void emiStacksDroppedOnTheItemFilterAreAddedAndTheAttackFilterTakesNone() {
        assertTrue(EmiDragDropHandlers.GENERIC.stream().anyMatch(h -> h instanceof FilterScreenDragDropHandler));
        ItemStack worn = wear(new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()), new ItemStack(FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get()));
        open();
        tab(3);
        click(drawn("Configure Filter"), 0);
        // The first drawn slot texture is taken as the reference cell for the drop coordinates
        // below.
        Draw cell = drawn("f_tech:textures/gui/slot.png");
        GuiGraphics draw = new GuiGraphics(g().minecraft, g().minecraft.renderBuffers().bufferSource());
        EmiDragDropHandlers.render(g().minecraft.screen, EmiStack.of(Items.DIAMOND), draw, 0, 0, 0);
        // While a diamond is dragged over the screen, the handler must draw 112 shapes in this
        // colour.
        assertEquals(112, draw.draws.stream().filter(d -> d.color() == 0x8022BB33).count());

        // Three pixels left of the cell edge is outside the cell, so the drop is refused.
        assertFalse(EmiDragDropHandlers.dropStack(g().minecraft.screen, EmiStack.of(Items.DIAMOND), cell.x() - 3, cell.y() + 9));
        // An empty stack is refused even over the cell's centre, at offset 9.
        assertFalse(EmiDragDropHandlers.dropStack(g().minecraft.screen, EmiStack.EMPTY, cell.x() + 9, cell.y() + 9));
        // An offset of 27 is 9 into the area one 18-pixel cell to the right, and the drop there is
        // accepted.
        assertTrue(EmiDragDropHandlers.dropStack(g().minecraft.screen, EmiStack.of(Items.DIAMOND), cell.x() + 27, cell.y() + 9));
        // A tick carries the new filter to the worn stack before it is read.
        g().tick();
        assertEquals(List.of(Items.DIAMOND), BackpackItem.getItemPickupFilter(worn).filterItems());
        // Once the diamond is in the filter, it is drawn right of the first cell.
        assertTrue(drawn("minecraft:diamond").x() > cell.x() + 18);

        click(drawn("Done"), 0);
        open();
        tab(2);
        click(drawn("Configure Targets"), 0);
        // The attack target screen takes no EMI drop, even with a spawn egg.
        assertFalse(EmiDragDropHandlers.dropStack(g().minecraft.screen, EmiStack.of(Items.ZOMBIE_SPAWN_EGG), 500, 200));
        g().tick();
        // The target filter must still equal the default, so the refused drop left no partial
        // change.
        assertEquals(BackpackAttackTargetFilterComponent.getDefault(), BackpackItem.getAttackTargetFilter(worn));
    }
}
