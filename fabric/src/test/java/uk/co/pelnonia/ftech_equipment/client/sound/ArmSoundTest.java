/*
 * Puts a backpack on with its TOP_LEFT arm set to move, ticks the game, and reads the client sound
 * manager's played and playing lists, filtered to the robot arm sound. While the arm moves,
 * exactly one looping instance must play. Its position must lie on the line from the body to the
 * target and move toward the target. It must stop once the arm rests or the backpack is removed.
 */
package uk.co.pelnonia.ftech_equipment.client.sound;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;

/** A moving arm plays the looping robot arm sound at the arm, run from the client tick; it fades out once the arm rests. */
@ExtendWith(standin.game.InGame.class)
class ArmSoundTest {
    private final Game g = Game.get();

    @BeforeEach
    @AfterEach
    void takeOff() {
        ItemStack worn = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
        if (worn != null) worn.setCount(0);
        // Ten ticks give any arm sound from the previous state time to fade out and stop.
        g.tick(10);
    }

    private List<SoundInstance> armSounds(List<SoundInstance> sounds) {
        // Sounds are matched by location, because the sound manager lists every sound.
        return sounds.stream().filter(s -> s.getLocation().equals(FTechEquipment.ROBOT_ARM_SOUND.get().getLocation())).toList();
    }

    private Vec3 at(SoundInstance s) { return new Vec3(s.getX(), s.getY(), s.getZ()); }

    /** Wears a backpack whose TOP_LEFT arm starts to move (direction 1 out, 0 in) from the progress toward the target. */
    private ItemStack wear(Vec3 target, float progress, int direction) {
        ItemStack backpack = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        BackpackItem.setArmData(BackpackArm.TOP_LEFT, backpack, new BackpackArmComponent(target, progress, direction, ItemStack.EMPTY));
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, backpack);
        // The stack is looked up again after equipping and returned, so a test can later empty the
        // worn instance.
        return FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
    }

    @Test
    void aMovingArmSoundsAtTheArmUntilItRests() {
        // The count of arm sounds already played, so only the sounds started by this move are
        // counted.
        int played = armSounds(g.minecraft.getSoundManager().played).size();
        // The target lies at an offset of (2, 1, 3) from a point one block above the feet, giving
        // a body-to-target distance of about 3.74 blocks.
        Vec3 body = g.clientPlayer.position().add(0, 1, 0), target = body.add(2, 1, 3);
        wear(target, 0.01f, 1);
        double distance = Double.MAX_VALUE;
        for (int tick = 0; tick < 10; tick++) {
            g.tick();
            List<SoundInstance> playing = armSounds(g.minecraft.getSoundManager().playing);
            // Only the first tick goes unchecked, leaving time for the sound to start.
            if (tick == 0) continue;
            assertEquals(1, playing.size(), "tick " + tick);
            Vec3 at = at(playing.get(0));
            // The distance to the target must not grow from one tick to the next while the arm
            // extends.
            assertTrue(at.distanceTo(target) <= distance, "follows the arm out");
            // The two distances add up to the body-to-target distance only when the sound lies on
            // the segment between them.
            assertEquals(at.distanceTo(body) + at.distanceTo(target), body.distanceTo(target), 1e-6, "between the body and the arm's target");
            distance = at.distanceTo(target);
        }
        // Exactly one new play for the whole move means the loop is kept running, not restarted
        // each tick.
        assertEquals(played + 1, armSounds(g.minecraft.getSoundManager().played).size(), "one looping sound for the whole move");
        // After nine checked ticks the sound must have covered more than half the way to the
        // target.
        assertTrue(distance < 0.5 * body.distanceTo(target));

        g.tick(10);
        // Progress reaches exactly 1f on the client, the resting, fully extended state.
        assertEquals(1f, BackpackItem.getArmData(BackpackArm.TOP_LEFT, FTechEquipment.getBackpackOnPlayer(g.clientPlayer)).progress());
        assertTrue(armSounds(g.minecraft.getSoundManager().playing).isEmpty(), "the arm rests out there");
    }

    @Test
    void aRetractingArmSoundsTooAndTakingTheBackpackOffSilencesIt() {
        Vec3 target = g.clientPlayer.position().add(-2, 2, 2);
        // Progress 1f with direction 0 starts the arm fully out and pulling back in.
        ItemStack worn = wear(target, 1f, 0);
        g.tick(3);
        List<SoundInstance> playing = armSounds(g.minecraft.getSoundManager().playing);
        assertEquals(1, playing.size());
        assertTrue(at(playing.get(0)).distanceTo(target) > 0.1, "coming back in");

        // The worn stack is emptied in place, which takes the backpack off.
        worn.setCount(0);
        g.tick(5);
        assertTrue(armSounds(g.minecraft.getSoundManager().playing).isEmpty());
    }
}
