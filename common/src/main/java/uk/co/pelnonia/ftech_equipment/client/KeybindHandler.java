/*
 * Turns backpack keybinding presses into network requests and status text shown through m_5661_,
 * running once per client tick after register hooks handleKeybinds onto the post-tick event. Each
 * toggle key first checks that a backpack is worn and that the needed upgrade is fitted, then
 * sends the flipped state it reads from the backpack stack. Throw strength comes from static
 * charge state: ticks are counted while the release key reads as down and are sent on the first
 * tick it reads as up. handleEntityHoldDistanceScroll is a separate entry point that turns a
 * scroll event into a one-step hold-distance change for a held entity.
 */
package uk.co.pelnonia.ftech_equipment.client;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.injectables.annotations.ExpectPlatform;
import dev.architectury.injectables.annotations.ExpectPlatform$Transformed;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.EntityThrowAction;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.client.forge.KeybindHandlerImpl;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * All state is static, so there is one charge sequence per client, and only handleKeybinds reads
 * or writes the two charge fields.
 */
@OnlyIn(Dist.CLIENT)
public class KeybindHandler {
    /**
     * Cap on counted charge ticks; the shown percent is ticks over this value, so 40 ticks reads
     * as 100 and a longer hold stays there.
     */
    private static final int ENTITY_THROW_MAX_CHARGE_TICKS = 40;
    /**
     * True from the first tick the release key reads as down until the first tick it reads as up,
     * or until the f_91074_, f_91073_ or f_91080_ checks in handleKeybinds clear it.
     */
    private static boolean entityReleaseCharging = false;
    /**
     * Stays 0 on the first down tick and grows only on later ones, so a one-tick tap sends 0.
     */
    private static int entityReleaseChargeTicks = 0;

