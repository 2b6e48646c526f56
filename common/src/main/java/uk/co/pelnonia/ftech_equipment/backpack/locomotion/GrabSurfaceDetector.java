package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.LocomotionAction;

/**
 * Grab surface detection.
 * Handles side grabs and corner grabs on solid blocks, and optionally water surfaces.
 */
public class GrabSurfaceDetector {

    // Search parameters
    private static final double UPWARD_BIAS = 0.3; // Slight upward preference
    private static final double VELOCITY_WEIGHT_MOVING = 0.7;
    private static final double LOOK_WEIGHT_MOVING = 0.3;
    private static final double VELOCITY_LOOKAHEAD_TICKS = 15.0; // How far ahead to look along velocity
    private static final double SURFACE_INSET = 0.15; // Padding from block edges so hand doesn't clip into corners

    /**
     * Find the best surface to grab based on current velocity and view direction.
     *
     * @param entity The player entity
     * @param arm The arm attempting to grab
     * @param radius The grab radius in blocks
     * @param backpack The backpack with locomotion items
     * @param grabWaterSurface If true, allows grabbing water surfaces
     * @return The best grab target, or null if none found
     */
    @Nullable
    public static GrabTarget findGrabSurface(LivingEntity entity, BackpackArm arm, double radius, ItemStack backpack, boolean grabWaterSurface) {
        Vec3 eyePos = entity.getEyePosition();
        Vec3 lookDir = entity.getLookAngle();
        Vec3 velocity = LocomotionController.getSyncedVelocity(entity);
        double speed = velocity.length();

        // Base range scales with speed but is capped
        double baseRange = speed * 0.5;
        // The speed term is clamped to 1..2 blocks before the radius is added. Speed 0.5 gives
        // 0.25, raised to 1.0; speed 6 gives 3, capped at 2.0. With a radius of 12 the reach is
        // therefore 13 to 14 blocks.
        baseRange = Math.max(1.0, Math.min(baseRange, 2.0)); // Allow 1-2 block reach based on speed
        baseRange += radius; // Add the grab radius as extra reach

        GrabTarget bestTarget = null;
        // Any hit beats negative infinity, so a found target is returned however low it scores.
        // The strict comparison keeps the earlier direction on a tie, so the order of the search
        // directions breaks ties.
        double bestScore = Double.NEGATIVE_INFINITY;

        // Generate search directions
        Vec3[] searchDirs = generateSearchDirections(entity, lookDir, velocity, arm);

        for (Vec3 searchDir : searchDirs) {
            GrabTarget target = tryRaycast(entity, arm, eyePos, searchDir, baseRange, velocity, grabWaterSurface);
            if (target != null) {
                double score = scoreGrabTarget(entity, target, velocity, arm, backpack);
                if (score > bestScore) {
                    bestScore = score;
                    bestTarget = target;
                }
            }
        }

        return bestTarget;
    }

    /**
     * Generate search directions around the horizontal movement/look direction,
     * spread sideways, upward and downward.
     */
    private static Vec3[] generateSearchDirections(LivingEntity entity, Vec3 lookDir, Vec3 velocity, BackpackArm arm) {
        // Base direction on velocity when moving, look direction when stationary
        Vec3 forward;

        // A squared threshold of 0.01 means a horizontal speed of 0.1 blocks per tick.
        if (velocity.horizontalDistanceSqr() > 0.01) {
            // Moving: heavily weight velocity direction
            Vec3 velHoriz = new Vec3(velocity.x, 0, velocity.z);
            Vec3 velNorm = safeNormalize(velHoriz, new Vec3(0, 0, 1));

            Vec3 lookHoriz = new Vec3(lookDir.x, 0, lookDir.z);
            // When looking straight up or down, the look term falls back to the velocity
            // direction, so the blend becomes pure velocity.
            Vec3 lookNorm = safeNormalize(lookHoriz, velNorm);

            Vec3 blended = velNorm.scale(VELOCITY_WEIGHT_MOVING).add(lookNorm.scale(LOOK_WEIGHT_MOVING));
            // Even with the look direction directly opposite the velocity, 0.4 of the velocity
            // direction remains, so the blend never cancels out.
            forward = safeNormalize(blended, velNorm);
        } else {
            Vec3 lookHoriz = new Vec3(lookDir.x, 0, lookDir.z);
            // When stationary and looking straight up or down, the forward direction falls back to
            // +Z.
            forward = safeNormalize(lookHoriz, new Vec3(0, 0, 1));
        }

        // Simplified lateral vector based on entity yaw
        Vec3 lateralVec = getLateralVector(entity);
        // A left arm flips the lateral vector, so each arm leans its search toward its own side.
        // The wider direction uses 0.45 instead of 0.3.
        double lateralMod = arm.isLeftSide() ? -0.3 : 0.3;

        // The order matters for ties in findGrabSurface. The last entry already has unit length,
        // so it is not normalized.
        return new Vec3[]{
            // Forward with a slight upward bias
            safeNormalize(new Vec3(forward.x, UPWARD_BIAS, forward.z), new Vec3(0, 0, 1)),
            // Lateral forward (for side wall grips)
            safeNormalize(forward.add(lateralVec.scale(lateralMod)), forward),
            // Forward and up
            safeNormalize(new Vec3(forward.x * 0.6, 0.5, forward.z * 0.6), new Vec3(0, 1, 0)),
            // Forward slightly down (for ledges)
            safeNormalize(new Vec3(forward.x, -0.2, forward.z), forward),
            // Wider lateral, slightly up (for side grabs)
            safeNormalize(forward.add(lateralVec.scale(lateralMod * 1.5)).add(new Vec3(0, 0.1, 0)), forward),
            // Steep upward
            safeNormalize(new Vec3(forward.x * 0.3, 0.7, forward.z * 0.3), new Vec3(0, 1, 0)),
            // Steep downward
            safeNormalize(new Vec3(forward.x * 0.5, -0.4, forward.z * 0.5), new Vec3(0, -1, 0)),
            // Straight down (for ground below player)
            new Vec3(0, -1, 0),
        };
    }

