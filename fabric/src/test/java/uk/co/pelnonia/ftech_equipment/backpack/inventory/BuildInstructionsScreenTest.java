/*
 * Checks the U key against the block-operations upgrade. Without that upgrade only an overlay
 * message appears; with it the build-instructions screen opens, and its buttons write replicate
 * parameters onto the worn backpack. Clicks here use absolute screen coordinates, not the L/T
 * offsets of the backpack panel.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BuildInstructionsScreen;

@ExtendWith(InGame.class)
class BuildInstructionsScreenTest {
    @AfterEach
    void clean() { takeOff(); }

    /**
     * Reads the parameters from the server's worn stack on each call, so every assertion sees the
     * state after the latest clicks.
     */
    static BackpackBuildInstructionsReplicateParamsComponent params() { return BackpackItem.getReplicateParams(worn()); }

    @Test
    void keyUOpensTheScreenWhoseButtonsSetTheReplicateArea() {
        wear();
        key(GLFW.GLFW_KEY_U);
        // Ticks once so the key press is acted on before the screen is checked.
        g().tick();
        assertNull(g().minecraft.screen);
        assertEquals("Block Operations Module required", g().minecraft.gui.overlayMessageString.getString());

        takeOff();
        wear(new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()), new ItemStack(RANGE_UPGRADE_ITEM.get()));
        key(GLFW.GLFW_KEY_U);
        g().tick();
        assertInstanceOf(BuildInstructionsScreen.class, g().minecraft.screen);
        // With one range upgrade installed, the screen reports a max range of 2.
        assertNotNull(drawn("Max range: 2"));
        click(30, 45, 0);
        click(95, 145, 0);
        click(95, 145, 0);
        click(95, 145, 0);
        click(135, 165, 0);
        // After these clicks the On label and the stored true flag must agree.
        assertEquals(new BackpackBuildInstructionsReplicateParamsComponent(true, 2, 1, 1, 0), params());
        assertNotNull(drawn("Replicate block placing / breaking: On"));
        click(150, 45, 0);
        click(30, 238, 0);
        assertEquals(new BackpackBuildInstructionsReplicateParamsComponent(false, 1, 1, 1, 1), params());
        // The bottom-right button closes the screen.
        click(150, 238, 0);
        assertNull(g().minecraft.screen);
    }
}
