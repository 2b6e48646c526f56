package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Client-side locomotion controller that handles movement input and applies forces.
 * Uses the player's (or boat's) yaw to determine movement direction.
 */
public class LocomotionControllerClient {
    
    // Track last tick time to detect pauses (menu opening, etc.)
    private static long lastTickTime = 0;
    /**
     * A gap above 100 ms between runs counts as a pause; at the usual 20 ticks per second,
     * consecutive runs are about 50 ms apart. The timestamp is static, so every backpack and
     * player shares it.
     */
    private static final long PAUSE_THRESHOLD_MS = 100; // If more than 100ms between ticks, game was paused
    
    /**
     * Called every tick on client side to apply locomotion forces.
     */
    public static void tickClient(ItemStack backpack, LocalPlayer player) {
        // Runs only when the player's level reports the client side.
        if (player == null || player.m_9236_() == null || !player.m_9236_().f_46443_) {
            return;
        }
        
        // Skip if game is paused (menu open, etc.)
        Minecraft mc = Minecraft.m_91087_();
        // This return leaves lastTickTime unchanged, so the first tick after unpausing sees a
        // large gap and is dropped below.
        if (mc.m_91104_()) {
            return;
        }
        
        // Check if locomotion is enabled for this backpack
        if (!BackpackItem.isLocomotionEnabled(backpack)) {
            // Zero means "no previous tick", so the first tick after re-enabling applies forces
            // instead of being treated as a pause.
            lastTickTime = 0; // Reset timing when disabled
            return;
        }
        
        // Detect if game was paused by checking time between ticks
        long currentTime = System.currentTimeMillis();
        // The tick after a long gap only restarts timing and applies no force, so velocity is not
        // pushed after a stall.
        if (lastTickTime > 0 && (currentTime - lastTickTime) > PAUSE_THRESHOLD_MS) {
            // Game was paused, skip this tick but update the time
            lastTickTime = currentTime;
            return;
        }
        lastTickTime = currentTime;
        
        // Disable locomotion if player is a passenger, unless the player is controlling a boat.
        if (player.m_20159_()) {
            Entity vehicle = player.m_20202_();
            // Only the boat's controlling passenger gets locomotion; any other vehicle, or riding
            // as a non-controlling passenger, turns it off.
            if (vehicle instanceof Boat boat && boat.m_6688_() == player) {
                // Player is driving the boat - apply boat locomotion!
                applyLocomotionForces(backpack, player, boat);
                return;
            }
            // Player is a passenger but not controlling - disable locomotion
            FTechEquipmentNetworking.sendLocomotionToggle(false);
            player.m_5661_(Component.m_237113_("Locomotion disabled while riding as a passenger"), true);
            return;
        }
        
        // Apply to player directly
        applyLocomotionForces(backpack, player, null);
    }
    
