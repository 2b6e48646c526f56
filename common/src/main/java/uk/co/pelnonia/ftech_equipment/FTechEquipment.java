/*
 * Central setup for the equipment mod. It declares the deferred registers, the mod's items, menus,
 * sound and creative tab as suppliers, together with the NBT keys and network channel identifiers,
 * and wires them together in init() and initClient(). The static RegistrySupplier fields only
 * describe registrations, so init() must run before anything calls .get() on them. init() itself
 * calls BACKPACK_ITEM.get(), but only after ITEMS.register(). A placed block reaches
 * addBuildInstructions through the PLACE listener. That method checks the worn backpack, its
 * upgrades and the replicate params, then queues one batch of per-position instructions on the
 * backpack. The remaining static helpers find the worn backpack, compare positions and reach drill
 * behaviour through a stack's item.
 */
package uk.co.pelnonia.ftech_equipment;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.client.ClientRawInputEvent;
import dev.architectury.event.events.common.BlockEvent;
import dev.architectury.registry.CreativeTabRegistry;
import dev.architectury.registry.client.rendering.BlockEntityRendererRegistry;
import dev.architectury.registry.menu.MenuRegistry;
import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.RoboticDrillItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.AttackTargetFilterMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.ItemPickupFilterMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.LocomotionConfigMenu;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.BlockOperationsUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.CombatUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.EntityManipulationUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.ItemPickupUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.LocomotionUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.QueueUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.RangeUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.StorageUpgradeItem;
import uk.co.pelnonia.ftech_equipment.client.KeybindHandler;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;
import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformInit;
import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformScreen;
import uk.co.pelnonia.ftech_equipment.platform_block.client.BackpackPlatformRenderer;

public class FTechEquipment {
	/**
	 * Namespace for every register and fixed identifier below. They read it during static
	 * initialisation, so a later assignment would reach id() but not them.
	 */
	public static String MOD_ID = "f_tech_equipment";

	/**
	 * Each register only collects suppliers until its register() call in init() hands them to the
	 * game.
	 */
	public static final DeferredRegister<class_1792> ITEMS = DeferredRegister.create(MOD_ID, Registries.ITEM);
	public static final DeferredRegister<class_3917<?>> MENUS = DeferredRegister.create(MOD_ID, Registries.MENU);
	public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(MOD_ID, Registries.SOUND_EVENT);
	public static final DeferredRegister<class_1761> TABS = DeferredRegister.create(MOD_ID, Registries.CREATIVE_MODE_TAB);

	/**
	 * The eight arm keys follow the same order as BackpackArm's constants.
	 */
	public static final String NBT_KEY_ARM_TOP_LEFT = "arm_top_left";
	public static final String NBT_KEY_ARM_TOP_LEFT_UPPER = "arm_top_left_upper";
	public static final String NBT_KEY_ARM_TOP_LEFT_LOWER = "arm_top_left_lower";

	public static final String NBT_KEY_ARM_LEFT = "arm_left";

	public static final String NBT_KEY_ARM_TOP_RIGHT = "arm_top_right";
	public static final String NBT_KEY_ARM_TOP_RIGHT_UPPER = "arm_top_right_upper";
	public static final String NBT_KEY_ARM_TOP_RIGHT_LOWER = "arm_top_right_lower";

	public static final String NBT_KEY_ARM_RIGHT = "arm_right";

	/**
	 * Keys for the queued build instructions and for the replicate params kept alongside them.
	 */
	public static final String NBT_KEY_BUILD_INSTRUCTIONS = "build_instructions";
	public static final String NBT_KEY_BUILD_INSTRUCTIONS_REPLICATE = "build_instructions_replicate";

	public static final String NBT_KEY_ITEMS = "items";
	public static final String NBT_KEY_BACKPACK = "backpack";
	public static final String NBT_KEY_DRILL_SLOTS = "drill_slots";
	public static final String NBT_KEY_UPGRADE_SLOTS = "upgrade_slots";
	public static final String NBT_KEY_PICKUP_INSTRUCTIONS = "pickup_instructions";

