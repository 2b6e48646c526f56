/*
 * Immutable camera snapshot: a position plus forward, up and right vectors.
 */
package uk.co.pelnonia.ftech_equipment.platform;

import net.minecraft.world.phys.Vec3;

public record FirstPersonCameraData(Vec3 position, Vec3 forward, Vec3 up, Vec3 right) {}
