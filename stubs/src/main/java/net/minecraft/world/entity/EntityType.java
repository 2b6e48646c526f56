// Stand-in for Minecraft's EntityType: registered entity kinds with their factory, category, size and default attributes.
package net.minecraft.world.entity;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<Boat> BOAT = register("boat", Boat::new, MobCategory.MISC, 1.375F, 0.5625F, null);
    public static final EntityType<Cow> COW = register("cow", Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, Cow::createAttributes);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F, EnderDragon::createAttributes);
    public static final EntityType<Hoglin> HOGLIN = register("hoglin", Hoglin::new, MobCategory.MONSTER, 1.3964844F, 1.4F, Hoglin::createAttributes);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, null);
    public static final EntityType<Phantom> PHANTOM = register("phantom", Phantom::new, MobCategory.MONSTER, 0.9F, 0.5F, Phantom::createAttributes);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, MobCategory.CREATURE, 0.9F, 0.9F, Pig::createAttributes);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new, MobCategory.MISC, 0.98F, 0.98F, null);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F, WitherBoss::createAttributes);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, Zombie::createAttributes);
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin", ZombifiedPiglin::new, MobCategory.MONSTER, 0.6F, 1.95F, ZombifiedPiglin::createAttributes);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F, Player::createAttributes);

    @Nullable private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    @Nullable private final Supplier<AttributeSupplier.Builder> attributeBuilder;
    private AttributeSupplier attributes;
    private String descriptionId;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, @Nullable Supplier<AttributeSupplier.Builder> attributes) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.attributeBuilder = attributes;
    }

    /**
     * Minecraft builds types with EntityType.Builder, which also sets tracking range, update
     * interval and fire, summon and save flags; this stub keeps only factory, category, size and
     * attributes.
     */
    private static <T extends Entity> EntityType<T> register(String id, @Nullable EntityFactory<T> factory, MobCategory category, float w, float h,
                                                             @Nullable Supplier<AttributeSupplier.Builder> attributes) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(factory, category, EntityDimensions.scalable(w, h), attributes));
    }

    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    /** A new entity of this type in the level (not yet added to it); null for types that cannot be summoned (player). */
    @Nullable public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }

    /** The default attributes of living entities of this type (DefaultAttributes in Minecraft). */
    AttributeSupplier defaultAttributes() {
        // A type with no attribute builder falls back to plain living attributes in this stub;
        // Minecraft's DefaultAttributes has no entry for it.
        if (attributes == null) attributes = (attributeBuilder != null ? attributeBuilder.get() : LivingEntity.createLivingAttributes()).build();
        return attributes;
    }

    public String getDescriptionId() {
        if (descriptionId == null) descriptionId = getKey(this).toLanguageKey("entity");
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return getDescriptionId(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