	public static final String NBT_KEY_ITEM_PICKUP_ENABLED = "item_pickup_enabled";
	public static final String NBT_KEY_WEAPON_SLOTS = "weapon_slots";
	public static final String NBT_KEY_ATTACK_ENABLED = "attack_enabled";

	/**
	 * The receivers in FTechEquipmentNetworking listen on these identifiers, so a sender must use the same one
	 * for its payload to be handled.
	 */
	public static final class_2960 BACKPACK_BUILD_INSTRUCTIONS_REPLICATE_PACKET_IDENTIFIER = new class_2960(MOD_ID, "backpack_build_instructions_replicate_packet");
	public static final class_2960 BACKPACK_ITEM_PICKUP_TOGGLE_PACKET_IDENTIFIER = new class_2960(MOD_ID, "backpack_item_pickup_toggle_packet");
	public static final class_2960 BACKPACK_INVENTORY_ACTION_PACKET_IDENTIFIER = new class_2960(MOD_ID, "backpack_inventory_action_packet");
	public static final class_2960 BACKPACK_OPEN_INVENTORY_PACKET_IDENTIFIER = new class_2960(MOD_ID, "backpack_open_inventory_packet");
	public static final class_2960 BACKPACK_DRILL_SLOT_ACTION_PACKET_IDENTIFIER = new class_2960(MOD_ID, "backpack_drill_slot_action_packet");
	public static final class_2960 BACKPACK_UPGRADE_SLOT_ACTION_PACKET_IDENTIFIER = new class_2960(MOD_ID, "backpack_upgrade_slot_action_packet");
	public static final class_2960 BACKPACK_WEAPON_SLOT_ACTION_PACKET_IDENTIFIER = new class_2960(MOD_ID, "backpack_weapon_slot_action_packet");
	public static final class_2960 BACKPACK_ATTACK_TOGGLE_PACKET_IDENTIFIER = new class_2960(MOD_ID, "backpack_attack_toggle_packet");

	/**
	 * The suppliers below run when init() registers ITEMS, so .get() works only after init().
	 */
	public static final RegistrySupplier<BackpackItem> BACKPACK_ITEM = ITEMS.register(
		"backpack", () ->
		new BackpackItem(
			new class_1792.class_1793()
				.method_7889(1)
				.method_7894(class_1814.field_8904) // EPIC
		)
	);

	/**
	 * Each item below is built the same way, with method_7889(1) and a rarity. Only the arguments
	 * that differ are noted.
	 */
	public static final RegistrySupplier<RoboticDrillItem> ROBOTIC_DRILL_ITEM = ITEMS.register(
		"robotic_drill", () ->
		new RoboticDrillItem(
				new class_1792.class_1793()
						.method_7889(1)
						.method_7894(class_1814.field_8903) // RARE
		)
	);