    /**
     * Safely normalize a vector, returning fallback if length is too small.
     */
    private static Vec3 safeNormalize(Vec3 vec, Vec3 fallback) {
        double lenSq = vec.lengthSqr();
        // A squared length of 1e-4 is a length of 0.01.
        if (lenSq < 1e-4) {
            return fallback;
        }
        return vec.normalize();
    }

    /**
     * Try a single raycast in the given direction.
     */
    @Nullable
    private static GrabTarget tryRaycast(LivingEntity entity, BackpackArm arm, Vec3 eyePos, Vec3 searchDir, double range, Vec3 velocity, boolean grabWaterSurface) {
        Vec3 lateralOffset = getLateralOffset(entity, arm);

        // Project ahead along velocity vector for accurate grab detection during fast movement
        // This extends the raycast origin forward/upward in the direction of travel
        Vec3 velocityLookahead = velocity.scale(VELOCITY_LOOKAHEAD_TICKS);
        // The origin moves 15 ticks along the velocity. At (0.4, 0, 0) per tick it starts 6 blocks
        // ahead, beyond the eye position plus the arm offset.
        Vec3 start = eyePos.add(lateralOffset).add(velocityLookahead);

        // COLLIDER tests collision shapes, so blocks without collision are passed through. With
        // Fluid.ANY any fluid stops the ray. A lava hit is neither water nor a collision shape, so
        // it yields no target.
        BlockHitResult hit = entity.level().clip(new ClipContext(
                start,
                start.add(searchDir.scale(range)),
                ClipContext.Block.COLLIDER,
                grabWaterSurface ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE,
                entity
        ));

        if (hit.getType() == HitResult.Type.MISS) {
            return null;
        }

        BlockPos blockPos = hit.getBlockPos();
        Level level = entity.level();
        BlockState state = level.getBlockState(blockPos);

        // Check what we hit and how to grab it
        boolean isWaterSurface = grabWaterSurface && isWaterSurfaceGrabbable(state, level, blockPos);
        // A waterlogged block with collision can still pass as solid when water grabbing is off.
        if (!isWaterSurface && !isSolidGrabbable(state, level, blockPos)) {
            return null;
        }

        // Calculate grab position
        Vec3 grabPos;
        GrabType grabType;
        Direction face;

        if (isWaterSurface) {
            // Water surface grab - embed hand slightly below surface for visual effect
            grabPos = calculateWaterSurfaceGrabPosition(hit.getLocation(), blockPos);
            // Water grabs are always SIDE on the UP face, whichever face the ray struck.
            grabType = GrabType.SIDE;
            face = Direction.UP;
        } else {
            // Solid surface grab
            grabPos = calculateGrabPosition(level, blockPos, state, hit, arm);
            // The type is judged on the final position, after snapping and the inset.
            grabType = determineGrabType(grabPos, blockPos);
            face = hit.getDirection();
        }

        return new GrabTarget(grabPos, blockPos, face, grabType, isWaterSurface);
    }

