/*
 * Checks that the mod's items, menus and arm actions are registered before a game starts. It then
 * starts a game and uses a backpack from the main hand, which must move it into the Trinkets
 * chest/back slot. Finally it sends one client message and checks that the server's change to the
 * worn backpack reaches both sides.
 */
package uk.co.pelnonia.ftech_equipment.fabric;

import static org.junit.jupiter.api.Assertions.*;

import dev.emi.trinkets.api.TrinketsApi;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.ArmActionRegistry;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/** The Fabric start (fabric.mod.json's entrypoints) registers the mod, and a used backpack is worn in the Trinkets back slot. */
@ExtendWith(InGame.class)
class FabricStartTest {
    @Test
    void startRegistersItemsMenusActionsAndMessagesAndWearsTheBackpackInTheTrinketsBackSlot() {
        // Each name is passed as the assertion message, so a failure names the missing entry.
        for (String item : List.of("backpack", "robotic_drill", "foliage_clearer", "combat_upgrade", "storage_upgrade_3", "backpack_platform")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(FTechEquipment.id(item)), item);
        }
        for (String menu : List.of("backpack_inventory_screen", "item_pickup_filter_screen", "attack_target_filter_screen", "locomotion_config_screen")) {
            assertTrue(BuiltInRegistries.MENU.containsKey(FTechEquipment.id(menu)), menu);
        }
        for (String action : List.of("mining", "placing", "pickup", "attack", "entity_throw", "locomotion")) {
            assertNotNull(ArmActionRegistry.get(FTechEquipment.id(action)), action);
        }

        // The game starts only after the registry checks, so those checks depend only on what the
        // start-up registered.
        Game game = Game.start();
        ItemStack backpack = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        BackpackItem.setUpgradeSlot(backpack, 0, new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()));
        game.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, backpack);
        // A used backpack should leave the hand empty and end up worn.
        backpack.use(game.serverLevel, game.serverPlayer, InteractionHand.MAIN_HAND);

        assertTrue(game.serverPlayer.getMainHandItem().isEmpty());
        // The Trinkets inventory is reached by group "chest", then slot "back", then index 0.
        ItemStack worn = TrinketsApi.getTrinketComponent(game.serverPlayer).orElseThrow().getInventory().get("chest").get("back").getItem(0);
        // The helper must return this exact stack instance, not a copy.
        assertSame(worn, FTechEquipment.getBackpackOnPlayer(game.serverPlayer));

        // A message sent by the client reaches its handler on the server.
        game.tick();
        // Turning attack off is a change that can be read back from the worn backpack.
        FTechEquipmentNetworking.sendAttackToggle(false);
        game.tick();
        assertFalse(BackpackItem.isAttackEnabled(FTechEquipment.getBackpackOnPlayer(game.serverPlayer)));
        // The client copy also reads false, so the server-side change was synced back to the
        // client.
        assertFalse(BackpackItem.isAttackEnabled(FTechEquipment.getBackpackOnPlayer(game.clientPlayer)));
    }
}
