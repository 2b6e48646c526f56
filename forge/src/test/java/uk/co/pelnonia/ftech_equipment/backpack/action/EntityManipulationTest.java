/*
 * Tests grabbing, moving and throwing a pig through the Forge key and scroll handlers. The
 * backpack carries an entity manipulation upgrade, grab is bound to G and release to R, and a pig
 * is spawned ahead of the player. The steps must run in order: tap G to grab, shift + scroll to
 * push the pig further out, then hold and release R to throw. Each step is checked against the
 * player's look vector.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;
import top.theillusivec4.curios.api.CuriosApi;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

import static uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings.BACKPACK_ENTITY_GRAB_KEYBINDING;
import static uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings.BACKPACK_ENTITY_RELEASE_KEYBINDING;

/** Through the Forge start (Curios back slot, the Forge server tick, the client setup's scroll hook): grab a pig, move it with
 *  shift + scroll on server and client, throw it. */
@ExtendWith(InGame.class)
class EntityManipulationTest {
    /**
     * Puts both bindings back to unknown and lifts every held key, so the next test starts with no
     * keys down and neither binding set.
     */
    @AfterEach
    void reset() {
        KeyMapping.releaseAll();
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        BACKPACK_ENTITY_GRAB_KEYBINDING.setKey(InputConstants.UNKNOWN);
        BACKPACK_ENTITY_RELEASE_KEYBINDING.setKey(InputConstants.UNKNOWN);
        // KeyMapping.resetMapping rebuilds the key lookup, which a setKey call alone does not
        // update.
        KeyMapping.resetMapping();
        Game.start();
    }

    @Test
    void grabScrollAndThrowAPig() {
        Game g = Game.start();
        ItemStack backpack = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        BackpackItem.setUpgradeSlot(backpack, 0, new ItemStack(FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get()));
        CuriosApi.getCuriosInventory(g.serverPlayer).map(h -> { h.setEquippedCurio("back", 0, backpack); return h; });
        BACKPACK_ENTITY_GRAB_KEYBINDING.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_G));
        BACKPACK_ENTITY_RELEASE_KEYBINDING.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_R));
        KeyMapping.resetMapping();
        Pig pig = EntityType.PIG.create(g.serverLevel);
        pig.moveTo(0.5, 0, 4.5, 0, 0);
        g.serverLevel.addFreshEntity(pig);
        // A positive pitch tilts the view downward, so the look vector points down toward the pig.
        g.clientPlayer.setXRot(16);
        g.tick();

        press(g, GLFW.GLFW_KEY_G, true);
        press(g, GLFW.GLFW_KEY_G, false);
        g.tick(12);
        Vec3 look = g.serverPlayer.getLookAngle(), eye = g.serverPlayer.getEyePosition();
        // The two vertical offsets differ by 0.55 - 0.45 = 0.10, so the pig's feet are expected
        // 3.15 along the look vector from the eye plus 0.10 up.
        assertEquals(0, eye.add(look.scale(3.15)).add(0, 0.55, 0).distanceTo(pig.position().add(0, 0.45, 0)), 1e-6);

        int slot = g.clientPlayer.getInventory().selected;
        press(g, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        g.minecraft.mouseHandler.onScroll(1L, 0, 1);
        press(g, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        // Shift + scroll must leave the selected hotbar slot unchanged.
        assertEquals(slot, g.clientPlayer.getInventory().selected);
        g.tick(20);
        // One scroll step moves the hold distance from 3.15 to 3.5, a step of 0.35.
        Vec3 hold = eye.add(look.scale(3.5)).add(0, 0.55, 0);
        assertEquals(0, hold.distanceTo(pig.position().add(0, 0.45, 0)), 1e-6);
        // The client's copy of the pig is found by id and checked with a looser 0.02 tolerance.
        assertEquals(0, hold.distanceTo(g.clientLevel.getEntity(pig.getId()).position().add(0, 0.45, 0)), 0.02);

        press(g, GLFW.GLFW_KEY_R, true);
        g.tick(41);
        press(g, GLFW.GLFW_KEY_R, false);
        g.tick();
        // 2.8 * 0.91 = 2.548, so for a look.z of about 0.96 the expected z velocity is about 2.45.
        assertEquals(look.z * 2.8 * 0.91, pig.getDeltaMovement().z, 1e-6);
        assertEquals(0, BackpackItem.getArmData(BackpackArm.balancedOrder()[0], FTechEquipment.getBackpackOnPlayer(g.serverPlayer)).direction());
    }

    /**
     * Window handle 1, scancode 0 and no modifiers. An action of 1 is a GLFW press and 0 a
     * release.
     */
    private static void press(Game g, int key, boolean down) { g.minecraft.keyboardHandler.keyPress(1L, key, 0, down ? 1 : 0, 0); }
}
