// Stand-in for Minecraft's ProjectileUtil: entity ray picking along a segment.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity in box (except shooter, passing filter) whose picking box the segment start-end enters within
     *  sqrt(maxDistSqr); an entity whose box contains start wins outright. Entities sharing the shooter's vehicle only
     *  count when nothing else was hit. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 hitPos = null;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            AABB pick = e.getBoundingBox().inflate(e.getPickRadius());
            Optional<Vec3> clip = pick.clip(start, end);
            if (pick.contains(start)) {
                if (best >= 0.0) {
                    hit = e;
                    hitPos = clip.orElse(start);
                    best = 0.0;
                }
            } else if (clip.isPresent()) {
                double d = start.distanceToSqr(clip.get());
                if (d < best || best == 0.0) {
                    if (e.getRootVehicle() == shooter.getRootVehicle()) {
                        if (best == 0.0) {
                            hit = e;
                            hitPos = clip.get();
                        }
                    } else {
                        hit = e;
                        hitPos = clip.get();
                        best = d;
                    }
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPos);
    }
}
