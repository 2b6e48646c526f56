// Stand-in for Minecraft's Boat: floats on water with Minecraft's status-dependent friction (floatBoat), is steered by
// its controlling passenger's input on the side that simulates it, and interpolates elsewhere.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

/**
 * Boat movement follows Minecraft's Boat, but this one has no damage or breaking, no paddle state
 * or sounds, no response to bubble columns, never pushes or seats nearby mobs, and never ejects
 * its passengers after they stay underwater.
 */
public class Boat extends Entity {
    private float invFriction, deltaRotation, landFriction;
    private double waterLevel;
    private Status status = Status.IN_AIR, oldStatus = Status.IN_AIR;
    private boolean inputLeft, inputRight, inputUp, inputDown;
    private int lerpSteps;
    private double lerpX, lerpY, lerpZ, lerpYRot, lerpXRot;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    public Boat(Level level, double x, double y, double z) {
        this(EntityType.BOAT, level);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    @Override public boolean canBeCollidedWith() { return true; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public double getPassengersRidingOffset() { return -0.1; }

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() { return getFirstPassenger() instanceof LivingEntity l ? l : null; }

    public void setInput(boolean left, boolean right, boolean up, boolean down) {
        inputLeft = left;
        inputRight = right;
        inputUp = up;
        inputDown = down;
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYRot = yRot;
        lerpXRot = xRot;
        lerpSteps = 10;
    }

    @Override
    public void tick() {
        oldStatus = status;
        status = getStatus();
        super.tick();
        if (isControlledByLocalInstance()) lerpSteps = 0;
        if (lerpSteps > 0) {
            setPos(getX() + (lerpX - getX()) / lerpSteps, getY() + (lerpY - getY()) / lerpSteps, getZ() + (lerpZ - getZ()) / lerpSteps);
            setYRot(getYRot() + Mth.clamp((float) (lerpYRot - getYRot()), -180.0F, 180.0F) / lerpSteps);
            setXRot(getXRot() + (float) (lerpXRot - getXRot()) / lerpSteps);
            lerpSteps--;
        }
        if (isControlledByLocalInstance()) {
            floatBoat();
            if (level().isClientSide) controlBoat();
            move(MoverType.SELF, getDeltaMovement());
        } else setDeltaMovement(Vec3.ZERO);
    }

    /** Gravity, buoyancy and friction for the current status; in air the friction is the third 0.9F. */
    private void floatBoat() {
        double gravity = isNoGravity() ? 0.0 : (double) -0.04F;
        double buoyancy = 0.0;
        invFriction = 0.05F;
        if (oldStatus == Status.IN_AIR && status != Status.IN_AIR && status != Status.ON_LAND) {
            waterLevel = getY() + getBbHeight();
            setPos(getX(), getWaterLevelAbove() - getBbHeight() + 0.101, getZ());
            setDeltaMovement(getDeltaMovement().multiply(1.0, 0.0, 1.0));
            status = Status.IN_WATER;
        } else {
            if (status == Status.IN_WATER) {
                buoyancy = (waterLevel - getY()) / getBbHeight();
                invFriction = 0.9F;
            } else if (status == Status.UNDER_FLOWING_WATER) {
                gravity = -7.0E-4;
                invFriction = 0.9F;
            } else if (status == Status.UNDER_WATER) {
                buoyancy = 0.01F;
                invFriction = 0.45F;
            } else if (status == Status.IN_AIR) {
                invFriction = 0.9F;
            } else if (status == Status.ON_LAND) {
                invFriction = landFriction;
                if (getControllingPassenger() instanceof Player) landFriction /= 2.0F;
            }
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x * invFriction, v.y + gravity, v.z * invFriction);
            deltaRotation *= invFriction;
            if (buoyancy > 0.0) {
                Vec3 w = getDeltaMovement();
                setDeltaMovement(w.x, (w.y + buoyancy * 0.06153846016296973) * 0.75, w.z);
            }
        }
    }

    private void controlBoat() {
        if (!isVehicle()) return;
        float forward = 0.0F;
        if (inputLeft) deltaRotation--;
        if (inputRight) deltaRotation++;
        if (inputRight != inputLeft && !inputUp && !inputDown) forward += 0.005F;
        setYRot(getYRot() + deltaRotation);
        if (inputUp) forward += 0.04F;
        if (inputDown) forward -= 0.005F;
        float yaw = getYRot() * Mth.PI / 180.0F;
        setDeltaMovement(getDeltaMovement().add(Mth.sin(-yaw) * forward, 0.0, Mth.cos(yaw) * forward));
    }

    @Override
    public void positionRider(Entity passenger) {
        if (!hasPassenger(passenger)) return;
        passenger.setPos(getX(), getY() + getPassengersRidingOffset() + passenger.getMyRidingOffset(), getZ());
        // Minecraft's Boat also offsets riders for a second seat and limits each rider's yaw to
        // 105 degrees either side of the boat; neither happens here.
        passenger.setYRot(passenger.getYRot() + deltaRotation);
        passenger.setYHeadRot(passenger.getYHeadRot() + deltaRotation);
    }

    private Status getStatus() {
        Status under = isUnderwater();
        if (under != null) {
            waterLevel = getBoundingBox().maxY;
            return under;
        }
        if (checkInWater()) return Status.IN_WATER;
        float friction = getGroundFriction();
        if (friction > 0.0F) {
            landFriction = friction;
            return Status.ON_LAND;
        }
        return Status.IN_AIR;
    }

    /** Average friction of the blocks the bottom face rests on (0 when none). */
    private float getGroundFriction() {
        // Unlike Minecraft's Boat, lily pads count here, and only each shape's bounding box, not
        // its exact shape, is tested against the thin strip under the boat.
        AABB box = getBoundingBox(), below = new AABB(box.minX, box.minY - 0.001, box.minZ, box.maxX, box.minY, box.maxZ);
        float sum = 0.0F;
        int n = 0;
        int y = Mth.floor(below.minY);
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level().getBlockState(pos);
                VoxelShape shape = state.getCollisionShape(level(), pos);
                if (!shape.isEmpty() && shape.bounds().move(pos).intersects(below)) {
                    sum += state.getBlock().getFriction();
                    n++;
                }
            }
        return n == 0 ? 0.0F : sum / n;
    }

