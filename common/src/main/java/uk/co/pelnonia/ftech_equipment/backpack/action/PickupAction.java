/*
 * Sends an arm to grab loose item entities near the wearer and bring them back to backpack
 * storage. findTask needs the pickup upgrade, pickup enabled and free space. It then takes the
 * first nearby item that passes the filter, fits, is unclaimed and in sight, and records that
 * item's entity id in the action state. While extending, the arm chases the item each tick; on
 * arrival the entity is taken and its stack rides back; on retraction the stack is stored and any
 * overflow is dropped at the wearer.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent;

public class PickupAction extends SimpleExtendRetractAction {
    public static final ResourceLocation ID = new ResourceLocation("f_tech_equipment", "pickup");

    /**
     * Holds the chosen item's entity id. It is rewritten on each extending tick because
     * findTargetItem can switch to a different nearby item.
     */
    public static final String KEY_TARGET_ENTITY_ID = "pickupTargetEntityId";

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        if (!ctx.hasUpgrade(FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get())) {
            return null;
        }

        if (!ctx.isItemPickupEnabled()) {
            return null;
        }

        // Space is counted in items: a capacity of 64 with 60 stored leaves 4, so a 5-item stack
        // is skipped below.
        int availableSpace = ctx.getMaxCapacity() - ctx.getCurrentItemCount();
        if (availableSpace <= 0) {
            return null;
        }

        BackpackItemPickupFilterComponent filter = BackpackItem.getItemPickupFilter(ctx.backpack());
        // Searches the wearer's bounding box grown by 8 in each direction, keeping only items that
        // are alive and not m_32063_.
        List<ItemEntity> nearbyItems = ctx.level().m_6443_(
                ItemEntity.class,
                ctx.entity().m_20191_().m_82400_(8.0),
                item -> item.m_6084_() && !item.m_32063_()
        );

        for (ItemEntity itemEntity : nearbyItems) {
            if (!filter.shouldPickUp(itemEntity.m_32055_())) {
                continue;
            }
            if (itemEntity.m_32055_().m_41613_() > availableSpace) {
                continue;
            }
            if (ctx.isEntityTargetedByOtherArm(itemEntity.m_19879_())) {
                continue;
            }

            // Aims 0.25 above the item's position; onExtending and onArrived use the same offset.
            Vec3 itemPos = itemEntity.m_20182_().m_82520_(0, 0.25, 0);
            // The grown box reaches past onExtending's 10-block limit at its corners, so such items
            // are left here.
            if (itemPos.m_82554_(ctx.getPlayerPos().m_252807_()) > 10) {
                continue;
            }
            if (!ctx.hasLineOfSight(itemPos)) {
                continue;
            }

            // The arm travels empty, and only the target's entity id goes into the action state.
            CompoundTag state = new CompoundTag();
            state.m_128405_(KEY_TARGET_ENTITY_ID, itemEntity.m_19879_());
            return new ArmTask(itemPos, ItemStack.f_41583_, state);
        }

        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        int targetEntityId = arm.actionState().m_128451_(KEY_TARGET_ENTITY_ID);

        // Resolves the item every tick. If it is gone and nothing suitable is near the last reach
        // point, the arm returns empty-handed.
        ItemEntity itemEntity = findTargetItem(ctx, targetEntityId, arm.extendedPos());
        if (itemEntity == null) {
            return arm.startRetracting()
                    .withHolding(ItemStack.f_41583_)
                    .withActionState(new CompoundTag());
        }

        Vec3 itemPos = itemEntity.m_20182_().m_82520_(0, 0.25, 0);
        if (itemPos.m_82554_(ctx.getPlayerPos().m_252807_()) > 10) {
            return arm.startRetracting()
                    .withHolding(ItemStack.f_41583_)
                    .withActionState(new CompoundTag());
        }

        CompoundTag state = arm.actionState().m_6426_();
        state.m_128405_(KEY_TARGET_ENTITY_ID, itemEntity.m_19879_());
        // Moving extendedPos to the item's current point each tick makes the arm follow an item
        // that slides or falls.
        return arm.withExtendedPos(itemPos).withActionState(state);
    }

    @Override
    @Nullable
    protected BackpackArmComponent onArrived(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        int targetEntityId = arm.actionState().m_128451_(KEY_TARGET_ENTITY_ID);

        ItemEntity itemEntity = findTargetItem(ctx, targetEntityId, arm.extendedPos());
        if (itemEntity == null) {
            return arm.startRetracting()
                    .withHolding(ItemStack.f_41583_)
                    .withActionState(new CompoundTag());
        }

        // The stack is taken from m_41777_ before m_146870_ is called on the entity, and the arm
        // starts back from the item's last point.
        ItemStack pickedUp = itemEntity.m_32055_().m_41777_();
        itemEntity.m_146870_();

        Vec3 itemPos = itemEntity.m_20182_().m_82520_(0, 0.25, 0);
        return arm.withExtendedPos(itemPos)
                .startRetracting()
                .withHolding(pickedUp)
                .withActionState(new CompoundTag());
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracting(ArmActionContext ctx) {
        // Returns null on every retracting tick; all the storing happens in onRetracted.
        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracted(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();

        // Stores what the arm carried; any overflow count is dropped as a new item entity one
        // block above the wearer's position.
        if (!arm.holdingStack().m_41619_()) {
            int remainder = ctx.storeItem(arm.holdingStack());
            if (remainder > 0) {
                ItemStack toDrop = arm.holdingStack().m_41777_();
                toDrop.m_41764_(remainder);
                ItemEntity itemEntity = new ItemEntity(
                        ctx.level(),
                        ctx.entity().m_20185_(),
                        ctx.entity().m_20186_() + 1,
                        ctx.entity().m_20189_(),
                        toDrop
                );
                ctx.level().m_7967_(itemEntity);
            }
        }

        return arm.idle();
    }

    @Nullable
    private ItemEntity findTargetItem(ArmActionContext ctx, int targetEntityId, Vec3 targetPos) {
        // Fast path: the recorded id still names a live item entity, which is used without
        // re-running the filter.
        Entity targetEntity = ctx.level().m_6815_(targetEntityId);
        if (targetEntity instanceof ItemEntity itemEntity && targetEntity.m_6084_()) {
            return itemEntity;
        }

        BackpackItemPickupFilterComponent filter = BackpackItem.getItemPickupFilter(ctx.backpack());
        // Fallback search in a 2-wide box centred on the last reach point (±1 on each axis). It
        // applies the same alive, m_32063_ and filter tests as findTask, plus a check that no
        // other arm has claimed the item. The item nearest by m_82557_ wins.
        List<ItemEntity> nearbyItems = ctx.level().m_6443_(
                ItemEntity.class,
                AABB.m_165882_(targetPos, 2, 2, 2),
                item -> item.m_6084_() && !item.m_32063_() && filter.shouldPickUp(item.m_32055_())
                        && !ctx.isEntityTargetedByOtherArm(item.m_19879_())
        );
        if (nearbyItems.isEmpty()) {
            return null;
        }

        return nearbyItems.stream()
                .min((a, b) -> Double.compare(
                        a.m_20182_().m_82557_(targetPos),
                        b.m_20182_().m_82557_(targetPos)
                ))
                .orElse(null);
    }
}
