// Stand-in for Minecraft's ItemStack: an item, a count and an NBT tag (damage in "Damage", enchantments in
// "Enchantments" [{id, lvl}]); saved as {id, Count, tag}.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final @Nullable Item item;
    private int count;
    private @Nullable CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public static ItemStack of(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.tryParse(nbt.getString("id"));
        if (id == null) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), nbt.getByte("Count"));
        if (nbt.contains("tag", Tag.TAG_COMPOUND)) stack.tag = nbt.getCompound("tag").copy();
        return stack;
    }

    public CompoundTag save(CompoundTag nbt) {
        nbt.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        nbt.putByte("Count", (byte) count);
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> key) { return key.contains(getItem()); }
    public Stream<TagKey<Item>> getTags() { return TagKey.tagsOf(Registries.ITEM, getItem()); }

    public @Nullable CompoundTag getTag() { return tag; }
    public boolean hasTag() { return !isEmpty() && tag != null && !tag.isEmpty(); }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public int getMaxStackSize() { return getItem().getMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamaged(); }
    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public boolean isDamageableItem() { return !isEmpty() && getMaxDamage() > 0 && (tag == null || !tag.getBoolean("Unbreakable")); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return tag == null ? 0 : tag.getInt("Damage"); }
    public void setDamageValue(int damage) { getOrCreateTag().putInt("Damage", Math.max(0, damage)); }

    /** Adds damage (each point may be skipped through Unbreaking); true when the stack is used up. */
    public boolean hurt(int amount, RandomSource random, @Nullable ServerPlayer player) {
        if (!isDamageableItem()) return false;
        int unbreaking = EnchantmentHelper.getItemEnchantmentLevel(Enchantments.UNBREAKING, this);
        // Each point is skipped with chance level/(level+1) for every item here; Minecraft keeps
        // each point of armor damage at least 60% of the time.
        for (int i = amount; unbreaking > 0 && i > 0; i--) if (random.nextInt(unbreaking + 1) > 0) amount--;
        // A zero or negative amount returns false here with damage unchanged, where Minecraft adds
        // a negative amount, repairing the stack; the player argument is ignored, unlike
        // Minecraft's durability trigger.
        if (amount <= 0) return false;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        return damage >= getMaxDamage();
    }

    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity, Consumer<T> onBroken) {
        if (entity.level().isClientSide() || entity instanceof Player p && p.getAbilities().instabuild || !isDamageableItem()) return;
        if (hurt(amount, entity.getRandom(), entity instanceof ServerPlayer sp ? sp : null)) {
            onBroken.accept(entity);
            // Minecraft also counts the break in the player's item-broken statistic; this stub
            // keeps no statistics.
            shrink(1);
            setDamageValue(0);
        }
    }

    /**
     * Only the item's defaults are returned; Minecraft uses the stack's own AttributeModifiers tag
     * instead when it has one.
     */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        return getItem().getDefaultAttributeModifiers(slot);
    }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(state); }
    public void mineBlock(Level level, BlockState state, net.minecraft.core.BlockPos pos, Player player) { getItem().mineBlock(this, level, state, pos, player); }
    public void hurtEnemy(LivingEntity target, Player attacker) { getItem().hurtEnemy(this, target, attacker); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    /**
     * Minecraft returns PASS for players who may not build unless the stack's CanPlaceOn tag
     * allows the block, and records use statistics; this stub only delegates.
     */
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    /**
     * A custom name in the stack's display tag is ignored here, unlike Minecraft.
     */
    public Component getHoverName() { return getItem().getName(this); }
    public Rarity getRarity() { return getItem().getRarity(this); }
    public Optional<TooltipComponent> getTooltipImage() { return getItem().getTooltipImage(this); }

    public List<Component> getTooltipLines(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(getItem().getDescriptionId(this)).withStyle(getRarity().color));
        getItem().appendHoverText(this, player == null ? null : player.level(), lines, flag);
        EnchantmentHelper.getEnchantments(this).forEach((e, lvl) -> lines.add(e.getFullname(lvl)));
        if (flag.isAdvanced()) {
            if (isDamaged()) lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))));
        }
        return lines;
    }

    public boolean isEnchanted() { return tag != null && !tag.getList("Enchantments", Tag.TAG_COMPOUND).isEmpty(); }
    public ListTag getEnchantmentTags() { return tag == null ? new ListTag() : tag.getList("Enchantments", Tag.TAG_COMPOUND); }

    public void enchant(Enchantment enchantment, int level) {
        if (!getOrCreateTag().contains("Enchantments", Tag.TAG_LIST)) tag.put("Enchantments", new ListTag());
        ((ListTag) tag.get("Enchantments")).add(EnchantmentHelper.storeEnchantment(EnchantmentHelper.getEnchantmentId(enchantment), level));
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.is(b.getItem()) && (a.isEmpty() && b.isEmpty() || Objects.equals(a.tag, b.tag));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