    private boolean checkInWater() {
        AABB box = getBoundingBox();
        boolean in = false;
        waterLevel = -Double.MAX_VALUE;
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.minY + 0.001); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    FluidState fluid = level().getFluidState(pos);
                    if (fluid.is(FluidTags.WATER)) {
                        double top = y + fluid.getHeight(level(), pos);
                        waterLevel = Math.max(top, waterLevel);
                        in |= box.minY < top;
                    }
                }
        return in;
    }

    @Nullable
    private Status isUnderwater() {
        AABB box = getBoundingBox();
        double top = box.maxY + 0.001;
        boolean under = false;
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.maxY); y <= Mth.floor(top); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    FluidState fluid = level().getFluidState(pos);
                    if (fluid.is(FluidTags.WATER) && top < y + fluid.getHeight(level(), pos)) {
                        if (!fluid.isSource()) return Status.UNDER_FLOWING_WATER;
                        under = true;
                    }
                }
        return under ? Status.UNDER_WATER : null;
    }

    /** Height of the water surface above the boat's column. */
    private double getWaterLevelAbove() {
        // Only the column at the boat's centre is sampled, whereas Minecraft's Boat checks every
        // block across the box's footprint.
        for (int y = Mth.floor(getBoundingBox().minY); ; y++) {
            BlockPos pos = BlockPos.containing(getX(), y, getZ());
            FluidState fluid = level().getFluidState(pos);
            if (!fluid.is(FluidTags.WATER)) return y;
            double top = y + fluid.getHeight(level(), pos);
            if (top < y + 1) return top;
        }
    }

    public enum Status { IN_WATER, UNDER_WATER, UNDER_FLOWING_WATER, ON_LAND, IN_AIR }
}