	/**
	 * Unlike the other items here, this one also sets method_7895 to 256.
	 */
	public static final RegistrySupplier<FoliageClearerItem> FOLIAGE_CLEARER_ITEM = ITEMS.register(
			"foliage_clearer", () ->
			new FoliageClearerItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7895(256)
							.method_7894(class_1814.field_8907) // UNCOMMON
			)
	);

	public static final RegistrySupplier<BlockOperationsUpgradeItem> BLOCK_OPERATIONS_UPGRADE_ITEM = ITEMS.register(
		"block_operations_upgrade", () ->
		new BlockOperationsUpgradeItem(
				new class_1792.class_1793()
						.method_7889(1)
						.method_7894(class_1814.field_8903) // RARE
		)
	);

	public static final RegistrySupplier<QueueUpgradeItem> QUEUE_UPGRADE_ITEM = ITEMS.register(
			"queue_upgrade", () ->
			new QueueUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903) // RARE
			)
	);

	/**
	 * The two ints go to StorageUpgradeItem as given. Across the three tiers they are (1, 500),
	 * (2, 1000) and (3, 2000), so the second number doubles from tier to tier.
	 */
	public static final RegistrySupplier<StorageUpgradeItem> STORAGE_UPGRADE_1_ITEM = ITEMS.register(
		"storage_upgrade_1", () ->
		new StorageUpgradeItem(
				new class_1792.class_1793()
					.method_7889(1)
					.method_7894(class_1814.field_8907), // UNCOMMON
				1, 500
		)
	);

	public static final RegistrySupplier<StorageUpgradeItem> STORAGE_UPGRADE_2_ITEM = ITEMS.register(
			"storage_upgrade_2", () ->
			new StorageUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903), // RARE
					2, 1000
			)
	);

	public static final RegistrySupplier<StorageUpgradeItem> STORAGE_UPGRADE_3_ITEM = ITEMS.register(
			"storage_upgrade_3", () ->
			new StorageUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8904), // EPIC
					3, 2000
			)
	);

	public static final RegistrySupplier<ItemPickupUpgradeItem> ITEM_PICKUP_UPGRADE_ITEM = ITEMS.register(
			"item_pickup_upgrade", () ->
			new ItemPickupUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903) // RARE
			)
	);

	/**
	 * The range upgrade passes the single int 1 to RangeUpgradeItem.
	 */
	public static final RegistrySupplier<RangeUpgradeItem> RANGE_UPGRADE_ITEM = ITEMS.register(
			"range_upgrade", () ->
			new RangeUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8907), // UNCOMMON
					1
			)
	);

	public static final RegistrySupplier<CombatUpgradeItem> COMBAT_UPGRADE_ITEM = ITEMS.register(
			"combat_upgrade", () ->
			new CombatUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903) // RARE
			)
	);

	public static final RegistrySupplier<EntityManipulationUpgradeItem> ENTITY_MANIPULATION_UPGRADE_ITEM = ITEMS.register(
			"entity_manipulation_upgrade", () ->
			new EntityManipulationUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903) // RARE
			)
	);

	public static final RegistrySupplier<LocomotionUpgradeItem> LOCOMOTION_UPGRADE_ITEM = ITEMS.register(
			"locomotion_upgrade", () ->
			new LocomotionUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903) // RARE
			)
	);

	/**
	 * The icon and entries are lambdas, so BACKPACK_ITEM.get() and the other gets run when the tab
	 * is built, not when this field is initialised.
	 */
	public static final RegistrySupplier<class_1761> ITEM_GROUP = TABS.register("main_creative_inventory_tab", () -> CreativeTabRegistry.create(builder -> builder
		.method_47320( // icon
			() -> new class_1799(BACKPACK_ITEM.get())
		)
		.method_47321(class_2561.method_43471("itemGroup.f_tech_equipment.items"))
		.method_47317((context, entries) -> {
			// Entries are added in this fixed order, ending with the platform item that
			// BackpackPlatformInit registers.
			entries.method_45421(BACKPACK_ITEM.get());
			entries.method_45421(ROBOTIC_DRILL_ITEM.get());
			entries.method_45421(FOLIAGE_CLEARER_ITEM.get());
			entries.method_45421(BLOCK_OPERATIONS_UPGRADE_ITEM.get());
			entries.method_45421(QUEUE_UPGRADE_ITEM.get());
			entries.method_45421(STORAGE_UPGRADE_1_ITEM.get());
			entries.method_45421(STORAGE_UPGRADE_2_ITEM.get());
			entries.method_45421(STORAGE_UPGRADE_3_ITEM.get());
			entries.method_45421(ITEM_PICKUP_UPGRADE_ITEM.get());
			entries.method_45421(RANGE_UPGRADE_ITEM.get());
			entries.method_45421(COMBAT_UPGRADE_ITEM.get());
			entries.method_45421(ENTITY_MANIPULATION_UPGRADE_ITEM.get());
			entries.method_45421(LOCOMOTION_UPGRADE_ITEM.get());
			entries.method_45421(BackpackPlatformInit.BACKPACK_PLATFORM_ITEM.get());
		})));

	/**
	 * All four menus use a constructor taking (containerId, Inventory) and the same
	 * class_7701.field_40182 set.
	 */
	public static final RegistrySupplier<class_3917<BackpackInventoryMenu>> BACKPACK_INVENTORY_MENU = MENUS.register(
			"backpack_inventory_screen",
			() -> new class_3917<>(BackpackInventoryMenu::new, class_7701.field_40182)
	);
	public static final RegistrySupplier<class_3917<ItemPickupFilterMenu>> ITEM_PICKUP_FILTER_MENU = MENUS.register(
			"item_pickup_filter_screen", () -> new class_3917<>(ItemPickupFilterMenu::new, class_7701.field_40182));
	public static final RegistrySupplier<class_3917<AttackTargetFilterMenu>> ATTACK_TARGET_FILTER_MENU = MENUS.register(
			"attack_target_filter_screen", () -> new class_3917<>(AttackTargetFilterMenu::new, class_7701.field_40182));
	public static final RegistrySupplier<class_3917<LocomotionConfigMenu>> LOCOMOTION_CONFIG_MENU = MENUS.register(
			"locomotion_config_screen", () -> new class_3917<>(LocomotionConfigMenu::new, class_7701.field_40182));

	/**
	 * The sound's identifier comes from id(), so it lives in the MOD_ID namespace under
	 * "robot_arm".
	 */
	public static final RegistrySupplier<SoundEvent> ROBOT_ARM_SOUND = SOUNDS.register("robot_arm", () -> SoundEvent.createVariableRangeEvent(id("robot_arm")));

	/**
	 * Common start: registries, the platform, the message receivers, the backpack slot rule and block placing.
	 * Loader-only hooks (ticks, block breaks, Trinkets) are registered by each loader's entry point.
	 */
	public static void init() {
		// ITEMS is registered first, because the later lines in init() and the tab call item
		// suppliers' get().
		ITEMS.register();
		MENUS.register();
		SOUNDS.register();
		// BackpackPlatformInit registers its own entries here, before TABS.register(), so the
		// tab's entry for the platform item can be resolved.
		BackpackPlatformInit.register();
		TABS.register();
		// The receivers listening on the identifier fields above are set up here.
		FTechEquipmentNetworking.register();
		// This line needs BACKPACK_ITEM.get(), so it must stay after ITEMS.register().
		EquipmentSlotHelper.registerBackpackSlotValidation(BACKPACK_ITEM.get());
		// A block a player places is queued onto the replicate grid, on both loaders.
		BlockEvent.PLACE.register((world, pos, state, placer) -> {
			// Only a placer that is a class_3222 queues instructions; any other placer is ignored.
			// The listener always returns pass, so the placement itself is never cancelled here.
			if (placer instanceof class_3222 player) addBuildInstructions(player, pos, state);
			return EventResult.pass();
		});
	}

	/**
	 * Must run after init(), since the screen factory and renderer lines call get() on
	 * BackpackPlatformInit's registered menu and block entity.
	 */
	public static void initClient() {
		FTechEquipmentKeybindings.registerKeybindings();
		KeybindHandler.register();
		// When handleEntityHoldDistanceScroll returns true, the scroll is consumed with
		// interruptTrue. Otherwise it passes on to other handlers.
		ClientRawInputEvent.MOUSE_SCROLLED.register((client, amount) ->
				KeybindHandler.handleEntityHoldDistanceScroll(client, amount) ? EventResult.interruptTrue() : EventResult.pass());
		MenuRegistry.registerScreenFactory(BackpackPlatformInit.BACKPACK_PLATFORM_MENU.get(), BackpackPlatformScreen::new);
		BlockEntityRendererRegistry.register(BackpackPlatformInit.BACKPACK_PLATFORM_BLOCK_ENTITY.get(), BackpackPlatformRenderer::new);
	}

	/**
	 * Queues instructions that copy one block change onto the positions from getReplicateBlocks.
	 * A structure void blockState means remove and anything else means place. Nothing is queued unless a
	 * backpack is equipped, it has the block operations upgrade and the player's replicate params
	 * are enabled.
	 */
	public static void addBuildInstructions(
			class_3222 player,
			class_2338 blockPos,
			class_2680 blockState
	){
		// Current states are read from the player's own world, the one the placement happened in.
		class_1937 world = player.method_37908();
		boolean removal = blockState.method_27852(class_2246.field_10369);
		// The checks below return early in order: no worn backpack, no block operations upgrade,
		// params disabled, then the queue rule.
		class_1799 backpackItem = getBackpackOnPlayer(player);

		if(backpackItem == null){
			return;
		}

		if(!BackpackItem.hasUpgrade(backpackItem, BLOCK_OPERATIONS_UPGRADE_ITEM.get())){
			return;
		}

		// The params are read through the player overload here. The drill slots widget reads them
		// from the backpack stack instead.
		BackpackBuildInstructionsReplicateParamsComponent params = BackpackItem.getReplicateParams(player);

		if(!params.enabled()){
			return;
		}

		// Without the queue upgrade, a new batch is accepted only when nothing is pending. For
		// example, with 3 instructions still queued the placement adds nothing; with 0 queued it
		// adds the whole batch.
		if(!BackpackItem.hasUpgrade(backpackItem, QUEUE_UPGRADE_ITEM.get())){
			if(!BackpackItem.getBuildInstructions(backpackItem).isEmpty()){
				return;
			}
		}

		// The grid is built around the placed position, and every position in it is checked below.
		List<class_2338> posList = BackpackItem.getReplicateBlocks(blockPos, player);
		List<BackpackBuildInstructionComponent> instructions = new ArrayList<>();
		// Computed once for the whole batch, since the drill check does not depend on the
		// position.
		boolean hasDrills = BackpackItem.hasAnyDrills(backpackItem);

		// Example placing stone over three grid positions: air, existing stone, and a state where
		// method_45474 is true. This queues two place instructions and skips the stone. A removal
		// over air, stone and dirt queues two removals with drills fitted and none without. A
		// placed blockState that is itself air queues nothing.
		for (class_2338 pos : posList) {
			class_2680 currentBlockState = world.method_8320(pos);

			// A removal is queued only when the position is not already air, and only with a drill
			// fitted. It carries the structure void marker it was given.
			if(removal && !currentBlockState.method_26215()){
				// Remove (by mining if we have drill)
				if(hasDrills){
					instructions.add(
						new BackpackBuildInstructionComponent(
								class_2246.field_10369.method_9564(),
								pos
						)
					);
				}
			}
			else if(
				(!removal && !blockState.method_26215())
				&&
				(
					currentBlockState.method_26215()
					||
					currentBlockState.method_45474()
				)
			){
				// Replace/add
				instructions.add(
					new BackpackBuildInstructionComponent(
						blockState,
						pos
					)
				);
			}

		}

		// The batch goes to the backpack in one call after the loop. It may be empty when no
		// position matched either branch.
		BackpackItem.addBuildInstructions(
			backpackItem,
			instructions
		);
	}

	/**
	 * Delegates to EquipmentSlotHelper, and may return null; callers in this document check for
	 * null before using the stack.
	 */
	public static class_1799 getBackpackOnPlayer(class_1309 player){
		return EquipmentSlotHelper.getEquippedBackpack(player, BACKPACK_ITEM.get());
	}

	/**
	 * Compares the three coordinates one by one, so two positions match exactly when their x, y
	 * and z are all equal.
	 */
	public static boolean blockPosesEqual(class_2338 first, class_2338 second){
		return
			first.method_10263() == second.method_10263() &&
			first.method_10264() == second.method_10264() &&
			first.method_10260() == second.method_10260();
	}

	public static boolean isRoboticDrill(class_1799 stack){
		return stack.method_7909() instanceof RoboticDrillItem;
	}

	/** Ticks the drill needs for the block, or -1 when it cannot break it. */
	public static int getDrillBreakingTicks(class_1799 drill, class_2680 state, float hardness){
		// Any stack whose item is not a RoboticDrillItem, including an empty one, gets -1.
		return drill.method_7909() instanceof RoboticDrillItem drillItem ? drillItem.getBreakingTicks(state, hardness, drill) : -1;
	}

	/** Wears the drill once; false when it is spent. */
	public static boolean drillDamageAfterMining(class_1799 drill){
		// For a non-drill stack the && short-circuits, so damageAfterMining is never called and
		// the result is false.
		return drill.method_7909() instanceof RoboticDrillItem drillItem && drillItem.damageAfterMining(drill);
	}

	/**
	 * Builds an identifier in the MOD_ID namespace, used here for the robot arm sound.
	 */
	public static class_2960 id(String path){
		return new class_2960(MOD_ID, path);
	}
}
