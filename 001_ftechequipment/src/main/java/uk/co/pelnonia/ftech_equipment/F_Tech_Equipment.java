package uk.co.pelnonia.ftech_equipment;

import dev.emi.trinkets.api.TrinketComponent;
import dev.emi.trinkets.api.TrinketsApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1309;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.RoboticDrillItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmActionRegistry;
import uk.co.pelnonia.ftech_equipment.backpack.action.AttackAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.MiningAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.PickupAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.PlacingAction;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsPayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackAttackTogglePayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackDrillSlotActionPayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryActionPayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryScreenHandler;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemPickupTogglePayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackOpenInventoryPayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackUpgradeSlotActionPayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackWeaponSlotActionPayload;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.BlockOperationsUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.CombatUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.ItemPickupUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.QueueUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.RangeUpgradeItem;
import uk.co.pelnonia.ftech_equipment.backpack.upgrade.StorageUpgradeItem;

public class F_Tech_Equipment implements ModInitializer {
	public static String MOD_ID = "f_tech_equipment";

	public static class_2960 TRINKETS_VALIDATOR_IDENTIFIER = new class_2960(MOD_ID, "trinket_validator_identifier");

	/**
	 * These keys name data stored on saved item stacks; renaming one leaves data already written
	 * under the old key unread.
	 */
	public static final String NBT_KEY_ARM_TOP_LEFT = "arm_top_left";
	public static final String NBT_KEY_ARM_TOP_LEFT_UPPER = "arm_top_left_upper";
	public static final String NBT_KEY_ARM_TOP_LEFT_LOWER = "arm_top_left_lower";

	public static final String NBT_KEY_ARM_LEFT = "arm_left";

	public static final String NBT_KEY_ARM_TOP_RIGHT = "arm_top_right";
	public static final String NBT_KEY_ARM_TOP_RIGHT_UPPER = "arm_top_right_upper";
	public static final String NBT_KEY_ARM_TOP_RIGHT_LOWER = "arm_top_right_lower";

