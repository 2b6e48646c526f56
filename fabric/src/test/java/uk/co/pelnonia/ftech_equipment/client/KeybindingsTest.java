/*
 * Checks the mod's key mappings: exactly eight must sit in its category, and each of the four
 * toggle mappings must need its matching upgrade and report on the action bar. The toggles are
 * bound to J one at a time and unbound again, and clean clears all four after each test.
 */
package uk.co.pelnonia.ftech_equipment.client;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class KeybindingsTest {
    /**
     * Order matters: index i here lines up with upgrades, names, on and flags in the toggle test.
     */
    static final List<KeyMapping> TOGGLES = List.of(BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING, BACKPACK_ATTACK_TOGGLE_KEYBINDING,
        BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING, BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING);

    @AfterEach
    void clean() {
        // Setting every toggle back to no key keeps J free for other tests, and resetMapping makes
        // the change take effect.
        TOGGLES.forEach(k -> k.setKey(InputConstants.UNKNOWN));
        KeyMapping.resetMapping();
        takeOff();
    }

    @Test
    void allEightAreRegisteredInTheModsCategory() {
        assertEquals(8, Arrays.stream(g().minecraft.options.keyMappings).filter(k -> k.getCategory().equals("category.f_tech_equipment")).count());
    }

    @Test
    void togglesNeedTheirUpgradeAndReportOnTheActionBar() {
        Item[] upgrades = {FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get(), FTechEquipment.COMBAT_UPGRADE_ITEM.get(),
            FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get(), FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get()};
        String[] names = {"Item Pickup", "Combat", "Locomotion", "Block Operations"};
        // The first three features start enabled, so one press disables them; block operations
        // starts disabled, so the press enables it.
        String[] on = {"Item pickup disabled", "Combat mode disabled", "Locomotion disabled", "Block operations enabled"};
        List<Predicate<ItemStack>> flags = List.of(b -> !BackpackItem.isItemPickupEnabled(b), b -> !BackpackItem.isAttackEnabled(b),
            b -> !BackpackItem.isLocomotionEnabled(b), b -> BackpackItem.getReplicateParams(b).enabled());
        for (int i = 0; i < 4; i++) {
            TOGGLES.get(i).setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_J));
            KeyMapping.resetMapping();
            wear();
            // The backpack is worn with no upgrade first, so the press must only report the
            // missing module.
            key(GLFW.GLFW_KEY_J);
            g().tick(2);
            assertEquals(names[i] + " Module required", g().minecraft.gui.overlayMessageString.getString());
            takeOff();
            wear(new ItemStack(upgrades[i]));
            key(GLFW.GLFW_KEY_J);
            g().tick(2);
            assertEquals(on[i], g().minecraft.gui.overlayMessageString.getString());
            assertTrue(flags.get(i).test(worn()), on[i]);
            takeOff();
            // Unbinding before the next pass keeps two toggles from sharing J.
            TOGGLES.get(i).setKey(InputConstants.UNKNOWN);
        }
    }
}
