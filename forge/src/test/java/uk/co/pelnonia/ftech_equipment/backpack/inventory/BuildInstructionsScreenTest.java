/*
 * Tests the build-instructions screen through keyboard and mouse. The worn backpack carries the
 * block operations upgrade, U opens the screen, and clicks at fixed GUI points change the
 * replicate parameters stored on the worn stack. A final click closes the screen.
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
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BuildInstructionsScreen;

@ExtendWith(InGame.class)
class BuildInstructionsScreenTest {
    @AfterEach
    void clean() { takeOff(); }

    @Test
    void keyUOpensTheForgeScreenWhoseButtonsSetTheArea() {
        wear(new ItemStack(BLOCK_OPERATIONS_UPGRADE_ITEM.get()));
        key(GLFW.GLFW_KEY_U);
        // key() does not tick, so this tick runs the game once before the open screen is checked.
        g().tick();
        assertInstanceOf(BuildInstructionsScreen.class, g().minecraft.screen);
        click(30, 45, 0);
        // This point is clicked twice, and the three clicks together give the expected component,
        // so a change to any one click's effect changes the value asserted below.
        click(115, 145, 0);
        click(115, 145, 0);
        assertEquals(new BackpackBuildInstructionsReplicateParamsComponent(true, 0, 1, 1, 1), BackpackItem.getReplicateParams(worn()));
        // This click closes the screen, which leaves minecraft.screen null.
        click(150, 238, 0);
        assertNull(g().minecraft.screen);
    }
}
