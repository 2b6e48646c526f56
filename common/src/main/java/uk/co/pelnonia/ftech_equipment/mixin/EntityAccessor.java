/*
 * Exposes Entity's field named position for direct reading and writing through a generated getter
 * and setter.
 */
package uk.co.pelnonia.ftech_equipment.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityAccessor {
    @Accessor("position")
    Vec3 getPositionDirect();

    @Accessor("position")
    void setPositionDirect(Vec3 pos);
}
