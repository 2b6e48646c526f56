/*
 * Pairs an arm position with a movement vector as one immutable value.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.world.phys.Vec3;

public record BackpackArmPath(Vec3 pos, Vec3 delta) {
}
