package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.LocomotionAction;

/**
 * Holds the adjustable locomotion values and the per-player velocity cache. All state is static.
 */
public class LocomotionController {
    // Configurable locomotion values
    public static double UPWARD_FORCE = 0.02500000037252903;
    /**
     * These fields are public and not final, so other code may change them at runtime.
     */
    public static double MOVEMENT_SPEED = 0.05000000074505806;
    public static double JUMP_FORCE = 0.10000000149011612;
    public static double GROUND_CLEARANCE_THRESHOLD = 10.0;
    public static int MIN_ARMS_FOR_LOCOMOTION = 1;
    public static double GRAB_RANGE = 12.0;
    public static double ELYTRA_FORCE_MULTIPLIER = 0.7;
    public static double WATER_FORCE_MULTIPLIER = 1.2;
    public static double LAVA_FORCE_MULTIPLIER = 1.5;
    public static float BOAT_LOCOMOTION_FRICTION = 0.95f;
    public static float SIDE_GRAB_FINGER_ANGLE = -40.0f;
    public static float CORNER_GRAB_FINGER_ANGLE = -15.0f;

    // Cache for synced velocities per player
    private static final Map<UUID, Vec3> syncedVelocities = new ConcurrentHashMap<>();

    /**
     * Set a synced velocity for a player.
     */
    public static void setSyncedVelocity(UUID playerUUID, Vec3 velocity) {
        // ConcurrentHashMap rejects a null velocity. Entries are replaced but never removed here.
        syncedVelocities.put(playerUUID, velocity);
    }

    /**
     * Get the velocity to use for locomotion/gravity calculations.
     * Uses synced velocity if available, otherwise falls back to entity's local velocity.
     *
     * @param entity the player entity
     * @return the velocity to use for locomotion calculations
     */
    public static Vec3 getSyncedVelocity(LivingEntity entity) {
        Vec3 synced = syncedVelocities.get(entity.getUUID());
        // A stored value takes priority over the entity's own motion until it is overwritten.
        return synced != null ? synced : entity.getDeltaMovement();
    }

    /**
     * Tick locomotion for a living entity.
     * Resets fall distance while locomotion is enabled and the entity is not blocked by a vehicle.
     *
     * @param backpack the backpack ItemStack with locomotion state
     * @param level the current level
     * @param entity the living entity being affected
     */
    public static void tick(ItemStack backpack, Level level, LivingEntity entity) {
        if (!BackpackItem.isLocomotionEnabled(backpack)) {
            return;
        }

        // Only the controlling passenger of a boat may use locomotion while riding;
        // all other vehicle types block it
        if (entity.isPassenger()) {
            // Riding anything but a boat, or riding a boat as a passenger who is not controlling
            // it, leaves fall distance untouched.
            if (!(entity.getVehicle() instanceof Boat boat) || boat.getControllingPassenger() != entity)
                return;
        }

        // Locomotion prevents fall damage from accumulating
        entity.fallDistance = 0.0F;
    }

    /**
     * Count the number of arms currently grabbing a surface.
     *
     * @param backpack the backpack ItemStack
     * @return number of arms in grab state
     */
    public static int countGrabbingArms(ItemStack backpack) {
        // A null or empty stack counts as no arms.
        if (backpack == null || backpack.isEmpty()) return 0;

        // Must have locomotion upgrade and be enabled
        if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
            return 0;
        }
        if (!BackpackItem.isLocomotionEnabled(backpack)) {
            return 0;
        }

        int grabbing = 0;
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent data = BackpackItem.getArmData(arm, backpack);
            if (data.actionType() != null && data.actionType().equals(LocomotionAction.ID)) {
                CompoundTag state = data.actionState();
                // A missing "isGrabbing" key reads as false, so arms without that state are not
                // counted.
                if (state != null && state.getBoolean("isGrabbing")) {
                    grabbing++;
                }
            }
        }
        return grabbing;
    }

}
