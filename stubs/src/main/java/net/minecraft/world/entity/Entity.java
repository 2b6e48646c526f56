// Stand-in for Minecraft's Entity: id/UUID, position and rotation (with previous-tick values), motion, bounding box,
// movement with collision against block collision shapes, fluids, riding, removal and client interpolation.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private final EntityDimensions dimensions;
    private final float eyeHeight;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision;
    public float fallDistance;
    public boolean hasImpulse, hurtMarked, noPhysics;
    public int tickCount, invulnerableTime;
    protected final RandomSource random = RandomSource.create();
    protected float maxUpStep;
    private boolean invulnerable, shiftKeyDown, sprinting, swimming, noGravity;
    @Nullable private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        // The eye height, like the box size, is fixed at construction in this stub, while
        // Minecraft recomputes both when the pose changes, such as when crouching or swimming.
        this.eyeHeight = getStandingEyeHeight(dimensions);
        setPos(0, 0, 0);
    }

    protected float getStandingEyeHeight(EntityDimensions dimensions) { return dimensions.height * 0.85F; }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    @Nullable public MinecraftServer getServer() { return level instanceof ServerLevel s ? s.getServer() : null; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }
    public Component getName() { return type.getDescription(); }
    public void sendSystemMessage(Component message) {}
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public void playSound(SoundEvent sound, float volume, float pitch) { level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch); }

    // ---- position, rotation, size ----
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getEyeY() { return position.y + eyeHeight; }
    public float getEyeHeight() { return eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float pt) { return getPosition(pt).add(0, eyeHeight, 0); }
    public Vec3 getPosition(float pt) { return new Vec3(Mth.lerp(pt, xo, getX()), Mth.lerp(pt, yo, getY()), Mth.lerp(pt, zo, getZ())); }
    public float getBbWidth() { return dimensions.width; }
    public float getBbHeight() { return dimensions.height; }
    public AABB getBoundingBox() { return bb; }
    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position); }

    public final void setPosRaw(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public final void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    protected void setRot(float yRot, float xRot) { setYRot(yRot % 360.0F); setXRot(xRot % 360.0F); }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) {}
    public float getViewYRot(float pt) { return pt == 1.0F ? getYRot() : Mth.lerp(pt, yRotO, getYRot()); }
    public float getViewXRot(float pt) { return pt == 1.0F ? getXRot() : Mth.lerp(pt, xRotO, getXRot()); }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public void setOldPosAndRot() {
        xo = getX(); yo = getY(); zo = getZ();
        yRotO = getYRot(); xRotO = getXRot();
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
        setPos(x, y, z);
        setOldPosAndRot();
    }

    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        moveTo(x, y, z, yRot % 360.0F, Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F);
    }

    /** Sets the target of client-side interpolation; entities that do not interpolate jump there. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    public final Vec3 calculateViewVector(float xRot, float yRot) {
        float x = xRot * Mth.PI / 180.0F, y = -yRot * Mth.PI / 180.0F;
        float cy = Mth.cos(y), sy = Mth.sin(y), cx = Mth.cos(x), sx = Mth.sin(x);
        return new Vec3(sy * cx, -sx, cy * cx);
    }

    public Vec3 getViewVector(float pt) { return calculateViewVector(getViewXRot(pt), getViewYRot(pt)); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0.0F; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(getX(), bb.minY - 0.5000001, getZ()); }

    /** Moves by the vector, stopped by block collision shapes (stepping up maxUpStep); updates ground, collisions and falling. */
    public void move(MoverType moverType, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        Vec3 moved = collide(movement);
        if (moved.lengthSqr() > 1.0E-7) setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean cx = Math.abs(movement.x - moved.x) > 1.0E-5, cz = Math.abs(movement.z - moved.z) > 1.0E-5;
        horizontalCollision = cx || cz;
        verticalCollision = movement.y != moved.y;
        onGround = verticalCollision && movement.y < 0.0;
        checkFallDamage(moved.y, onGround);
        if (horizontalCollision) setDeltaMovement(cx ? 0.0 : deltaMovement.x, deltaMovement.y, cz ? 0.0 : deltaMovement.z);
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
    }

    private Vec3 collide(Vec3 m) {
        AABB box = bb;
        List<AABB> shapes = blockCollisions(box.expandTowards(m).expandTowards(0, maxUpStep, 0));
        Vec3 v = m.lengthSqr() == 0.0 ? m : collideBoundingBox(m, box, shapes);
        boolean cx = m.x != v.x, cz = m.z != v.z;
        if (maxUpStep > 0.0F && (onGround || m.y != v.y && m.y < 0.0) && (cx || cz)) {
            Vec3 up = collideBoundingBox(new Vec3(m.x, maxUpStep, m.z), box, shapes);
            Vec3 rise = collideBoundingBox(new Vec3(0, maxUpStep, 0), box.expandTowards(m.x, 0, m.z), shapes);
            if (rise.y < maxUpStep) {
                Vec3 alt = collideBoundingBox(new Vec3(m.x, 0, m.z), box.move(rise), shapes).add(rise);
                if (alt.horizontalDistanceSqr() > up.horizontalDistanceSqr()) up = alt;
            }
            if (up.horizontalDistanceSqr() > v.horizontalDistanceSqr())
                return up.add(collideBoundingBox(new Vec3(0, -up.y + m.y, 0), box.move(up), shapes));
        }
        return v;
    }

    private List<AABB> blockCollisions(AABB area) {
        List<AABB> list = new ArrayList<>();
        for (int x = Mth.floor(area.minX - 1.0E-7); x <= Mth.floor(area.maxX + 1.0E-7); x++)
            for (int y = Mth.floor(area.minY - 1.0E-7) - 1; y <= Mth.floor(area.maxY + 1.0E-7); y++)
                for (int z = Mth.floor(area.minZ - 1.0E-7); z <= Mth.floor(area.maxZ + 1.0E-7); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    // Each block collides as the bounding box of its collision shape in this stub,
                    // so stairs or other partial shapes block like one box; Minecraft collides
                    // with the exact shape and also with collidable entities and the world border.
                    if (!shape.isEmpty()) list.add(shape.bounds().move(pos));
                }
        return list;
    }

    /** Minecraft's axis order: Y first, then the larger horizontal component last. */
    private static Vec3 collideBoundingBox(Vec3 m, AABB box, List<AABB> shapes) {
        double x = m.x, y = m.y, z = m.z;
        if (y != 0) { y = collideAxis(1, box, shapes, y); box = box.move(0, y, 0); }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0) { z = collideAxis(2, box, shapes, z); box = box.move(0, 0, z); }
        if (x != 0) { x = collideAxis(0, box, shapes, x); box = box.move(x, 0, 0); }
        if (!zFirst && z != 0) z = collideAxis(2, box, shapes, z);
        return new Vec3(x, y, z);
    }

    private static double collideAxis(int axis, AABB box, List<AABB> shapes, double d) {
        double e = 1.0E-7;
        for (AABB s : shapes) {
            if (axis != 0 && (s.maxX <= box.minX + e || s.minX >= box.maxX - e)) continue;
            if (axis != 1 && (s.maxY <= box.minY + e || s.minY >= box.maxY - e)) continue;
            if (axis != 2 && (s.maxZ <= box.minZ + e || s.minZ >= box.maxZ - e)) continue;
            double sMin = axis == 0 ? s.minX : axis == 1 ? s.minY : s.minZ, sMax = axis == 0 ? s.maxX : axis == 1 ? s.maxY : s.maxZ;
            double bMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ, bMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            if (d > 0 && sMin >= bMax - e) d = Math.min(d, sMin - bMax);
            else if (d < 0 && sMax <= bMin + e) d = Math.max(d, sMax - bMin);
        }
        return d;
    }

    protected void checkFallDamage(double dy, boolean onGround) {
        if (onGround) {
            // Damage always uses multiplier 1 in this stub; Minecraft passes landing through the
            // landed-on block's fallOn, which lets blocks such as hay bales reduce it.
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0.0) fallDistance -= (float) dy;
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    // ---- ticking ----
    public void tick() { baseTick(); }

    /** Per-tick bookkeeping: previous position/rotation, tick count, water resets falling. */
    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        if (isInWater()) resetFallDistance();
        else if (isInLava()) fallDistance *= 0.5F;
        updateSwimming();
        // The limit is a fixed -128 in this stub; Minecraft compares with the level's minimum
        // build height minus 64.
        if (getY() < -128.0) onBelowWorld();
    }

    protected void onBelowWorld() { discard(); }

    public void updateSwimming() {
        setSwimming(isSprinting() && !isPassenger() && (isSwimming() ? isInWater() : isUnderWater()));
    }

    // ---- fluids ----
    private boolean touchingFluid(TagKey<Fluid> tag) {
        // Computed afresh on each call in this stub; Minecraft's isInWater and isInLava return
        // flags refreshed once per tick, and its water check also pushes the entity along the
        // current.
        AABB box = bb.deflate(0.001);
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    FluidState fluid = level.getFluidState(pos);
                    if (fluid.is(tag) && y + fluid.getHeight(level, pos) >= box.minY) return true;
                }
        return false;
    }

    public boolean isInWater() { return touchingFluid(FluidTags.WATER); }
    public boolean isInLava() { return touchingFluid(FluidTags.LAVA); }
    public boolean isUnderWater() { return isEyeInFluid(FluidTags.WATER); }

    public boolean isEyeInFluid(TagKey<Fluid> tag) {
        double eye = getEyeY() - 0.11111111F;
        BlockPos pos = BlockPos.containing(getX(), eye, getZ());
        FluidState fluid = level.getFluidState(pos);
        return fluid.is(tag) && eye < pos.getY() + fluid.getHeight(level, pos);
    }

    // ---- state flags ----
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Follows the shift key directly in this stub; Minecraft reads the crouching pose, which it
     * sets from the key only where there is room.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    /**
     * Minecraft reads the swimming pose here rather than the swimming flag.
     */
    public boolean isVisuallySwimming() { return swimming; }
    public boolean isVisuallyCrawling() { return isVisuallySwimming() && !isInWater(); }
    public boolean isSpectator() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    /**
     * The damage source is ignored in this stub; Minecraft lets sources that bypass
     * invulnerability, and creative players, hurt invulnerable entities.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable; }
    public boolean isPickable() { return false; }
    public float getPickRadius() { return 0.0F; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isEffectiveAi() { return !level.isClientSide; }

    /** True where this entity's movement is simulated: the side of its controlling player, else the server. */
    public boolean isControlledByLocalInstance() {
        return getControllingPassenger() instanceof Player p ? p.isLocalPlayer() : isEffectiveAi();
    }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    protected void markHurt() { hurtMarked = true; }

    public void playerTouch(Player player) {}

    // ---- riding ----
    public boolean startRiding(Entity vehicle, boolean force) {
        // The force argument is ignored in this stub: Minecraft, unless forced, also asks whether
        // this entity can ride and whether the vehicle accepts it, while here any vehicle takes
        // any number of passengers.
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity e = vehicle; e != null; e = e.vehicle) if (e == this) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() { for (Entity p : List.copyOf(passengers)) p.stopRiding(); }
    public List<Entity> getPassengers() { return Collections.unmodifiableList(passengers); }
    @Nullable public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    @Nullable public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    @Nullable public LivingEntity getControllingPassenger() { return null; }
    public double getPassengersRidingOffset() { return dimensions.height * 0.75; }
    public double getMyRidingOffset() { return 0.0; }

    /** A passenger's tick: it does not move itself, the vehicle places it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) passenger.setPos(getX(), getY() + getPassengersRidingOffset() + passenger.getMyRidingOffset(), getZ());
    }

    // ---- removal ----
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }

    /**
     * Only marks the entity in this stub; Minecraft also notifies the level's entity callback,
     * which takes the entity out of the level.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) stopRiding();
        ejectPassengers();
    }

    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    @Override public boolean equals(Object o) { return o instanceof Entity e && e.id == id; }
    @Override public int hashCode() { return id; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }
}
