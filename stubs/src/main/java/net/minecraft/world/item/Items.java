// Stand-in for Minecraft's Items: the vanilla items in use, registered under their vanilla ids (block items for the
// blocks that have one).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * Air is a plain Item here, where the game builds it as its own AirItem class.
     */
    public static final Item AIR = block(Blocks.AIR, new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item GRASS = block(Blocks.GRASS);
    public static final Item FERN = block(Blocks.FERN);
    public static final Item DANDELION = block(Blocks.DANDELION);
    public static final Item POPPY = block(Blocks.POPPY);
    public static final Item DIAMOND_BLOCK = block(Blocks.DIAMOND_BLOCK);
    public static final Item TALL_GRASS = block(Blocks.TALL_GRASS);
    public static final Item STRUCTURE_VOID = block(Blocks.STRUCTURE_VOID);
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    /**
     * Pickaxes are plain DiggerItems here, where the game builds them as PickaxeItem, its
     * DiggerItem subclass.
     */
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem(1, -2.8F, Tiers.IRON, BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new DiggerItem(1, -2.8F, Tiers.DIAMOND, BlockTags.MINEABLE_WITH_PICKAXE, new Item.Properties()));
    public static final Item COW_SPAWN_EGG = egg("cow", EntityType.COW, 0x443626, 0xA1A1A1);
    public static final Item HOGLIN_SPAWN_EGG = egg("hoglin", EntityType.HOGLIN, 0xC66E55, 0x5F6464);
    public static final Item PHANTOM_SPAWN_EGG = egg("phantom", EntityType.PHANTOM, 0x43518A, 0x88FF00);
    public static final Item PIG_SPAWN_EGG = egg("pig", EntityType.PIG, 0xF0A5A2, 0xDB635F);
    public static final Item ZOMBIE_SPAWN_EGG = egg("zombie", EntityType.ZOMBIE, 0x00AFAF, 0x799C65);
    public static final Item ZOMBIFIED_PIGLIN_SPAWN_EGG = egg("zombified_piglin", EntityType.ZOMBIFIED_PIGLIN, 0xEA9393, 0x4C7129);

    private static Item egg(String name, EntityType<?> type, int bg, int fg) { return register(name + "_spawn_egg", new SpawnEggItem(type, bg, fg, new Item.Properties())); }

    private static Item block(Block block) { return block(block, new BlockItem(block, new Item.Properties())); }

    private static Item block(Block block, Item item) {
        Item.BY_BLOCK.put(block, item);
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), item);
    }

    private static Item register(String id, Item item) { return Registry.register(BuiltInRegistries.ITEM, new ResourceLocation(id), item); }
}
