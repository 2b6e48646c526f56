/*
 * Keeps one looping sound for each moving arm of each player, keyed by player and arm in a shared
 * static map. Each updateArmSounds call decides per arm whether it is moving. A moving arm gets a
 * new sound or has its existing sound moved to the arm's current point. When the arm stops, its
 * sound is marked to fade and dropped from the map. The sound copies its position field on each
 * tick, fades its own volume and stops itself, so a sound dropped from the map keeps playing until
 * its fade ends.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.sound;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/**
 * Plays the robot arm sound at each moving arm of a player: a looping 3D sound that fades in while
 * the arm moves and fades out once it stops. Twin of the Forge sound manager.
 */
@Environment(EnvType.CLIENT)
public class BackpackArmSoundManager {
    private static final Map<String, ArmSound> activeSounds = new HashMap<>();

    /** A null or empty backpack stops the player's sounds. */
    public static void updateArmSounds(class_1657 player, class_1799 backpackStack) {
        if (backpackStack == null || backpackStack.method_7960()) {
            stopAllSoundsForPlayer(player);
            return;
        }
        for (BackpackArm arm : BackpackArm.values()) {
            String key = player.getStringUUID() + "_" + arm.name();
            BackpackArmComponent armData = BackpackItem.getArmData(arm, backpackStack);
            ArmSound sound = activeSounds.get(key);
            // Direction 1 counts as moving until progress reaches 0.99, and direction 0 until it
            // falls to 0.01. Any other direction value never counts as moving.
            boolean moving = (armData.direction() == 1 && armData.progress() < 0.99f) || (armData.direction() == 0 && armData.progress() > 0.01f);
            if (moving) {
                class_243 body = player.method_19538().method_1031(0, 1, 0);
                // Interpolates from one block above the feet toward the extended point. For
                // example, progress 0.5 gives the midpoint.
                class_243 pos = armData.progress() <= 0.01f ? body : body.method_35590(armData.extendedPos(), armData.progress());
                // A fading sound has already left the map and will stop itself, so it is replaced
                // rather than revived.
                if (sound == null || sound.fadingOut) {
                    sound = new ArmSound(player, pos);
                    activeSounds.put(key, sound);
                    class_310.method_1551().method_1483().method_4873(sound);
                }
                sound.position = pos;
            } else if (sound != null) {
                sound.fadingOut = true;
                activeSounds.remove(key);
            }
        }
    }

    public static void stopAllSoundsForPlayer(class_1657 player) {
        String prefix = player.getStringUUID();
        activeSounds.entrySet().removeIf(e -> {
            // Keys start with the fixed-length UUID string, so the prefix matches only this
            // player's keys.
            if (!e.getKey().startsWith(prefix)) return false;
            e.getValue().fadingOut = true;
            return true;
        });
    }

    /** Fades in from 0.03 to 0.18 by 0.02 a tick, out by 0.03 a tick, and stops at the floor. */
    private static class ArmSound extends AbstractTickableSoundInstance {
        private final class_1657 player;
        private class_243 position;
        private boolean fadingOut;

        ArmSound(class_1657 player, class_243 position) {
            super(FTechEquipment.ROBOT_ARM_SOUND.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.player = player;
            this.position = position;
            this.looping = true;
            this.delay = 0;
            this.volume = 0.03f;
            this.pitch = 1.0f;
            this.relative = false;
            this.x = position.field_1352;
            this.y = position.field_1351;
            this.z = position.field_1350;
        }

        @Override
        public void tick() {
            // Stops at once, with no fade, when the player entity is gone.
            if (player.isRemoved()) {
                stop();
                return;
            }
            if (fadingOut) {
                volume -= 0.03f;
                // From the 0.18 cap, five steps of 0.03 bring the volume to about the 0.03 floor,
                // where the sound stops.
                if (volume <= 0.03f) {
                    volume = 0;
                    stop();
                    return;
                }
            } else {
                // Starting from 0.03, the volume reaches the 0.18 cap after about eight ticks.
                volume = Math.min(0.18f, volume + 0.02f);
            }
            x = position.field_1352;
            y = position.field_1351;
            z = position.field_1350;
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }

        @Override
        public boolean canPlaySound() {
            return true;
        }
    }
}
