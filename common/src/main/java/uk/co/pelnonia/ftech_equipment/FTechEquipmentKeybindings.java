/*
 * Declares the mod's client keybindings as static KeyMapping constants and registers them through
 * Architectury's KeyMappingRegistry when the game is not running on Forge. Each mapping uses the
 * keyboard key type and the same category key, so they are grouped together in the controls
 * screen. The first argument of each mapping is the translation key for its label. The fields are
 * created when the class loads, but they are only registered once registerKeybindings is called.
 */
package uk.co.pelnonia.ftech_equipment;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.platform.Platform;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;

/**
 * Handles registration of keybindings for the mod.
 */
@OnlyIn(Dist.CLIENT)
public class FTechEquipmentKeybindings {
    /**
     * Only this mapping and the inventory mapping have a default key (U here, B there). The rest
     * use GLFW_KEY_UNKNOWN and start unbound until the player assigns a key.
     */
    public static final KeyMapping BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING = new KeyMapping(
            "key.f_tech_equipment.backpack.build_instructions.open",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_U,
            "category.f_tech_equipment"
    );

    /**
     * Unbound by default, like the attack, locomotion, item pickup, grab and release mappings
     * below.
     */
    public static final KeyMapping BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING = new KeyMapping(
            "key.f_tech_equipment.backpack.build_instructions.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN,
            "category.f_tech_equipment"
    );

    /**
     * Defaults to the B key.
     */
    public static final KeyMapping BACKPACK_INVENTORY_KEYBINDING = new KeyMapping(
            "key.f_tech_equipment.backpack.inventory.open",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "category.f_tech_equipment"
    );

    public static final KeyMapping BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING = new KeyMapping(
            "key.f_tech_equipment.backpack.item_pickup.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN,
            "category.f_tech_equipment"
    );

    public static final KeyMapping BACKPACK_ATTACK_TOGGLE_KEYBINDING = new KeyMapping(
            "key.f_tech_equipment.backpack.attack.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN,
            "category.f_tech_equipment"
    );

    public static final KeyMapping BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING = new KeyMapping(
            "key.f_tech_equipment.backpack.locomotion.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN,
            "category.f_tech_equipment"
    );

    public static final KeyMapping BACKPACK_ENTITY_GRAB_KEYBINDING = new KeyMapping(
            "key.f_tech_equipment.backpack.entity.grab",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN,
            "category.f_tech_equipment"
    );

    public static final KeyMapping BACKPACK_ENTITY_RELEASE_KEYBINDING = new KeyMapping(
            "key.f_tech_equipment.backpack.entity.release",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN,
            "category.f_tech_equipment"
    );

    /**
     * Returns before registering anything when Platform reports Forge, so on that loader this
     * method adds none of these mappings.
     */
    public static void registerKeybindings(){
        if (Platform.isForge()) {
            return;
        }

        // Each constant declared above gets its own call here. A new mapping needs its own line,
        // or it will exist but this method will never register it.
        KeyMappingRegistry.register(BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING);
        KeyMappingRegistry.register(BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING);
        KeyMappingRegistry.register(BACKPACK_INVENTORY_KEYBINDING);
        KeyMappingRegistry.register(BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING);
        KeyMappingRegistry.register(BACKPACK_ATTACK_TOGGLE_KEYBINDING);
        KeyMappingRegistry.register(BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING);
        KeyMappingRegistry.register(BACKPACK_ENTITY_GRAB_KEYBINDING);
        KeyMappingRegistry.register(BACKPACK_ENTITY_RELEASE_KEYBINDING);
    }
}
