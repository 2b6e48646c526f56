// Stand-in for Minecraft's LivingEntity: health and hurt/invulnerability/knockback/death, attributes with equipment
// modifiers, body/head rotation, walking physics (gravity, friction, fluids, jumping), client lerp and walk animation.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int hurtTime, hurtDuration, deathTime;
    protected int attackStrengthTicker;
    protected boolean dead;
    protected float lastHurt;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    protected int lerpSteps;
    protected double lerpX, lerpY, lerpZ, lerpYRot, lerpXRot;
    public float xxa, yya, zza;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp;
    private boolean fallFlying;
    private int fallFlyTicks;
    private float swimAmount, swimAmountO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(type.defaultAttributes());
        health = getMaxHealth();
        maxUpStep = 0.6F;
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
            .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS);
    }

    // ---- attributes and health ----
    public AttributeMap getAttributes() { return attributes; }
    public double getAttributeValue(Attribute attribute) { return attributes.getValue(attribute); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    @Override public boolean isPickable() { return !isRemoved(); }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }

    // ---- equipment ----
    public abstract ItemStack getItemBySlot(EquipmentSlot slot);
    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public boolean isHolding(Predicate<ItemStack> test) { return test.test(getMainHandItem()) || test.test(getOffhandItem()); }

    /** Tells the clients the item in the slot broke (they show its breaking particles and sound). */
    public void broadcastBreakEvent(EquipmentSlot slot) {
        level().broadcastEntityEvent(this, switch (slot) {
            case MAINHAND -> (byte) 47;
            case OFFHAND -> (byte) 48;
            case HEAD -> (byte) 49;
            case CHEST -> (byte) 50;
            case FEET -> (byte) 52;
            case LEGS -> (byte) 51;
        });
    }

    /** Moves attribute modifiers from stacks that left a slot to the stacks now in it, as Minecraft does each server tick. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack old = lastEquipment.getOrDefault(slot, ItemStack.EMPTY), now = getItemBySlot(slot);
            if (ItemStack.matches(now, old)) continue;
            if (!old.isEmpty()) attributes.removeAttributeModifiers(old.getAttributeModifiers(slot));
            if (!now.isEmpty()) attributes.addTransientAttributeModifiers(now.getAttributeModifiers(slot));
            lastEquipment.put(slot, now.copy());
        }
    }

    // ---- combat ----
    @Nullable public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    @Nullable public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity target) { lastHurtMob = target instanceof LivingEntity l ? l : null; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        walkAnimation.setSpeed(1.5F);
        boolean fresh = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity l) setLastHurtByMob(l);
        if (fresh) {
            markHurt();
            if (attacker != null) {
                double dx = attacker.getX() - getX(), dz = attacker.getZ() - getZ();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                knockback(0.4F, dx, dz);
            }
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        // Only armor reduces damage in this stub; Minecraft also applies the Resistance effect,
        // protection enchantments and absorption hearts, and wears down the armor.
        if (!source.bypassesArmor()) {
            float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS), armor = getArmorValue();
            float reduction = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
            amount *= 1.0F - reduction / 25.0F;
        }
        if (amount != 0.0F) setHealth(getHealth() - amount);
    }

    /** Pushes away from the direction (x, z) the hit came from. */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement(), d = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - d.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - d.z);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        // Only marks death in this stub; Minecraft also drops loot and experience, credits the
        // kill and tells clients.
        dead = true;
        if (source.getEntity() instanceof LivingEntity killer) killer.setLastHurtMob(this);
    }

    @Override
    protected void onBelowWorld() { hurt(damageSources().fellOutOfWorld(), 4.0F); }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Minecraft also subtracts the Jump Boost level plus one from the distance, which this
        // stub skips.
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    public boolean isFallFlying() { return fallFlying; }
    public int getFallFlyingTicks() { return fallFlyTicks; }
    public float getSwimAmount(float pt) { return Mth.lerp(pt, swimAmountO, swimAmount); }

    // ---- ticking ----
    @Override
    public void baseTick() {
        super.baseTick();
        attackStrengthTicker++;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0 && !(this instanceof net.minecraft.server.level.ServerPlayer)) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    @Override
    public void tick() {
        super.tick();
        swimAmountO = swimAmount;
        swimAmount = isVisuallySwimming() ? Math.min(1.0F, swimAmount + 0.09F) : Math.max(0.0F, swimAmount - 0.09F);
        if (!level().isClientSide) detectEquipmentUpdates();
        if (!isRemoved()) aiStep();
        double dx = getX() - xo, dz = getZ() - zo;
        float bodyTarget = yBodyRot;
        if (dx * dx + dz * dz > 0.0025000002F) {
            float moveYaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            float diff = Math.abs(wrapDegrees(getYRot()) - moveYaw);
            bodyTarget = 95.0F < diff && diff < 265.0F ? moveYaw - 180.0F : moveYaw;
        }
        tickHeadTurn(bodyTarget);
        if (fallFlying && (onGround() || isPassenger() || isInWater())) fallFlying = false;
        fallFlyTicks = fallFlying ? fallFlyTicks + 1 : 0;
    }

    /** Turns the body toward target, never leaving the head more than 50 degrees off it. */
    protected void tickHeadTurn(float target) {
        yBodyRot += wrapDegrees(target - yBodyRot) * 0.3F;
        float off = wrapDegrees(getYRot() - yBodyRot);
        if (Math.abs(off) > 50.0F) yBodyRot += off - Math.signum(off) * 50.0F;
    }

    static float wrapDegrees(float d) {
        float f = d % 360.0F;
        return f >= 180.0F ? f - 360.0F : f < -180.0F ? f + 360.0F : f;
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYRot = yRot;
        lerpXRot = xRot;
        lerpSteps = steps;
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (isControlledByLocalInstance()) lerpSteps = 0;
        if (lerpSteps > 0) {
            double x = getX() + (lerpX - getX()) / lerpSteps, y = getY() + (lerpY - getY()) / lerpSteps, z = getZ() + (lerpZ - getZ()) / lerpSteps;
            setYRot(getYRot() + wrapDegrees((float) lerpYRot - getYRot()) / lerpSteps);
            setXRot(getXRot() + (float) (lerpXRot - getXRot()) / lerpSteps);
            lerpSteps--;
            setPos(x, y, z);
        } else if (!isEffectiveAi()) setDeltaMovement(getDeltaMovement().scale(0.98));
        Vec3 v = getDeltaMovement();
        setDeltaMovement(Math.abs(v.x) < 0.003 ? 0 : v.x, Math.abs(v.y) < 0.003 ? 0 : v.y, Math.abs(v.z) < 0.003 ? 0 : v.z);
        if (isEffectiveAi()) serverAiStep();
        if (jumping) {
            if (isInWater() || isInLava()) setDeltaMovement(getDeltaMovement().add(0, 0.04F, 0));
            else if (onGround() && noJumpDelay == 0) { jumpFromGround(); noJumpDelay = 10; }
        } else noJumpDelay = 0;
        xxa *= 0.98F;
        zza *= 0.98F;
        travel(new Vec3(xxa, yya, zza));
    }

    /** The entity's own decisions (input for the local player); no mob AI is modelled. */
    protected void serverAiStep() {}

    protected void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        // A fixed 0.42 in this stub; Minecraft scales it by the block's jump factor, which honey
        // lowers, and adds Jump Boost.
        setDeltaMovement(v.x, 0.42F, v.z);
        if (isSprinting()) {
            float a = getYRot() * Mth.PI / 180.0F;
            setDeltaMovement(getDeltaMovement().add(-Mth.sin(a) * 0.2F, 0.0, Mth.cos(a) * 0.2F));
        }
        hasImpulse = true;
    }

    /** Minecraft's walking physics for the input (strafe, up, forward), then the walk animation. */
    public void travel(Vec3 input) {
        // Elytra flight, ladders, Levitation and Slow Falling are not modelled in this stub,
        // unlike Minecraft's travel.
        if (isControlledByLocalInstance()) {
            double gravity = 0.08;
            if (isInWater()) {
                float slow = isSprinting() ? 0.9F : 0.8F;
                moveRelative(0.02F, input);
                move(MoverType.SELF, getDeltaMovement());
                Vec3 v = getDeltaMovement().multiply(slow, 0.8F, slow);
                setDeltaMovement(isNoGravity() || isSprinting() ? v : v.add(0, -gravity / 16.0, 0));
            } else if (isInLava()) {
                moveRelative(0.02F, input);
                move(MoverType.SELF, getDeltaMovement());
                setDeltaMovement(getDeltaMovement().scale(0.5));
                if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -gravity / 4.0, 0));
            } else {
                float friction = level().getBlockState(getBlockPosBelowThatAffectsMyMovement()).getBlock().getFriction();
                float drag = onGround() ? friction * 0.91F : 0.91F;
                moveRelative(onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : getFlyingSpeed(), input);
                move(MoverType.SELF, getDeltaMovement());
                Vec3 v = getDeltaMovement();
                setDeltaMovement(v.x * drag, (isNoGravity() ? v.y : v.y - gravity) * 0.98F, v.z * drag);
            }
        }
        calculateEntityAnimation(false);
    }

    protected float getFlyingSpeed() { return getControllingPassenger() instanceof net.minecraft.world.entity.player.Player ? getSpeed() * 0.1F : 0.02F; }

    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        float s = Mth.sin(getYRot() * Mth.PI / 180.0F), c = Mth.cos(getYRot() * Mth.PI / 180.0F);
        setDeltaMovement(getDeltaMovement().add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }

    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo, dy = includeHeight ? getY() - yo : 0.0, dz = getZ() - zo;
        updateWalkAnimation((float) Math.sqrt(dx * dx + dy * dy + dz * dz));
    }

    protected void updateWalkAnimation(float distance) {
        walkAnimation.update(Math.min(distance * 4.0F, 1.0F), 0.4F);
    }
}
