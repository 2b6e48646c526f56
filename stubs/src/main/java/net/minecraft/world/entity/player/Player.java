// Stand-in for Minecraft's Player: inventory and menus, the melee attack, mining speed, item pickup,
// dropping items, cooldowns and abilities.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        containerMenu = inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Minecraft's Player also adds the luck attribute, which this list leaves out.
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1F).add(Attributes.ATTACK_SPEED);
    }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isLocalPlayer() { return false; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }
    @Override public void playSound(SoundEvent sound, float volume, float pitch) { level().playSound(this, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch); }
    /**
     * Minecraft's Player leaves this abstract and takes it from the game mode; here only the
     * instabuild ability decides.
     */
    public boolean isCreative() { return abilities.instabuild; }
    /** Adventure mode's CanPlaceOn tags are not modelled: only the mayBuild ability decides. */
    public boolean mayUseItemAt(BlockPos pos, Direction direction, ItemStack stack) { return abilities.mayBuild; }
    /**
     * Fixed at 1.62 here, while Minecraft's Player lowers its eyes when crouching, swimming or
     * gliding.
     */
    @Override protected float getStandingEyeHeight(EntityDimensions dimensions) { return 1.62F; }
    @Override public double getMyRidingOffset() { return -0.35; }
    /**
     * Unlike Minecraft's, the ability blocks every source, even those that bypass invulnerability,
     * and no drowning, fall, fire or freeze game rule is checked.
     */
    @Override public boolean isInvulnerableTo(DamageSource source) { return super.isInvulnerableTo(source) || abilities.invulnerable; }
    /**
     * Creative flight is not modelled: Minecraft's Player uses its flying-speed ability while
     * flying.
     */
    @Override protected float getFlyingSpeed() { return isSprinting() ? 0.025999999F : 0.02F; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && !containerMenu.stillValid(this)) {
            closeContainer();
            containerMenu = inventoryMenu;
        }
        cooldowns.tick();
    }

    /** Walks at the movement-speed attribute and picks up what it touches (items). */
    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        if (isControlledByLocalInstance()) setYHeadRot(getYRot());
        super.aiStep();
        if (getHealth() > 0.0F && !isSpectator()) {
            // When riding, Minecraft's Player uses the vehicle's box instead of its own.
            AABB box = getBoundingBox().inflate(1.0, 0.5, 1.0);
            for (Entity e : level().getEntities(this, box)) if (!e.isRemoved()) e.playerTouch(this);
        }
    }

    // ---- equipment ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : slot == EquipmentSlot.OFFHAND ? inventory.offhand.get(0) : inventory.armor.get(slot.getIndex());
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
        else inventory.armor.set(slot.getIndex(), stack);
    }

    // ---- attacking and mining ----
    public float getCurrentItemAttackStrengthDelay() { return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0); }
    public float getAttackStrengthScale(float pt) { return Mth.clamp((attackStrengthTicker + pt) / getCurrentItemAttackStrengthDelay(), 0.0F, 1.0F); }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    /** The melee attack the arms strike through: the attack-damage attribute scaled by attack strength, the hit (which
     *  knocks the target back), then the weapon's hurtEnemy (wear). */
    public void attack(Entity target) {
        // Unlike Minecraft, there is no isAttackable check, enchantment bonus, critical hit,
        // sweep, sprint knockback, fire aspect or exhaustion.
        float strength = getAttackStrengthScale(0.5F);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2F + strength * strength * 0.8F);
        resetAttackStrengthTicker();
        if (damage <= 0.0F || !target.hurt(damageSources().playerAttack(this), damage)) return;
        setLastHurtMob(target);
        ItemStack weapon = getMainHandItem();
        if (!level().isClientSide && !weapon.isEmpty() && target instanceof LivingEntity l) {
            weapon.hurtEnemy(l, this);
            if (weapon.isEmpty()) setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /** Mining speed against the state: tool speed (+ efficiency), slowed 5x under water (no aqua affinity) and 5x off ground. */
    public float getDestroySpeed(BlockState state) {
        // Haste, conduit power and mining fatigue are ignored here, unlike Minecraft's Player.
        float speed = inventory.getDestroySpeed(state);
        if (speed > 1.0F) {
            int efficiency = EnchantmentHelper.getBlockEfficiency(this);
            if (efficiency > 0 && !getMainHandItem().isEmpty()) speed += efficiency * efficiency + 1;
        }
        if (isEyeInFluid(FluidTags.WATER) && !EnchantmentHelper.hasAquaAffinity(this)) speed /= 5.0F;
        if (!onGround()) speed /= 5.0F;
        return speed;
    }

    public boolean hasCorrectToolForDrops(BlockState state) { return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state); }

    // ---- items and menus ----
    @Nullable public ItemEntity drop(ItemStack stack, boolean includeThrower) { return drop(stack, false, includeThrower); }

    /** An item entity thrown from the eyes (randomly: spilled around); added to the level by ServerPlayer. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        // includeThrower is ignored: Minecraft's Player records the thrower when it is true and
        // swings the arm on the client.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3F, getZ(), stack);
        item.setPickUpDelay(40);
        if (randomly) {
            float f = random.nextFloat() * 0.5F, a = random.nextFloat() * Mth.PI * 2.0F;
            item.setDeltaMovement(-Mth.sin(a) * f, 0.2F, Mth.cos(a) * f);
        } else {
            float sx = Mth.sin(getXRot() * Mth.PI / 180.0F), cx = Mth.cos(getXRot() * Mth.PI / 180.0F);
            float sy = Mth.sin(getYRot() * Mth.PI / 180.0F), cy = Mth.cos(getYRot() * Mth.PI / 180.0F);
            float a = random.nextFloat() * Mth.PI * 2.0F, r = 0.02F * random.nextFloat();
            item.setDeltaMovement(-sy * cx * 0.3F + Mth.cos(a) * r, -sx * 0.3F + 0.1F + (random.nextFloat() - random.nextFloat()) * 0.1F,
                cy * cx * 0.3F + Mth.sin(a) * r);
        }
        return item;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) { return OptionalInt.empty(); }
    public void closeContainer() { containerMenu = inventoryMenu; }
    public void displayClientMessage(Component message, boolean actionBar) {}
}
