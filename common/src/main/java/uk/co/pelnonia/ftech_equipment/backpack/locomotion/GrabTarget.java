package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * Result of a grab surface detection raycast.
 * Contains all information needed to grab a surface.
 */
public record GrabTarget(
    /** Grab position at the surface */
    Vec3 position,
    /** The block position that was hit */
    BlockPos blockPos,
    /** The face direction that was hit */
    Direction face,
    /** SIDE or CORNER grab type */
    GrabType type,
    /** True if this is a water surface (should render hand embedded in water) */
    boolean waterSurfaceTarget
) {}
