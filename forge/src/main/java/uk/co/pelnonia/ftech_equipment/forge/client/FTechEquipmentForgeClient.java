/*
 * Forge client wiring, started by FTechEquipmentForge on the client. init adds three mod-bus
 * listeners. setup defers screen registration, FTechEquipment.initClient and the client tick hook
 * through enqueueWork, while key mappings and the tooltip factory go through Forge's registration
 * events. tick runs after every client tick: with the player and level fields set it updates arm
 * sounds, and with the locomotion upgrade it drives the locomotion controller and sends velocity
 * to the server.
 */
package uk.co.pelnonia.ftech_equipment.forge.client;

import dev.architectury.event.events.client.ClientTickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackTooltip;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.ClientBackpackTooltip;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionControllerClient;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.AttackTargetFilterScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.ItemPickupFilterScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.LocomotionConfigScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.sound.BackpackArmSoundManager;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Forge client start, the counterpart of FTechEquipmentFabricClient: screens, key mappings,
 * tooltip component and the client tick (arm sounds, locomotion and its velocity sync).
 */
@OnlyIn(Dist.CLIENT)
public final class FTechEquipmentForgeClient {
    public static void init(IEventBus modBus) {
        // Each listener's event type comes from its method's parameter type.
        modBus.addListener(FTechEquipmentForgeClient::setup);
        modBus.addListener(FTechEquipmentForgeClient::registerKeyMappings);
        modBus.addListener(FTechEquipmentForgeClient::registerTooltipComponents);
    }

    private static void setup(FMLClientSetupEvent event) {
        // enqueueWork runs this on the main thread after parallel setup, where screen registration
        // and initClient can run.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(FTechEquipment.BACKPACK_INVENTORY_MENU.get(), BackpackInventoryScreen::new);
            MenuScreens.m_96206_(FTechEquipment.ITEM_PICKUP_FILTER_MENU.get(), ItemPickupFilterScreen::new);
            MenuScreens.m_96206_(FTechEquipment.ATTACK_TARGET_FILTER_MENU.get(), AttackTargetFilterScreen::new);
            MenuScreens.m_96206_(FTechEquipment.LOCOMOTION_CONFIG_MENU.get(), LocomotionConfigScreen::new);
            FTechEquipment.initClient();
            // The tick hook is registered last, so it only starts once the screens and initClient
            // are in place.
            ClientTickEvent.CLIENT_POST.register(FTechEquipmentForgeClient::tick);
        });
    }

    // FTechEquipmentKeybindings.registerKeybindings() leaves these to Forge.
    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // All eight backpack key mappings are handed to Forge here.
        event.register(FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_INVENTORY_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_ATTACK_TOGGLE_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_ENTITY_GRAB_KEYBINDING);
        event.register(FTechEquipmentKeybindings.BACKPACK_ENTITY_RELEASE_KEYBINDING);
    }

    private static void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        // Tooltips carrying BackpackTooltip data are drawn by a new ClientBackpackTooltip.
        event.register(BackpackTooltip.class, ClientBackpackTooltip::new);
    }

    private static void tick(Minecraft client) {
        // Nothing runs while either client field is null.
        if (client.f_91074_ == null || client.f_91073_ == null) {
            return;
        }
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(client.f_91074_);
        // Arm sounds update before the backpack checks, so they also see a null or missing
        // backpack.
        BackpackArmSoundManager.updateArmSounds(client.f_91074_, backpack);
        // Without a backpack or the locomotion upgrade, neither locomotion nor velocity sync runs.
        if (backpack == null || backpack.m_41619_() || !BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
            return;
        }
        LocomotionControllerClient.tickClient(backpack, client.f_91074_);
        // A boat the player steers carries the velocity the server must know.
        Vec3 velocity = client.f_91074_.m_20202_() instanceof Boat boat && boat.m_6688_() == client.f_91074_
                ? boat.m_20184_() : client.f_91074_.m_20184_();
        // The three components are sent every tick the upgrade is present.
        FTechEquipmentNetworking.sendVelocitySync(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
    }
}
