/*
 * Starts an entity grab with one of the backpack's arms when the player asks for it, provided the
 * backpack has the entity manipulation upgrade. It finds the entity along the player's view within
 * EntityThrowAction.GRAB_RANGE and ignores entities that some arm already targets. It then picks
 * an idle arm or, failing that, takes over a grabbing locomotion arm when more than two are
 * anchored. The chosen arm gets EntityThrowAction data in its extend phase, keyed by the target's
 * id.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.EntityThrowAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.LocomotionAction;

public class EntityGrabHandler {
    /**
     * findReleasableLocomotionArm needs strictly more anchored locomotion arms than this before it
     * gives one up. With exactly 2 anchors none is taken; with 3 anchors, one can be freed.
     */
    private static final int MIN_LOCOMOTION_ANCHORS_TO_KEEP = 2;

    public static void handle(ServerPlayer player) {
        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        if (itemStack == null || itemStack.m_41619_()) {
            return;
        }
        if (!BackpackItem.hasUpgrade(itemStack, FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get())) {
            return;
        }

        Entity target = getLookedAtEntity(player, itemStack);
        if (target == null) {
            return;
        }
        // An entity is never given to a second arm. Its id is compared against every arm currently
        // running EntityThrowAction.
        if (isAlreadyTargeted(itemStack, target.m_19879_())) {
            return;
        }

        // Idle arms are always preferred. A locomotion anchor is reclaimed only when no arm is
        // idle.
        BackpackArm arm = findAvailableArm(itemStack);
        if (arm == null) {
            arm = findReleasableLocomotionArm(itemStack);
            if (arm == null) {
                return;
            }
        }

        // The state carries the target id and PHASE_EXTEND. The arm's target position starts at
        // EntityThrowAction.getTargetPos(target), and the arm holds ItemStack.f_41583_ as its
        // item.
        CompoundTag state = new CompoundTag();
        state.m_128405_(EntityThrowAction.KEY_TARGET_ENTITY_ID, target.m_19879_());
        state.m_128405_(EntityThrowAction.KEY_PHASE, EntityThrowAction.PHASE_EXTEND);

        BackpackArmComponent newData = new BackpackArmComponent(
            EntityThrowAction.getTargetPos(target),
            0.01F,
            1,
            ItemStack.f_41583_,
            EntityThrowAction.ID,
            state
        );
        BackpackItem.setArmData(arm, itemStack, newData);
    }

    @Nullable
    private static Entity getLookedAtEntity(ServerPlayer player, ItemStack itemStack) {
        // The ray runs from m_146892_ for reach blocks along m_20154_. The search box passed to
        // ProjectileUtil.m_37287_ is built from the player's m_20191_ box, that same scaled view
        // vector and a margin of 1.25.
        double reach = EntityThrowAction.GRAB_RANGE;
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(reach));
        AABB area = player.m_20191_()
            .m_82369_(player.m_20154_().m_82490_(reach))
            .m_82400_(1.25);
        EntityHitResult hit = ProjectileUtil.m_37287_(
            player,
            start,
            end,
            area,
            entity -> {
                // Each candidate is resolved through EntityThrowAction.resolveGrabEntityTarget.
                // Any candidate that resolves to null, or to an entity an arm already holds, is
                // not eligible as a hit.
                Entity resolved = EntityThrowAction.resolveGrabEntityTarget(entity, player);
                return resolved != null && !isAlreadyTargeted(itemStack, resolved.m_19879_());
            },
            reach * reach
        );
        if (hit == null) {
            return null;
        }
        // The hit is resolved again, so the caller receives the resolved entity rather than the
        // raw entity the ray struck.
        return EntityThrowAction.resolveGrabEntityTarget(hit.m_82443_(), player);
    }

    /**
     * Checks every arm. An arm matches only if its action type is EntityThrowAction.ID and its
     * stored target id equals entityId.
     */
    private static boolean isAlreadyTargeted(ItemStack itemStack, int entityId) {
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent data = BackpackItem.getArmData(arm, itemStack);
            if (EntityThrowAction.ID.equals(data.actionType())
                && data.actionState().m_128451_(EntityThrowAction.KEY_TARGET_ENTITY_ID) == entityId) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static BackpackArm findAvailableArm(ItemStack itemStack) {
        // Arms are tried in BackpackArm.balancedOrder(), so the first idle arm in that order is
        // the one that grabs.
        for (BackpackArm arm : BackpackArm.balancedOrder()) {
            BackpackArmComponent data = BackpackItem.getArmData(arm, itemStack);
            if (data.isIdle()) {
                return arm;
            }
        }
        return null;
    }

    // Takes over a grabbing locomotion arm only while more than the minimum number of anchors remain.
    @Nullable
    private static BackpackArm findReleasableLocomotionArm(ItemStack itemStack) {
        // An arm counts as an anchor when it runs LocomotionAction, its direction() is 2 and
        // KEY_IS_GRABBING is set. The same three tests choose the arm to release below.
        int grabbingLocomotionArms = 0;
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent data = BackpackItem.getArmData(arm, itemStack);
            if (LocomotionAction.ID.equals(data.actionType())
                && data.direction() == 2
                && data.actionState().m_128471_(LocomotionAction.KEY_IS_GRABBING)) {
                grabbingLocomotionArms++;
            }
        }
        if (grabbingLocomotionArms <= MIN_LOCOMOTION_ANCHORS_TO_KEEP) {
            return null;
        }

        // Anchors are given up in this fixed order, top arms first, then LEFT and RIGHT. The first
        // listed arm that is currently an anchor is returned.
        BackpackArm[] releaseOrder = {
            BackpackArm.TOP_LEFT,
            BackpackArm.TOP_RIGHT,
            BackpackArm.TOP_LEFT_UPPER,
            BackpackArm.TOP_RIGHT_UPPER,
            BackpackArm.TOP_LEFT_LOWER,
            BackpackArm.TOP_RIGHT_LOWER,
            BackpackArm.LEFT,
            BackpackArm.RIGHT
        };

        for (BackpackArm arm : releaseOrder) {
            BackpackArmComponent data = BackpackItem.getArmData(arm, itemStack);
            if (LocomotionAction.ID.equals(data.actionType())
                && data.direction() == 2
                && data.actionState().m_128471_(LocomotionAction.KEY_IS_GRABBING)) {
                return arm;
            }
        }
        return null;
    }
}
