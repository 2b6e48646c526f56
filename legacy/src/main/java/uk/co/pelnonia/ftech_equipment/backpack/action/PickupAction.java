package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;

/**
 * Picks up dropped item entities nearby.
 * Requires the item_pickup upgrade. Scans for ItemEntities within 8 blocks,
 * claims one per arm, extends to it, picks it up, returns.
 */
public class PickupAction extends SimpleExtendRetractAction {
    public static final class_2960 ID = new class_2960(F_Tech_Equipment.MOD_ID, "pickup");

    /**
     * Also holds the entity id that other arms read, so two arms never chase the same item.
     */
    public static final String KEY_TARGET_ENTITY_ID = "pickupTargetEntityId";

    @Override
    public class_2960 getId() {
        return ID;
    }

    @Override
    public int getPriority() {
        return 0; // Lowest priority
    }

    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        // Check upgrade
        if (!ctx.hasUpgrade(F_Tech_Equipment.ITEM_PICKUP_UPGRADE_ITEM)) return null;
        // Check desired enabled state IN the backpack
        if (!ctx.isItemPickupEnabled()) return null;

        // Check capacity
        int maxCap = ctx.getMaxCapacity();
        int currentItems = ctx.getCurrentItemCount();
        // A full backpack yields no task at all.
        if (currentItems >= maxCap) return null;

        // Find nearby ItemEntities not already claimed
        List<class_1542> nearbyItems = ctx.world().method_8390(
                class_1542.class,
                ctx.entity().method_5829().method_1014(8.0),
                item -> item.method_5805() && !item.method_6977());

        for (var itemEntity : nearbyItems) {
            // Check we have space for this specific item stack
            int itemCount = itemEntity.method_6983().method_7947();
            // Skips stacks that would not fully fit. For example, at capacity 64 holding 60, only
            // stacks of 4 or fewer qualify.
            if (itemCount > maxCap - currentItems) continue;

            if (ctx.isEntityTargetedByOtherArm(itemEntity.method_5628())) continue;

            // Aims 0.25 above the entity's position. The same offset is used while tracking and on
            // arrival.
            var itemPos = itemEntity.method_19538().method_1031(0, 0.25, 0);
            // The box reaches past onExtending's 10-block leash at its corners, so such items are left.
            if (itemPos.method_1022(ctx.getPlayerPos().method_46558()) > 10) continue;
            if (!ctx.hasLineOfSight(itemPos)) continue;

            var actionState = new class_2487();
            actionState.method_10569(KEY_TARGET_ENTITY_ID, itemEntity.method_5628());

            // Pickup puts nothing in arm — item goes into backpack storage
            return new ArmTask(itemPos, class_1799.field_8037, actionState);
        }

        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        // Continuously update target position (item may move/fall)
        var arm = ctx.armData();
        // findTargetItem may return a different nearby item. Its id is written back below so the
        // claim follows the item actually chased.
        int targetEntityId = arm.actionState().method_10550(KEY_TARGET_ENTITY_ID);
        var target = findTargetItem(ctx, targetEntityId, arm.extendedPos());
        if (target == null) {
            return arm.startRetracting().withHolding(class_1799.field_8037).withActionState(new class_2487());
        }
        var targetPos = target.method_19538().method_1031(0, 0.25, 0);
        var dist = targetPos.method_1022(ctx.getPlayerPos().method_46558());
        // Tighter than the 20-block leash of placing and mining, because items can keep moving.
        if (dist > 10) {
            // Item moved out of reach, retracting
            return arm.startRetracting().withHolding(class_1799.field_8037).withActionState(new class_2487());
        }
        var actionState = arm.actionState().method_10553();
        actionState.method_10569(KEY_TARGET_ENTITY_ID, target.method_5628());
        return arm.withExtendedPos(targetPos).withActionState(actionState);
    }

    @Override
    @Nullable
    protected BackpackArmComponent onArrived(ArmActionContext ctx) {
        var arm = ctx.armData();
        int targetEntityId = arm.actionState().method_10550(KEY_TARGET_ENTITY_ID);
        var itemEntity = findTargetItem(ctx, targetEntityId, arm.extendedPos());
        if (itemEntity == null) {
            return arm.startRetracting().withHolding(class_1799.field_8037).withActionState(new class_2487());
        }
        var pickedUp = itemEntity.method_6983().method_7972();
        // The copy is taken before the entity is discarded. The item is then held by the arm until
        // it is stored when retracted.
        itemEntity.method_31472();
        var targetPos = itemEntity.method_19538().method_1031(0, 0.25, 0);
            // Hold the item
            return arm.withExtendedPos(targetPos).startRetracting().withHolding(pickedUp).withActionState(new class_2487());
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracting(ArmActionContext ctx) {
        return null; // Use base behavior
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracted(ArmActionContext ctx) {
        // Store the held item in the backpack
        var arm = ctx.armData();
        if (!arm.holdingStack().method_7960()) {
            // Whatever does not fit drops 1 block above the entity, instead of vanishing with the
            // arm's hand.
            int remainder = ctx.storeItem(arm.holdingStack());
            if (remainder > 0) {
                // Drop entity instances of the items we could not fit to prevent voiding items
                var toDrop = arm.holdingStack().method_7972();
                toDrop.method_7939(remainder);
                class_1542 itemEntity = new class_1542(ctx.world(), ctx.entity().method_23317(), ctx.entity().method_23318() + 1.0, ctx.entity().method_23321(), toDrop);
                ctx.world().method_8649(itemEntity);
            }
        }
        return arm.idle();
    }

    @Nullable
    private class_1542 findTargetItem(ArmActionContext ctx, int targetEntityId, class_243 targetPos) {
        // A missing key reads as id 0, which then usually falls through to the nearby search.
        class_1297 entity = ctx.world().method_8469(targetEntityId);
        if (entity instanceof class_1542 itemEntity && entity.method_5805()) {
            return itemEntity;
        }
        // Entity gone — check nearby
        var nearbyItems = ctx.world().method_8390(
                class_1542.class,
                class_238.method_30048(targetPos, 2.0, 2.0, 2.0),
                item -> item.method_5805() && !item.method_6977() && !ctx.isEntityTargetedByOtherArm(item.method_5628()));
        if (nearbyItems.isEmpty()) {
            return null;
        } else {
            // Squared distance is enough for picking the nearest, so no square root is taken.
            return nearbyItems.stream().min((a, b) -> Double.compare(a.method_19538().method_1025(targetPos), b.method_19538().method_1025(targetPos))
            ).orElse(null);
        }
    }
}
