/*
 * Registers the backpack platform's block, block item, block entity type and menu type in four
 * deferred registers under the f_tech_equipment namespace, and register() activates all four. The
 * item and block-entity factories call BACKPACK_PLATFORM_BLOCK.get(). The block entity's
 * constructor reads BACKPACK_PLATFORM_BLOCK_ENTITY, and the menu's constructor reads
 * BACKPACK_PLATFORM_MENU, so these entries must be registered before any platform is placed or
 * opened.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineBlockItem;

public class BackpackPlatformInit
{
	public static final DeferredRegister<Block> BLOCKS =
		DeferredRegister.create("f_tech_equipment", Registries.f_256747_);
	public static final DeferredRegister<Item> ITEMS =
		DeferredRegister.create("f_tech_equipment", Registries.f_256913_);
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
		DeferredRegister.create("f_tech_equipment", Registries.f_256922_);
	public static final DeferredRegister<MenuType<?>> MENUS =
		DeferredRegister.create("f_tech_equipment", Registries.f_256798_);

	public static final RegistrySupplier<BackpackPlatformBlock> BACKPACK_PLATFORM_BLOCK =
		BLOCKS.register("backpack_platform", () -> new BackpackPlatformBlock(
			BlockBehaviour.Properties.m_284310_()
				.m_284180_(MapColor.f_283906_)
				.m_60918_(SoundType.f_56743_)
				.m_60978_(0.8f)
				.m_60999_()
				.m_60955_()
		));
	public static final RegistrySupplier<BlockItem> BACKPACK_PLATFORM_ITEM =
		ITEMS.register("backpack_platform", () -> new AbstractMachineBlockItem(BACKPACK_PLATFORM_BLOCK.get(), new Item.Properties()));
	/**
	 * Null is passed as the data-fixer type, so no data fixing is attached. The type is built for
	 * the single platform block, which its constructor reference creates.
	 */
	public static final RegistrySupplier<BlockEntityType<BackpackPlatformBlockEntity>> BACKPACK_PLATFORM_BLOCK_ENTITY =
		BLOCK_ENTITIES.register("backpack_platform", () -> BlockEntityType.Builder.<BackpackPlatformBlockEntity>m_155273_(BackpackPlatformBlockEntity::new, BACKPACK_PLATFORM_BLOCK.get()).m_58966_(null));
	/**
	 * ofExtended passes the opening packet's buffer to the buffer-taking constructor of
	 * BackpackPlatformMenu on the client.
	 */
	public static final RegistrySupplier<MenuType<BackpackPlatformMenu>> BACKPACK_PLATFORM_MENU =
		MENUS.register("backpack_platform_screen", () -> MenuRegistry.<BackpackPlatformMenu>ofExtended(BackpackPlatformMenu::new));

	/**
	 * Blocks are registered first, since the item and block-entity factories look the block up.
	 */
	public static void register()
	{
		BLOCKS.register();
		ITEMS.register();
		BLOCK_ENTITIES.register();
		MENUS.register();
	}
}
