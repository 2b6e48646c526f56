// Stand-in for Minecraft's ZombifiedPiglin: neutral until hurt, then angry at (and targeting) its attacker.
package net.minecraft.world.entity.monster;

import java.util.UUID;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/**
 * Anger here never expires and never spreads to nearby zombified piglins, unlike Minecraft's,
 * where it times out and alerts them.
 */
public class ZombifiedPiglin extends Zombie {
    @Nullable private UUID persistentAngerTarget;

    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Zombie.createAttributes().add(Attributes.MOVEMENT_SPEED, 0.23F).add(Attributes.ATTACK_DAMAGE, 5.0);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker) {
            setTarget(attacker);
            persistentAngerTarget = attacker.getUUID();
        }
        return hurt;
    }

    public boolean isAngryAt(LivingEntity entity) { return entity.getUUID().equals(persistentAngerTarget); }
}
