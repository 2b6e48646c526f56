package uk.co.pelnonia.ftech_equipment.backpack.action;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;

import static uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings.BACKPACK_ENTITY_GRAB_KEYBINDING;
import static uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings.BACKPACK_ENTITY_RELEASE_KEYBINDING;

/** Set-up of the entity manipulation tests: a fresh game, the player wearing a backpack (with or without the
 *  upgrade) and looking 16 degrees down at z = 4.5, the grab key on G and the release key on R; reset() leaves
 *  the keys unbound and a fresh game. */
final class Grabbing {
    static final int GRAB = GLFW.GLFW_KEY_G, RELEASE = GLFW.GLFW_KEY_R, SHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;
    final Game g = Game.start();

    Grabbing(boolean upgrade) {
        ItemStack backpack = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        if (upgrade) BackpackItem.setUpgradeSlot(backpack, 0, new ItemStack(FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get()));
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, backpack);
        BACKPACK_ENTITY_GRAB_KEYBINDING.setKey(InputConstants.Type.KEYSYM.getOrCreate(GRAB));
        BACKPACK_ENTITY_RELEASE_KEYBINDING.setKey(InputConstants.Type.KEYSYM.getOrCreate(RELEASE));
        KeyMapping.resetMapping();
        g.clientPlayer.setXRot(16);
        g.tick();
    }

    static void reset() {
        KeyMapping.releaseAll();
        InputConstants.setKeyDown(SHIFT, false);
        BACKPACK_ENTITY_GRAB_KEYBINDING.setKey(InputConstants.UNKNOWN);
        BACKPACK_ENTITY_RELEASE_KEYBINDING.setKey(InputConstants.UNKNOWN);
        KeyMapping.resetMapping();
        Game.start();
    }

    <T extends Entity> T spawn(EntityType<T> type, double z) {
        T e = type.create(g.serverLevel);
        e.moveTo(0.5, 0, z, 0, 0);
        g.serverLevel.addFreshEntity(e);
        return e;
    }

    void key(int key, boolean down) { g.minecraft.keyboardHandler.keyPress(1L, key, 0, down ? 1 : 0, 0); }

    /** Presses and lets go of the grab key, then runs ticks. */
    void grab(int ticks) {
        key(GRAB, true);
        key(GRAB, false);
        g.tick(ticks);
    }

    /** Holds the release key for the given client ticks, lets go and runs one tick. */
    void release(int heldTicks) {
        key(RELEASE, true);
        g.tick(heldTicks);
        key(RELEASE, false);
        g.tick();
    }

    BackpackArmComponent arm(int balancedIndex) {
        return BackpackItem.getArmData(BackpackArm.balancedOrder()[balancedIndex], FTechEquipment.getBackpackOnPlayer(g.serverPlayer));
    }

    Entity onClient(Entity e) { return g.clientLevel.getEntity(e.getId()); }

    static Vec3 center(Entity e) { return e.position().add(0, e.getBbHeight() / 2, 0); }

    /** Where a hold slot puts a held entity's centre: forward along the holder's look, sideways, up. */
    static Vec3 holdPoint(Entity holder, double forward, double side, double up) {
        Vec3 look = holder.getLookAngle(), right = new Vec3(look.z, 0, -look.x).normalize();
        return holder.getEyePosition().add(look.scale(forward)).add(right.scale(side)).add(0, up, 0);
    }
}