    /**
     * Returns true when the scroll is handled here: either the grab key reads as down, in which
     * case nothing is sent, or an entity is held and one step is sent. Every failed precondition
     * returns false.
     */
    public static boolean handleEntityHoldDistanceScroll(Minecraft client, double scrollDelta) {
        // Needs f_91074_ and f_91073_ set and f_91080_ unset before anything else is looked at.
        if (client.f_91074_ == null || client.f_91073_ == null || client.f_91080_ != null) {
            return false;
        }

        if (!Screen.m_96638_()) {
            return false;
        }

        // Only the direction is kept: a delta of 3.0 gives 1, -0.5 gives -1, and exactly 0 stops
        // here, so one event moves the distance by at most one step.
        int scrollSteps = (int) Math.signum(scrollDelta);
        if (scrollSteps == 0) {
            return false;
        }

        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(client.f_91074_);
        if (backpack == null || backpack.m_41619_()) {
            return false;
        }

        if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get())) {
            return false;
        }

        // Checked before the held-entity test, so while the grab key is down every qualifying
        // scroll is reported as handled even with nothing held, and no adjustment goes out.
        if (FTechEquipmentKeybindings.BACKPACK_ENTITY_GRAB_KEYBINDING.m_90857_()) {
            return true;
        }

        if (!hasHeldEntity(backpack)) {
            return false;
        }

        FTechEquipmentNetworking.sendEntityHoldDistanceAdjust(scrollSteps);
        return true;
    }

    /**
     * True if any arm's action type equals EntityThrowAction.ID and the phase read from its action
     * state equals PHASE_HOLD; the loop stops at the first such arm, and an empty result means no
     * arm qualifies.
     */
    private static boolean hasHeldEntity(ItemStack backpack) {
        for (BackpackArm arm : BackpackArm.values()) {
            BackpackArmComponent armData = BackpackItem.getArmData(arm, backpack);
            if (EntityThrowAction.ID.equals(armData.actionType())
                    && armData.actionState().m_128451_(EntityThrowAction.KEY_PHASE) == EntityThrowAction.PHASE_HOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hooks handleKeybinds onto the post-tick client event, so all key checks below run after each
     * client tick.
     */
    public static void register() {
        ClientTickEvent.CLIENT_POST.register(client -> {
            handleKeybinds(client);
        });
    }

    private static void handleKeybinds(Minecraft client) {
        // Losing f_91074_ or f_91073_ drops a charge in progress without sending a release, so a
        // throw never carries over to a later session.
        if (client.f_91074_ == null || client.f_91073_ == null) {
            entityReleaseCharging = false;
            entityReleaseChargeTicks = 0;
            return;
        }

        // Same reset while f_91080_ is set: keys are ignored and a charge under way when it
        // appeared is discarded rather than fired.
        if (client.f_91080_ != null) {
            entityReleaseCharging = false;
            entityReleaseChargeTicks = 0;
            return;
        }

        // Read once per tick and shared by every key check below; it may be null or empty, and
        // each branch tests that itself.
        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(client.f_91074_);

        // With no backpack this shows the required message and returns, which also skips every
        // later key check and the release-charge step for this tick.
        if (FTechEquipmentKeybindings.BACKPACK_INVENTORY_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                client.f_91074_.m_5661_(
                    Component.m_237115_("message.f_tech_equipment.backpack_required"), true);
                return;
            }
            FTechEquipmentNetworking.sendOpenInventory();
        }

        // Needs both a backpack and the block operations upgrade, then opens the screen locally
        // through openBuildInstructionsScreen; nothing is sent to the server here.
        if (FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING.m_90859_()) {
             if (backpack == null || backpack.m_41619_()) {
             client.f_91074_.m_5661_(
                 Component.m_237115_("message.f_tech_equipment.backpack_required"), true);
             return;
             }
             if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get())) {
             client.f_91074_.m_5661_(
                 Component.m_237113_("Block Operations Module required"), true);
             return;
             }
             openBuildInstructionsScreen(client);
        }

        // Flips the replicate enabled flag while resending the four extend values as read, so the
        // server receives the whole parameter set; with enabled false the request carries true and
        // the message reads "Block operations enabled".
        if (FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING.m_90859_()) {
            // Unlike the two open keys, a missing backpack returns silently here and in the
            // toggles below, still skipping the rest of the tick.
            if (backpack == null || backpack.m_41619_()) {
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(
                    Component.m_237113_("Block Operations Module required"), true);
                return;
            }
            boolean currentlyEnabled = BackpackItem.getReplicateParams(backpack).enabled();
            BackpackBuildInstructionsReplicateParamsComponent params =
                BackpackItem.getReplicateParams(backpack);
            FTechEquipmentNetworking.sendBuildInstructionsReplicateParams(
                !currentlyEnabled,
                params.extendLeft(), params.extendRight(), params.extendUp(), params.extendDown());
            client.f_91074_.m_5661_(
                Component.m_237113_("Block operations " + (!currentlyEnabled ? "enabled" : "disabled")), true);
        }

        // The sent value and the message both come from the stack's state as read on this tick,
        // not from any reply.
        if (FTechEquipmentKeybindings.BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(
                    Component.m_237113_("Item Pickup Module required"), true);
                return;
            }
            boolean currentlyEnabled = BackpackItem.isItemPickupEnabled(backpack);
            FTechEquipmentNetworking.sendItemPickupToggle(!currentlyEnabled);
            client.f_91074_.m_5661_(
                Component.m_237113_("Item pickup " + (!currentlyEnabled ? "enabled" : "disabled")), true);
        }

        // Same pattern as the other toggles, gated on the combat upgrade.
        if (FTechEquipmentKeybindings.BACKPACK_ATTACK_TOGGLE_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.COMBAT_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(
                    Component.m_237113_("Combat Module required"), true);
                return;
            }
            boolean currentlyEnabled = BackpackItem.isAttackEnabled(backpack);
            FTechEquipmentNetworking.sendAttackToggle(!currentlyEnabled);
            client.f_91074_.m_5661_(
                Component.m_237113_("Combat mode " + (!currentlyEnabled ? "enabled" : "disabled")), true);
        }

        if (FTechEquipmentKeybindings.BACKPACK_LOCOMOTION_TOGGLE_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(
                    Component.m_237113_("Locomotion Module required"), true);
                return;
            }
            boolean currentlyEnabled = BackpackItem.isLocomotionEnabled(backpack);
            FTechEquipmentNetworking.sendLocomotionToggle(!currentlyEnabled);
            client.f_91074_.m_5661_(
                Component.m_237113_("Locomotion " + (!currentlyEnabled ? "enabled" : "disabled")), true);
        }

        // Only sends the grab request; no local state changes, and holding this key also changes
        // how scrolls are treated in handleEntityHoldDistanceScroll.
        if (FTechEquipmentKeybindings.BACKPACK_ENTITY_GRAB_KEYBINDING.m_90859_()) {
            if (backpack == null || backpack.m_41619_()) {
                return;
            }
            if (!BackpackItem.hasUpgrade(backpack, FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get())) {
                client.f_91074_.m_5661_(
                    Component.m_237113_("Entity Manipulation Module required"), true);
                return;
            }
            FTechEquipmentNetworking.sendEntityGrabRequest();
        }

        // Uses m_90857_ on the release key every tick, unlike the m_90859_ checks above; a down
        // reading starts or advances the charge, and the first up reading after charging fires it.
        boolean releaseKeyDown = FTechEquipmentKeybindings.BACKPACK_ENTITY_RELEASE_KEYBINDING.m_90857_();
        if (releaseKeyDown) {
            if (!entityReleaseCharging) {
                entityReleaseCharging = true;
                entityReleaseChargeTicks = 0;
            } else {
                // Adds one per tick and clamps at the cap: 25 ticks past the start gives 25, 60
                // gives 40.
                entityReleaseChargeTicks = Math.min(entityReleaseChargeTicks + 1, ENTITY_THROW_MAX_CHARGE_TICKS);
            }
            // Ticks are counted even without a backpack or upgrade; only the percent display needs
            // them.
            if (backpack != null
                    && !backpack.m_41619_()
                    && BackpackItem.hasUpgrade(backpack, FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get())) {
                // Rounded share of the cap: 10 ticks gives 25, 1 tick gives round(2.5) = 3, 40
                // gives 100.
                int percent = (int) Math.round(entityReleaseChargeTicks * 100.0 / ENTITY_THROW_MAX_CHARGE_TICKS);
                client.f_91074_.m_5661_(
                    Component.m_237110_("message.f_tech_equipment.entity_throw_charge", percent), true);
            }
        } else if (entityReleaseCharging) {
            // The release goes out only if the backpack and upgrade are present on the tick the
            // key reads as up; the raw tick count is sent, not the percent.
            if (backpack != null
                    && !backpack.m_41619_()
                    && BackpackItem.hasUpgrade(backpack, FTechEquipment.ENTITY_MANIPULATION_UPGRADE_ITEM.get())) {
                FTechEquipmentNetworking.sendEntityReleaseRequest(entityReleaseChargeTicks);
            }
            // Reset happens whether or not a request was sent, so the next press starts from zero.
            entityReleaseCharging = false;
            entityReleaseChargeTicks = 0;
        }
    }

    /**
     * Opens the build instructions screen by handing off to KeybindHandlerImpl, which holds the
     * platform-specific code.
     */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static void openBuildInstructionsScreen(Minecraft client) {
        KeybindHandlerImpl.openBuildInstructionsScreen(client);
    }
}
