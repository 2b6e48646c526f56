/*
 * Tests the attack target filter screen, which is opened from the Configure Targets button after
 * wearing a combat upgrade. Controls are found by their drawn text, and drawn returns null for
 * text that is not on screen. One test edits the entries and mode and saves them. The other checks
 * that Escape needs two presses to close the screen.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent.FilterMode;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.AttackTargetFilterScreen;

@ExtendWith(InGame.class)
class AttackTargetFilterTest {
    @BeforeEach
    void start() { Game.start(); }

    @Test
    void filterEditedInTheScreenIsSaved() {
        ItemStack worn = wear(new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()));
        open();
        tab(2);
        // The widget's click handler sends a request to open the filter screen, and the next line
        // checks that the screen did open.
        click(drawn("Configure Targets"), 0);
        assertInstanceOf(AttackTargetFilterScreen.class, g().minecraft.screen);

        click(drawn("Clear All"), 0);
        click(drawn("All Hostiles"), 0);
        click(drawn("Search..."), 0);
        "zombie".chars().forEach(c -> g().minecraft.keyboardHandler.charTyped(1L, c, 0));
        // Typing "zombie" one character at a time narrows the list until the cow spawn egg is no
        // longer drawn.
        assertNull(drawn("minecraft:cow_spawn_egg"));
        click(drawn("minecraft:zombie_spawn_egg"), 0);
        // The filter on the worn stack already holds both entries, in click order, before Done is
        // pressed.
        assertEquals(List.of("special:all_hostiles", "minecraft:zombie"), BackpackItem.getAttackTargetFilter(worn).targetEntries());
        // A second click on All Hostiles removes it, and the mode click turns whitelist into
        // BLACKLIST, giving the saved value checked below.
        click(drawn("All Hostiles"), 0);
        click(drawn("Mode: Whitelist"), 0);
        click(drawn("Done"), 0);
        assertNull(g().minecraft.screen);
        assertEquals(new BackpackAttackTargetFilterComponent(FilterMode.BLACKLIST, List.of("minecraft:zombie")),
            BackpackItem.getAttackTargetFilter(worn));
    }

    @Test
    void escapeLeavesTheSearchBoxThenClosesTheScreen() {
        wear(new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()));
        open();
        tab(2);
        click(drawn("Configure Targets"), 0);
        click(drawn("Search..."), 0);
        key(GLFW.GLFW_KEY_ESCAPE);
        // The first Escape only leaves the search box, so the screen stays open.
        assertInstanceOf(AttackTargetFilterScreen.class, g().minecraft.screen);
        key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(g().minecraft.screen);
    }
}