    /**
     * Score a grab target. Higher is better.
     */
    private static double scoreGrabTarget(LivingEntity entity, GrabTarget target, Vec3 velocity, BackpackArm currentArm, ItemStack backpack) {
        double score = 10.0; // Base score
        Vec3 playerPos = entity.getEyePosition();
        Vec3 grabPos = target.position();

        // Reward surfaces above eye level, penalize surfaces below it
        double heightDiff = grabPos.y - playerPos.y;
        if (heightDiff > 0) {
            // The height term is capped at 3 blocks each way. A target 2 above adds 1.0; one 5
            // below subtracts only 0.6.
            score += Math.min(heightDiff, 3.0) * 0.5;
        } else {
            score += Math.max(heightDiff, -3.0) * 0.2;
        }

        // Distance penalty - prefer closer grabs
        double distance = playerPos.distanceTo(grabPos);
        int grabbingArms = LocomotionController.countGrabbingArms(backpack);
        // countGrabbingArms returns 0 when locomotion is off, which lands here. With 0 or 1 arms,
        // a 4 block grab costs 6 points. Otherwise only under 2 blocks (1 block costs 0.3) or over
        // 6 blocks (8 blocks costs 0.4) are penalized.
        if (grabbingArms <= 1) {
            // Last or only arm: strong penalty for distant grabs
            score -= distance * 1.5;
        } else if (distance < 2.0) {
            // Too close: slight penalty
            score -= (2.0 - distance) * 0.3;
        } else if (distance > 6.0) {
            // Very far: apply moderate penalty
            score -= (distance - 6.0) * 0.2;
        }

        // Direction bonus - reward grabs in direction of travel
        if (velocity.horizontalDistanceSqr() > 0.01) {
            Vec3 toTarget = grabPos.subtract(playerPos);
            if (toTarget.lengthSqr() > 0.01) {
                Vec3 toTargetNorm = toTarget.normalize();
                // The full 3D velocity is used, so vertical motion also weakens alignment. The
                // bonus ranges from -2 to +2.
                Vec3 velNorm = velocity.normalize();
                double alignment = toTargetNorm.dot(velNorm);
                score += alignment * 2.0;
            }
        }

        // Spacing penalty - prefer grabs that don't overlap with other arms
        double minSpacing = 3.5;
        for (BackpackArm otherArm : BackpackArm.values()) {
            if (otherArm == currentArm) continue;

            BackpackArmComponent otherArmData = BackpackItem.getArmData(otherArm, backpack);
            // Only arms running the locomotion action with a non-zero direction count. The
            // comparison puts ID first, so a null action type is skipped.
            if (!LocomotionAction.ID.equals(otherArmData.actionType()) || otherArmData.direction() == 0) {
                continue;
            }

            Vec3 otherGrabPos = otherArmData.extendedPos();
            if (otherGrabPos != null) {
                double armDistance = grabPos.distanceTo(otherGrabPos);
                if (armDistance < minSpacing) {
                    double closeness = minSpacing - armDistance;
                    // The penalty grows with the square of the closeness. An arm 1.5 blocks away
                    // gives closeness 2 and costs 32, which outweighs the base score of 10.
                    score -= closeness * closeness * 8.0;
                }
            }
        }

        return score;
    }

    /**
     * Get a vector perpendicular to the player's facing (to the right).
     */
    private static Vec3 getLateralVector(LivingEntity entity) {
        float yaw = entity.getYRot();
        // This points to the entity's right in world space: yaw 0 gives (-1, 0, 0) and yaw 90
        // gives (0, 0, -1).
        return new Vec3(-Math.cos(Math.toRadians(yaw)), 0, -Math.sin(Math.toRadians(yaw)));
    }

    /**
     * Check if a block is grabbable (has a solid surface).
     */
    public static boolean isSolidGrabbable(BlockState state, Level level, BlockPos pos) {
        if (state.isAir()) return false;

        // Blocks with an empty collision shape have nothing to hold and are rejected.
        VoxelShape shape = state.getCollisionShape(level, pos);
        return !shape.isEmpty();
    }

    /**
     * Check if a block is a water surface that can be grabbed.
     * Water blocks always qualify; other blocks need a water source fluid with air above it.
     */
    public static boolean isWaterSurfaceGrabbable(BlockState state, Level level, BlockPos pos) {
        // Water blocks are always grabbable
        if (state.is(Blocks.WATER)) {
            // This covers flowing water as well and skips the air-above check that waterlogged
            // blocks need.
            return true;
        }

        // Also check fluid state for waterlogged blocks, only grabbing if there's air above
        if (state.getFluidState().is(FluidTags.WATER) && state.getFluidState().isSource()) {
            BlockState above = level.getBlockState(pos.above());
            return above.isAir();
        }

        return false;
    }

    /**
     * Calculate grab position for water surfaces.
     * Returns a position just below the water surface for visual effect.
     */
    private static Vec3 calculateWaterSurfaceGrabPosition(Vec3 hitPos, BlockPos blockPos) {
        // Use XZ from hit position (where player is looking), Y at water surface level
        double x = Math.max(blockPos.getX() + SURFACE_INSET, Math.min(hitPos.x, blockPos.getX() + 0.85));
        double z = Math.max(blockPos.getZ() + SURFACE_INSET, Math.min(hitPos.z, blockPos.getZ() + 0.85));
        // Y at 0.92 height (water surface is slightly below full block)
        double y = blockPos.getY() + 0.92;

        return new Vec3(x, y, z);
    }

