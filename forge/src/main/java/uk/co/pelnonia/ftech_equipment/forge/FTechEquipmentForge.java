/*
 * Forge entry class whose constructor wires the mod up at load, in a fixed order. It hands the mod
 * event bus to Architectury before FTechEquipment.init and registers six arm actions. It then
 * hooks server events: a post-tick that ticks each player's backpack, a block break that records
 * build instructions, a quit that releases the player's platform claims, and a shutdown that
 * empties the claims and the platform entity registry. Client setup is added only on the client
 * distribution.
 */
package uk.co.pelnonia.ftech_equipment.forge;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.BlockEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.platform.forge.EventBuses;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmActionRegistry;
import uk.co.pelnonia.ftech_equipment.backpack.action.AttackAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.EntityThrowAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.LocomotionAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.MiningAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.PickupAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.PlacingAction;
import uk.co.pelnonia.ftech_equipment.forge.client.FTechEquipmentForgeClient;
import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformBlockEntity;
import uk.co.pelnonia.ftech_equipment.platform_block.PlatformClaims;

/**
 * Forge start: the same common init, arm actions and server hooks as FTechEquipmentFabric, through
 * Architectury's events. Forge's break event comes before the break, Fabric's after it.
 */
@Mod("f_tech_equipment")
public final class FTechEquipmentForge {
    public FTechEquipmentForge() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Architectury needs this bus before FTechEquipment.init registers anything through it.
        EventBuses.registerModEventBus(FTechEquipment.MOD_ID, modBus);
        FTechEquipment.init();

        ArmActionRegistry.register(new MiningAction());
        ArmActionRegistry.register(new PlacingAction());
        ArmActionRegistry.register(new AttackAction());
        ArmActionRegistry.register(new EntityThrowAction());
        ArmActionRegistry.register(new LocomotionAction());
        ArmActionRegistry.register(new PickupAction());

        // After every server tick, each ServerLevel from m_129785_ and each ServerPlayer from
        // m_6907_ is visited.
        TickEvent.SERVER_POST.register(server -> {
            for (ServerLevel level : server.m_129785_()) {
                for (ServerPlayer player : level.m_6907_()) {
                    ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
                    // BackpackItem.tick is called only with a non-null stack that fails the
                    // m_41619_ check.
                    if (backpack != null && !backpack.m_41619_()) {
                        BackpackItem.tick(backpack, level, player);
                    }
                }
            }
        });
        BlockEvent.BREAK.register((level, pos, state, player, xp) -> {
            FTechEquipment.addBuildInstructions(player, pos, Blocks.f_50454_.m_49966_());
            // pass lets the break go ahead, so this hook only observes it.
            return EventResult.pass();
        });
        // Claims are released by the player's m_20148_ value when they leave.
        PlayerEvent.PLAYER_QUIT.register(player -> PlatformClaims.releasePlayer(player.m_20148_()));
        LifecycleEvent.SERVER_STOPPING.register(server -> {
            // Both are cleared on stop, so entries from one server do not carry into the next one
            // started in the same process.
            PlatformClaims.clearAll();
            BackpackPlatformBlockEntity.clearRegistry();
        });

        // The client class is touched only inside this check, so a dedicated server never loads
        // it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            FTechEquipmentForgeClient.init(modBus);
        }
    }
}