    /**
     * Applies locomotion forces to the player or boat.
     * @param backpack The equipped backpack
     * @param player The local player
     * @param boat If non-null, apply forces to this boat instead of the player
     */
    private static void applyLocomotionForces(ItemStack backpack, LocalPlayer player, Boat boat) {
        // With no grabbing arm, nothing is applied at all, not even the hover or gravity terms
        // below.
        int grabbingArms = LocomotionController.countGrabbingArms(backpack);
        if (grabbingArms < 1) {
            return;
        }
        
        // Target entity for physics - either boat or player
        Entity targetEntity = boat != null ? boat : player;
        
        Minecraft client = Minecraft.m_91087_();
        boolean shouldJump = client.f_91066_.f_92089_.m_90857_();
        boolean shouldSneak = client.f_91066_.f_92090_.m_90857_();
        boolean forward = client.f_91066_.f_92085_.m_90857_();
        boolean back = client.f_91066_.f_92087_.m_90857_();
        boolean left = client.f_91066_.f_92086_.m_90857_();
        boolean right = client.f_91066_.f_92088_.m_90857_();
        
        // Stays zero with one arm below MIN_ARMS_FOR_LOCOMOTION, so only the vertical terms act.
        Vec3 movementForce = Vec3.f_82478_;
        
        // Only apply movement if enough arms are grabbing
        // Single arm mode: gravity is still applied but movement is disabled
        if (grabbingArms >= LocomotionController.MIN_ARMS_FOR_LOCOMOTION) {
            // Calculate movement force based on 2D intent (WASD input) relative to yaw
            float yaw = boat != null ? boat.m_146908_() : player.m_146908_();
            movementForce = calculateMovementForce(yaw, forward, back, left, right);
        }
        
        // Calculate vertical force:
        // - If "keep off ground" is ON: Gravity-like force when in air, stronger when close to ground
        // - If "keep off ground" is OFF: Normal gravity with jump/crouch control
        double verticalForce = 0;
        boolean keepOffGround = BackpackItem.isLocomotionKeepOffGround(backpack);
        
        if (keepOffGround) {
            // Hovering mode: add velocity away from ground to fight gravity
            double distanceToGround = getDistanceToGround(targetEntity);
            double threshold = LocomotionController.GROUND_CLEARANCE_THRESHOLD;
            if (distanceToGround < threshold) {
                // Stronger push up as we get closer to ground
                // Use distance-based scaling: closer = stronger, but not infinite
                double distanceFactor = 1.0 - (distanceToGround / threshold);
                // Apply quadratic scaling for more aggressive push when close
                verticalForce = LocomotionController.UPWARD_FORCE * distanceFactor * distanceFactor * threshold;
            }
            // Still allow controlled descent while sneaking
            if (shouldSneak) {
                // Replaces the upward push entirely, even right above the ground. The jump boost
                // below is also skipped while sneaking.
                verticalForce = -0.1f; // Slow descent when sneaking
            }
        } else {
            // Normal mode: standard gravity with jump/crouch control and constant drag
            double gravityPerTick = 0.065;
            double verticalDrag = 0.2;
            
            // Get current vertical velocity to apply drag
            Vec3 currentVel = targetEntity.m_20184_();
            double currentY = currentVel.f_82480_;
            
            if (shouldSneak) {
                // Sneak takes priority over jump, and both replace the drag term.
                verticalForce = -0.01f; // Slow descent
            } else if (shouldJump) {
                verticalForce = gravityPerTick; // Hover/slow ascent
            } else {
                // Gravity with constant drag - counteract vertical velocity to avoid acceleration
                verticalForce = gravityPerTick - (currentY * verticalDrag);
            }
        }
        
        // Jump boost only when NOT sneaking
        if (shouldJump && !shouldSneak) {
            // Added in both modes, on top of the +0.065 or hover value.
            verticalForce += LocomotionController.JUMP_FORCE;
        }
        
        // Apply force multipliers
        double forceMultiplier = 1.0;
        
        // The first matching check wins; multipliers never combine. They scale the vertical force
        // as well as the horizontal one.
        if (boat == null) {
            // Only apply special multipliers for player, not boats
            if (player.m_21255_()) {
                forceMultiplier = LocomotionController.ELYTRA_FORCE_MULTIPLIER;
            } else if (player.m_20077_()) {
                forceMultiplier = LocomotionController.LAVA_FORCE_MULTIPLIER;
            } else if (player.m_20069_()) {
                forceMultiplier = LocomotionController.WATER_FORCE_MULTIPLIER;
            }
        }
        
        // Apply final forces - vertical force is already calculated with drag, so it's direct
        double dx = movementForce.f_82479_ * forceMultiplier;
        double dy = verticalForce * forceMultiplier;
        double dz = movementForce.f_82481_ * forceMultiplier;
        
        Vec3 currentVel = targetEntity.m_20184_();
        
        // Hover mode damps vertical velocity; normal mode adds the forces directly
        if (keepOffGround) {
            // Cap fall speed to prevent velocity buildup
            double maxFallSpeed = -0.9f;
            // Downward speed is clamped at -0.9, then scaled by 0.7 and 0.95. Example: -0.9
            // becomes -0.63, then -0.5985, before dy is added. Upward speed is only scaled by
            // 0.95, and horizontal speed is not damped.
            double cappedY = currentVel.f_82480_ < maxFallSpeed ? maxFallSpeed : currentVel.f_82480_;
            if (cappedY < 0) {
                cappedY = cappedY * 0.7f;
            }
            
            double newX = currentVel.f_82479_ + dx;
            double newY = (cappedY * 0.95f) + dy; // Vertical drag for hover
            double newZ = currentVel.f_82481_ + dz;
            
            // Sets the whole velocity, so it must be read and written in the same tick.
            targetEntity.m_20256_(new Vec3(newX, newY, newZ));
        } else {
            double newX = currentVel.f_82479_ + dx;
            double newY = currentVel.f_82480_ + dy;
            double newZ = currentVel.f_82481_ + dz;
            
            targetEntity.m_20256_(new Vec3(newX, newY, newZ));
        }
    }
    