    /**
     * Get lateral offset for arm position (left or right of player).
     */
    private static Vec3 getLateralOffset(LivingEntity entity, BackpackArm arm) {
        float yaw = entity.getYRot();
        // Right direction relative to player facing
        Vec3 rightVec = new Vec3(-Math.cos(Math.toRadians(yaw)), 0, -Math.sin(Math.toRadians(yaw)));
        // This uses the same right vector as getLateralVector.
        double offsetAmount = 0.3; // Lateral arm offset from eye position

        if (arm.isLeftSide()) {
            return rightVec.scale(-offsetAmount);
        } else {
            return rightVec.scale(offsetAmount);
        }
    }

    /**
     * Calculate the grab position on the surface, snapping to edges where appropriate.
     */
    private static Vec3 calculateGrabPosition(Level level, BlockPos pos, BlockState state, BlockHitResult hit, BackpackArm arm) {
        VoxelShape shape = state.getCollisionShape(level, pos);
        if (shape.isEmpty()) {
            return hit.getLocation();
        }

        // Bounds is the box around the whole shape, so a shape made of several boxes snaps to that
        // outer box, not to the part that was hit.
        AABB bounds = shape.bounds().move(pos);
        Direction face = hit.getDirection();
        Vec3 hitPos = hit.getLocation();

        // Simple edge snapping based on the hit face
        Vec3 snappedPos = snapToEdge(hitPos, bounds, face, arm.isLeftSide());

        // Shift the position against the face normal by the surface inset
        Vec3 faceNormal = Vec3.atLowerCornerOf(face.getNormal());
        // Subtracting the outward normal moves the point 0.15 into the block: a hit on an UP face
        // at y 65.0 ends at 64.85.
        return snappedPos.subtract(faceNormal.scale(SURFACE_INSET));
    }

    /**
     * Simple edge snapping based on which face was hit.
     * Snaps the two axes lying in the hit face toward edges of the bounds.
     */
    private static Vec3 snapToEdge(Vec3 hitPos, AABB bounds, Direction face, boolean preferLeft) {
        // Start with current hit position
        double x = hitPos.x;
        double y = hitPos.y;
        double z = hitPos.z;

        // Small padding from edges to avoid clipping
        double padding = 0.05;

        // Snap perpendicular axes to nearest edge
        double midY = (bounds.minY + bounds.maxY) / 2.0;
        double midZ = (bounds.minZ + bounds.maxZ) / 2.0;

        // preferLeft picks the lower world X or Z whatever way the entity faces. Y picks the
        // nearer of the top or bottom half.
        switch (face.getAxis()) {
            case Y -> {
                // Hit top or bottom face - snap X and Z to edge
                x = preferLeft ? (bounds.minX + padding) : (bounds.maxX - padding);
                z = hitPos.z < midZ ? (bounds.minZ + padding) : (bounds.maxZ - padding);
            }
            case X -> {
                // Hit east or west face - snap Y and Z to edge
                y = hitPos.y < midY ? (bounds.minY + padding) : (bounds.maxY - padding);
                z = preferLeft ? (bounds.minZ + padding) : (bounds.maxZ - padding);
            }
            case Z -> {
                // Hit north or south face - snap X and Y to edge
                x = preferLeft ? (bounds.minX + padding) : (bounds.maxX - padding);
                y = hitPos.y < midY ? (bounds.minY + padding) : (bounds.maxY - padding);
            }
        }

        return new Vec3(x, y, z);
    }

    /**
     * Determine if this is a side grab or corner grab based on position.
     */
    private static GrabType determineGrabType(Vec3 grabPos, BlockPos blockPos) {
        // Edges are measured against the unit cube, not the shape. Snapping puts a full cube's
        // point 0.05 from two edges, so a full cube always gives CORNER. SIDE needs bounds that
        // stop short of the cube edges.
        int edgeCount = 0;
        double threshold = 0.15;

        // Check if position is on an edge of the unit cube
        double relX = grabPos.x - blockPos.getX();
        double relY = grabPos.y - blockPos.getY();
        double relZ = grabPos.z - blockPos.getZ();

        // Count how many axes have values near 0 or 1
        if (relX < threshold || relX > 1.0 - threshold) edgeCount++;
        if (relY < threshold || relY > 1.0 - threshold) edgeCount++;
        if (relZ < threshold || relZ > 1.0 - threshold) edgeCount++;

        // Positions on edges (2+ axes at extremes) are corner grabs
        return edgeCount >= 2 ? GrabType.CORNER : GrabType.SIDE;
    }
}
