/*
 * Server-side and common setup for the Fabric build. onInitialize first runs the shared
 * FTechEquipment.init, then fills ArmActionRegistry with six action types, lets the backpack item
 * into Trinkets slots and hooks server events. The end-of-tick hook walks every loaded level and
 * each of its players, and ticks BackpackItem for anyone wearing a non-empty backpack. When a
 * server player breaks a block, a build instruction is recorded at that position. Disconnects and
 * server shutdown release the static platform-claim state so that it does not outlive the player
 * or the server.
 */
package uk.co.pelnonia.ftech_equipment.fabric;

import dev.emi.trinkets.api.TrinketsApi;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmActionRegistry;
import uk.co.pelnonia.ftech_equipment.backpack.action.AttackAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.EntityThrowAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.LocomotionAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.MiningAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.PickupAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.PlacingAction;
import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformBlockEntity;
import uk.co.pelnonia.ftech_equipment.platform_block.PlatformClaims;

public final class FTechEquipmentFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // Runs before all the registrations below; the Trinkets predicate only reaches
        // BACKPACK_ITEM through get() later, when the lambda fires.
        FTechEquipment.init();
        registerArmActions();
        registerTrinketsValidation();
        registerServerTick();
        registerBlockBreakEvent();

        // Release platform claims when players disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The disconnecting player's UUID is passed so that the claims held by that player are
            // released.
            PlatformClaims.releasePlayer(handler.field_14140.method_5667());
        });

        // Clear platform state on server shutdown
        ServerLifecycleEvents.SERVER_STOPPING.register((server) -> {
            // Clearing both stores on stop keeps entries from one server run out of the next one
            // started in the same game session.
            PlatformClaims.clearAll();
            BackpackPlatformBlockEntity.clearRegistry();
        });
    }

    private void registerArmActions() {
        ArmActionRegistry.register(new MiningAction());
        ArmActionRegistry.register(new PlacingAction());
        ArmActionRegistry.register(new AttackAction());
        ArmActionRegistry.register(new EntityThrowAction());
        ArmActionRegistry.register(new LocomotionAction());
        ArmActionRegistry.register(new PickupAction());
    }

    private void registerTrinketsValidation() {
        TrinketsApi.registerTrinketPredicate(new class_2960("f_tech_equipment", "trinket_validator_identifier"), (stack, slot, entity) -> {
            // TRUE makes the backpack accepted wherever this predicate applies; DEFAULT for every
            // other stack leaves the decision to the slot's other predicates and rules.
            if (stack.method_31574(FTechEquipment.BACKPACK_ITEM.get())) {
                return TriState.TRUE;
            }
            return TriState.DEFAULT;
        });
    }

    private void registerServerTick() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Players are found per level, so each online player is visited once, through the
            // level they are in.
            for (class_3218 level : server.method_3738()) {
                for (class_3222 player : level.method_18456()) {
                    class_1799 backpack = FTechEquipment.getBackpackOnPlayer(player);
                    // A null or empty stack means no backpack is worn, so nothing is ticked for
                    // that player.
                    if (backpack != null && !backpack.method_7960()) {
                        BackpackItem.tick(backpack, level, player);
                    }
                }
            }
        });
    }

    private void registerBlockBreakEvent() {
        PlayerBlockBreakEvents.AFTER.register((world, player, blockPos, blockState, blockEntity) -> {
            // Only server-side players are recorded and other player types are ignored. The stored
            // state is the fixed default state of class_2246.field_10369, not the blockState that
            // was broken.
            if (player instanceof class_3222 serverPlayer) {
                FTechEquipment.addBuildInstructions(serverPlayer, blockPos, class_2246.field_10369.method_9564());
            }
        });
    }
}