	public static final String NBT_KEY_ARM_RIGHT = "arm_right";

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
	 * The receivers in onInitialize listen on these identifiers, so a sender must use the same one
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
	 * The registry calls in these static fields run when the class is first loaded, so every item
	 * exists before onInitialize starts.
	 */
	public static final BackpackItem BACKPACK_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		BackpackItem.IDENTIFIER,
		new BackpackItem(
			new class_1792.class_1793()
				.method_7889(1)
				.method_7894(class_1814.field_8904) // EPIC
		)
	);

	public static final RoboticDrillItem ROBOTIC_DRILL_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		RoboticDrillItem.IDENTIFIER,
		new RoboticDrillItem(
				new class_1792.class_1793()
						.method_7889(1)
						.method_7894(class_1814.field_8903) // RARE
		)
	);

	public static final FoliageClearerItem FOLIAGE_CLEARER_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			FoliageClearerItem.IDENTIFIER,
			new FoliageClearerItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7895(256)
							.method_7894(class_1814.field_8907) // UNCOMMON
			)
	);

	public static final BlockOperationsUpgradeItem BLOCK_OPERATIONS_UPGRADE_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		BlockOperationsUpgradeItem.IDENTIFIER,
		new BlockOperationsUpgradeItem(
				new class_1792.class_1793()
						.method_7889(1)
						.method_7894(class_1814.field_8903) // RARE
		)
	);

	public static final QueueUpgradeItem QUEUE_UPGRADE_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			QueueUpgradeItem.IDENTIFIER,
			new QueueUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903) // RARE
			)
	);

	public static final StorageUpgradeItem STORAGE_UPGRADE_1_ITEM = class_2378.method_10230(
		class_7923.field_41178,
		StorageUpgradeItem.IDENTIFIER_TIER_1,
		new StorageUpgradeItem(
				new class_1792.class_1793()
					.method_7889(1)
					.method_7894(class_1814.field_8907), // UNCOMMON
				1, 500
		)
	);

	public static final StorageUpgradeItem STORAGE_UPGRADE_2_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			StorageUpgradeItem.IDENTIFIER_TIER_2,
			new StorageUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903), // RARE
					2, 1000
			)
	);

	public static final StorageUpgradeItem STORAGE_UPGRADE_3_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			StorageUpgradeItem.IDENTIFIER_TIER_3,
			new StorageUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8904), // EPIC
					3, 2000
			)
	);

	public static final ItemPickupUpgradeItem ITEM_PICKUP_UPGRADE_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			ItemPickupUpgradeItem.IDENTIFIER,
			new ItemPickupUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903) // RARE
			)
	);

	public static final RangeUpgradeItem RANGE_UPGRADE_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			RangeUpgradeItem.IDENTIFIER,
			new RangeUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8907), // UNCOMMON
					1
			)
	);

	public static final CombatUpgradeItem COMBAT_UPGRADE_ITEM = class_2378.method_10230(
			class_7923.field_41178,
			CombatUpgradeItem.IDENTIFIER,
			new CombatUpgradeItem(
					new class_1792.class_1793()
							.method_7889(1)
							.method_7894(class_1814.field_8903) // RARE
			)
	);

	public static final class_1761 ITEM_GROUP = FabricItemGroup
		.builder()
		.method_47320( // icon
			() -> new class_1799(BACKPACK_ITEM)
		)
		.method_47321(class_2561.method_43471("itemGroup.f_tech_equipment.items"))
		.method_47317((context, entries) -> {
			entries.method_45421(BACKPACK_ITEM);
			entries.method_45421(ROBOTIC_DRILL_ITEM);
			entries.method_45421(FOLIAGE_CLEARER_ITEM);
			entries.method_45421(BLOCK_OPERATIONS_UPGRADE_ITEM);
			entries.method_45421(QUEUE_UPGRADE_ITEM);
			entries.method_45421(STORAGE_UPGRADE_1_ITEM);
			entries.method_45421(STORAGE_UPGRADE_2_ITEM);
			entries.method_45421(STORAGE_UPGRADE_3_ITEM);
			entries.method_45421(ITEM_PICKUP_UPGRADE_ITEM);
			entries.method_45421(RANGE_UPGRADE_ITEM);
			entries.method_45421(COMBAT_UPGRADE_ITEM);
		}).method_47324();

	public static final class_3917<BackpackInventoryScreenHandler> BACKPACK_INVENTORY_SCREEN_HANDLER = class_2378.method_10230(
			class_7923.field_41187,
			new class_2960(MOD_ID, "backpack_inventory_screen"),
			new class_3917<>(BackpackInventoryScreenHandler::new, class_7701.field_40182)
	);

	@Override
	public void onInitialize() {
		// Backpacks are always accepted; for any other stack DEFAULT lets the slot's other rules
		// decide rather than rejecting it here.
		TrinketsApi.registerTrinketPredicate(TRINKETS_VALIDATOR_IDENTIFIER, (stack, slot, entity) -> {
			if(stack.method_7909() instanceof BackpackItem){
				//Allow putting backpack into trinkets slot
				return TriState.TRUE;
			}

			//Give some primary consideration to other use cases for the slot
			return TriState.DEFAULT;
		});

		ArmActionRegistry.register(new MiningAction());
		ArmActionRegistry.register(new PlacingAction());
		ArmActionRegistry.register(new PickupAction());
		ArmActionRegistry.register(new AttackAction());

		// The group is built in a static field but only registered here, after the items it lists.
		class_2378.method_10230(
			class_7923.field_44687,
			new class_2960(MOD_ID, "main_creative_inventory_tab"),
			ITEM_GROUP
		);

		// The backpack ticks inside the tick of the world the player is in, so a player with no
		// equipped backpack costs only the lookup.
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.START_WORLD_TICK.register((ServerTickEvents.StartWorldTick) serverWorld -> {
				serverWorld.method_18456().forEach(player -> {
					class_1799 itemStack = getBackpackOnPlayer(player);
					if (itemStack == null) {
						return;
					}

					BackpackItem.tick(itemStack, serverWorld, player);
				});
			}
		);

		//Packet receivers
		ServerPlayNetworking.registerGlobalReceiver(BACKPACK_BUILD_INSTRUCTIONS_REPLICATE_PACKET_IDENTIFIER, BackpackBuildInstructionsReplicateParamsPayload::receive);
		ServerPlayNetworking.registerGlobalReceiver(F_Tech_Equipment.BACKPACK_INVENTORY_ACTION_PACKET_IDENTIFIER, BackpackInventoryActionPayload::receive);
		ServerPlayNetworking.registerGlobalReceiver(F_Tech_Equipment.BACKPACK_OPEN_INVENTORY_PACKET_IDENTIFIER, BackpackOpenInventoryPayload::receive);
		ServerPlayNetworking.registerGlobalReceiver(F_Tech_Equipment.BACKPACK_DRILL_SLOT_ACTION_PACKET_IDENTIFIER, BackpackDrillSlotActionPayload::receive);
		ServerPlayNetworking.registerGlobalReceiver(F_Tech_Equipment.BACKPACK_UPGRADE_SLOT_ACTION_PACKET_IDENTIFIER, BackpackUpgradeSlotActionPayload::receive);
		ServerPlayNetworking.registerGlobalReceiver(F_Tech_Equipment.BACKPACK_ITEM_PICKUP_TOGGLE_PACKET_IDENTIFIER, BackpackItemPickupTogglePayload::receive);
		ServerPlayNetworking.registerGlobalReceiver(F_Tech_Equipment.BACKPACK_WEAPON_SLOT_ACTION_PACKET_IDENTIFIER, BackpackWeaponSlotActionPayload::receive);
		ServerPlayNetworking.registerGlobalReceiver(F_Tech_Equipment.BACKPACK_ATTACK_TOGGLE_PACKET_IDENTIFIER, BackpackAttackTogglePayload::receive);

		// Every broken block is passed on with air as the target state, which addBuildInstructions
		// treats as a removal request.
		PlayerBlockBreakEvents.AFTER.register(
			(world, player, blockPos, blockState, blockEntity) -> {
				addBuildInstructions(
						(class_3218)world,
						(class_3222)player,
						blockPos,
						class_2246.field_10124.method_9564()
				);
			}
		);
	}

	/**
	 * Queues instructions that copy one block change onto the positions from getReplicateBlocks.
	 * An air blockState means remove and anything else means place. Nothing is queued unless a
	 * backpack is equipped, it has the block operations upgrade and the player's replicate params
	 * are enabled.
	 */
	public static void addBuildInstructions(
			class_3218 world,
			class_3222 player,
			class_2338 blockPos,
			class_2680 blockState
	){
		class_1799 backpackItem = getBackpackOnPlayer(player);

		if(backpackItem == null){
			return;
		}

		if(!BackpackItem.hasUpgrade(backpackItem, BLOCK_OPERATIONS_UPGRADE_ITEM)){
			return;
		}

		// The params are read from the player, not from the backpack stack.
		BackpackBuildInstructionsReplicateParamsComponent params = BackpackItem.getReplicateParams(player);

		if(!params.enabled()){
			return;
		}

		// Without the queue upgrade, new instructions are taken only when the queue is empty; one
		// pending batch blocks the next.
		if(!BackpackItem.hasUpgrade(backpackItem, QUEUE_UPGRADE_ITEM)){
			if(!BackpackItem.getBuildInstructions(backpackItem).isEmpty()){
				return;
			}
		}

		// All listed positions go through the checks below, and a position whose change would do
		// nothing adds no instruction.
		List<class_2338> posList = BackpackItem.getReplicateBlocks(blockPos, player);
		List<BackpackBuildInstructionComponent> instructions = new ArrayList<>();
		// Read once before the loop, so every removal in this batch is either all kept or all
		// dropped.
		boolean hasDrills = BackpackItem.hasAnyDrills(backpackItem);

		for (class_2338 pos : posList) {
			// The decision uses the state at queue time; the world may change before the
			// instruction runs.
			class_2680 currentBlockState = world.method_8320(pos);

			// A removal is queued only when the position is not already air, and only with a drill
			// fitted. It carries a fixed block state from class_2246 instead of the air it was
			// given.
			if(blockState.method_26215() && !currentBlockState.method_26215()){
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
				(!blockState.method_26215())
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

		// Called even when the list is empty.
		BackpackItem.addBuildInstructions(
			backpackItem,
			instructions
		);
	}

	/**
	 * Returns null when the player has no trinket component or no backpack equipped; callers must
	 * check for null.
	 */
	public static class_1799 getBackpackOnPlayer(class_1309 player){
		Optional<TrinketComponent> x = TrinketsApi.getTrinketComponent(player);

		if(x.isEmpty()) {
			return null;
		}

		if(!x.get().isEquipped(BACKPACK_ITEM)) {
			return null;
		}

		// With more than one backpack equipped, only the first one listed is used. method_15441
		// picks the stack out of the slot and stack pair.
		return x.get().getEquipped(BACKPACK_ITEM).get(0).method_15441();
	}

	/**
	 * Compares only the three coordinates, one by one.
	 */
	public static boolean BlockPosesEqual(class_2338 first, class_2338 second){
		return
			first.method_10263() == second.method_10263() &&
			first.method_10264() == second.method_10264() &&
			first.method_10260() == second.method_10260();
	}
}
