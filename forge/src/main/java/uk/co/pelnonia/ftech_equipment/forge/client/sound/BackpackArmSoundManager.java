package uk.co.pelnonia.ftech_equipment.forge.client.sound;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/**
 * Client-side state in static maps keyed by player id string plus arm name. activeSounds holds
 * only sounds that are not fading; fading ones finish on their own.
 */
@OnlyIn(Dist.CLIENT)
public class BackpackArmSoundManager {
    
    private static final Map<String, BackpackArmMovingSound> activeSounds = new HashMap<>();
    private static final Map<String, Integer> previousDirections = new HashMap<>();
    private static final Map<String, Float> previousProgress = new HashMap<>();
    
    /**
     * Updates sounds for all arms of a player
     */
    public static void updateArmSounds(Player player, ItemStack backpackStack) {
        // A null or empty stack drops this player's sounds and movement history.
        if (backpackStack == null || backpackStack.m_41619_()) {
            // Stop all sounds for this player
            stopAllSoundsForPlayer(player);
            return;
        }
        
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent data = BackpackItem.getArmData(arm, backpackStack);
            updateArmSound(player, arm, data);
        }
    }
    
    private static void updateArmSound(Player player, BackpackArm arm, BackpackArmComponent armData) {
        String key = getKey(player, arm);
        
        int currentDirection = armData.direction();
        float currentProgress = armData.progress();
        
        // An arm seen for the first time counts as direction 0 at progress 0, which is not moving.
        Integer previousDirection = previousDirections.getOrDefault(key, 0);
        Float prevProgress = previousProgress.getOrDefault(key, 0.0f);
        
        // Update tracking
        previousDirections.put(key, currentDirection);
        previousProgress.put(key, currentProgress);
        
        // Robot arm sound plays when arm is moving (between 0% and 100%)
        boolean isMoving = (currentDirection == 1 && currentProgress < 0.99f) || 
                          (currentDirection == 0 && currentProgress > 0.01f);
        boolean wasMoving = (previousDirection == 1 && prevProgress < 0.99f) || 
                           (previousDirection == 0 && prevProgress > 0.01f);
        
        BackpackArmMovingSound existingSound = activeSounds.get(key);
        
        if (isMoving) {
            // Robot arm is currently moving - play/update sound
            if (existingSound == null || existingSound.isFadingOut()) {
                // Start new sound at robot arm end position
                Vec3 armPos = getArmPosition(player, armData);
                BackpackArmMovingSound newSound = new BackpackArmMovingSound(player, arm, armPos);
                activeSounds.put(key, newSound);
                Minecraft.m_91087_().m_91106_().m_120367_(newSound);
            } else {
                // Update sound position to follow moving robot arm
                Vec3 armPos = getArmPosition(player, armData);
                existingSound.updatePosition(armPos);
            }
        } else {
            // Robot arm has stopped moving - fade out
            if (existingSound != null && !existingSound.isFadingOut()) {
                existingSound.stopSound();
                // Forgotten once fading; the sound stops itself when its volume reaches the floor.
                activeSounds.remove(key);
            }
        }
    }
    
    private static Vec3 getArmPosition(Player player, BackpackArmComponent armData) {
        Vec3 extendedPos = armData.extendedPos();
        // With no extended position, or progress at or below 0.01, the point is 1 block above the
        // player position.
        if (extendedPos == null || armData.progress() <= 0.01f) {
            // Arm is retracted - use player body position
            return player.m_20182_().m_82520_(0, 1, 0);
        }
        
        // Arm is extended or moving - use robot arm end position
        // Interpolate between player body and robot arm end based on extension progress
        Vec3 playerBodyPos = player.m_20182_().m_82520_(0, 1, 0);
        return playerBodyPos.m_165921_(extendedPos, armData.progress());
    }
    
    private static String getKey(Player player, BackpackArm arm) {
        // The key is the player's m_20149_ string, "_" and the arm name, for example "<id>_" +
        // arm.name().
        return player.m_20149_() + "_" + arm.name();
    }
    
    /**
     * Stops all robot arm sounds for a specific player
     */
    public static void stopAllSoundsForPlayer(Player player) {
        String playerUuid = player.m_20149_();
        
        // Keys are matched by prefix on the player's id. Sounds fade out rather than cut off.
        activeSounds.entrySet().removeIf(entry -> {
            if (entry.getKey().startsWith(playerUuid)) {
                entry.getValue().stopSound();
                return true;
            }
            return false;
        });
        
        previousDirections.entrySet().removeIf(entry -> entry.getKey().startsWith(playerUuid));
        previousProgress.entrySet().removeIf(entry -> entry.getKey().startsWith(playerUuid));
    }
    
    /**
     * Stops all tracked sounds
     */
    public static void stopAllSounds() {
        // Each sound fades out by itself; only the tracking is dropped here.
        for (BackpackArmMovingSound sound : activeSounds.values()) {
            sound.stopSound();
        }
        activeSounds.clear();
        previousDirections.clear();
        previousProgress.clear();
    }
}
