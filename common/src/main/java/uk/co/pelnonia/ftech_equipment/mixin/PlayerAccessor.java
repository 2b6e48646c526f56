/*
 * Exposes the attackStrengthTicker field for direct reading and writing; the mixin target is
 * LivingEntity, not Player.
 */
package uk.co.pelnonia.ftech_equipment.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface PlayerAccessor {
    @Accessor("attackStrengthTicker")
    int getAttackStrengthTicker();

    @Accessor("attackStrengthTicker")
    void setAttackStrengthTicker(int value);
}