    /**
     * Calculates movement force based on yaw and WASD keys.
     */
    private static Vec3 calculateMovementForce(float yaw, boolean forward, boolean back, boolean left, boolean right) {
        // No movement key gives zero horizontal force.
        if (!forward && !back && !left && !right) {
            return Vec3.f_82478_;
        }
        
        // Calculate look direction from yaw
        Vec3 look = new Vec3(
            -Math.sin(Math.toRadians(yaw)),
            0,
            Math.cos(Math.toRadians(yaw))
        ).m_82541_();
        
        // Perpendicular to look in the horizontal plane. At yaw 0, look is (0,0,1) and strafe is
        // (-1,0,0); at yaw 90, look is (-1,0,0).
        Vec3 strafe = new Vec3(-look.f_82481_, 0, look.f_82479_);
        
        Vec3 force = Vec3.f_82478_;
        // Forward uses full speed, back half speed and strafe 0.7 of it. Opposite keys partly
        // cancel: forward plus back leaves 0.5 forward, and left plus right cancel. Diagonals are
        // not normalised: forward plus strafe is about 1.22 × speed.
        if (forward) force = force.m_82549_(look.m_82490_(LocomotionController.MOVEMENT_SPEED));
        if (back) force = force.m_82549_(look.m_82490_(-LocomotionController.MOVEMENT_SPEED * 0.5d));
        if (left) force = force.m_82549_(strafe.m_82490_(-LocomotionController.MOVEMENT_SPEED * 0.7d));
        if (right) force = force.m_82549_(strafe.m_82490_(LocomotionController.MOVEMENT_SPEED * 0.7d));
        
        return force;
    }
    
    /**
     * Gets distance to ground below entity in blocks, capped at 10.
     * Solid blocks are measured to the top of their collision shape, fluids to the base of their block.
     */
    private static double getDistanceToGround(Entity entity) {
        Level level = entity.m_9236_();
        BlockPos entityPos = entity.m_20183_();
        
        // Scan in a column below and to the sides to handle edges
        // Check the player's column and adjacent columns
        double closestDistance = 10.0;
        
        // Scans a 5×5 set of columns, ten blocks deep from the entity's own block, so nearby edges
        // count: up to 250 block reads per call. The smallest distance wins, and 10 is returned
        // when nothing is found.
        for (int xOffset = -2; xOffset <= 2; xOffset++) {
            for (int zOffset = -2; zOffset <= 2; zOffset++) {
                // Start from the entity's own block and scan downwards
                for (int i = 0; i < 10; i++) {
                    BlockPos checkPos = entityPos.m_7918_(xOffset, -i, zOffset);
                    BlockState state = level.m_8055_(checkPos);
                    
                    if (state.m_60795_()) {
                        continue;
                    }
                    
                    // Fluids count as ground, measured from the bottom of their block
                    if (!state.m_60819_().m_76178_()) {
                        // Example: an entity at Y 64.3 above fluid in block Y 63 gives 1.3.
                        double distance = entity.m_20186_() - checkPos.m_123342_();
                        closestDistance = Math.min(closestDistance, distance);
                        break; // Stop scanning this column
                    }
                    
                    // If there's no collision shape, it's not solid ground
                    if (state.m_60812_(level, checkPos).m_83281_()) {
                        // Blocks without collision, like air, do not end the column scan.
                        continue;
                    }
                    
                    // Found a solid block - calculate distance to its top
                    double blockTop = checkPos.m_123342_() + state.m_60812_(level, checkPos).m_83297_(Direction.Axis.Y);
                    // Example: a full block at Y 63 has its top at 64, so an entity at Y 64.3
                    // gives 0.3. A block beside the entity whose top is above its feet counts as 0.
                    double distance = Math.max(0.0, entity.m_20186_() - blockTop);
                    
                    closestDistance = Math.min(closestDistance, distance);
                    break; // Stop scanning this column
                }
            }
        }
        
        return closestDistance;
    }
}
