// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, slides with block friction, floats in water,
// is picked up by touching players after its pickup delay, and despawns after 5 minutes.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private ItemStack item = ItemStack.EMPTY;
    private int age, pickupDelay, health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.random.nextDouble() * 0.2 - 0.1, 0.2, level.random.nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
        Vec3 v = getDeltaMovement();
        if (isInWater()) setDeltaMovement(v.x * 0.99F, v.y + (v.y < 0.06F ? 5.0E-4F : 0.0F), v.z * 0.99F);
        else if (isInLava()) setDeltaMovement(v.x * 0.95F, v.y + (v.y < 0.06F ? 5.0E-4F : 0.0F), v.z * 0.95F);
        else if (!isNoGravity()) setDeltaMovement(v.add(0.0, -0.04, 0.0));
        // Unlike Minecraft, this stub never merges the stack with nearby dropped stacks of the
        // same item.
        if (!onGround() || getDeltaMovement().horizontalDistanceSqr() > 1.0E-5 || (tickCount + getId()) % 4 == 0) {
            move(MoverType.SELF, getDeltaMovement());
            float f = onGround() ? level().getBlockState(BlockPos.containing(getX(), getY() - 1.0, getZ())).getBlock().getFriction() * 0.98F : 0.98F;
            setDeltaMovement(getDeltaMovement().multiply(f, 0.98, f));
            if (onGround() && getDeltaMovement().y < 0.0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        }
        if (age != -32768) age++;
        if (!level().isClientSide && age >= 6000) discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // This stub skips Minecraft's check that the item itself can be hurt by the source.
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide) return true;
        markHurt();
        health = (int) (health - amount);
        if (health <= 0) discard();
        return true;
    }

    @Override
    public void playerTouch(Player player) {
        // Unlike Minecraft, this stub does not check the item's intended owner, and it plays no
        // pickup animation and records no statistic.
        if (level().isClientSide || pickupDelay != 0) return;
        int count = item.getCount();
        if (player.getInventory().add(item) && item.isEmpty()) {
            discard();
            item.setCount(count);
        }
    }
}
