/*
 * Starts the game with the mod loaded and checks what its Forge entry point sets up. That covers
 * five registered items, eight key mappings in the mod's category, wearing a backpack by using it,
 * and four screens opened through networking calls. The backpack carries three upgrade items, and
 * each open call is paired by index with the screen class expected to appear.
 */
package uk.co.pelnonia.ftech_equipment.forge;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.AttackTargetFilterScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.ItemPickupFilterScreen;
import uk.co.pelnonia.ftech_equipment.forge.client.screen.LocomotionConfigScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/** The Forge start (the @Mod class) registers the mod, its screens and key mappings; a used backpack is worn in the Curios back slot. */
@ExtendWith(InGame.class)
class ForgeStartTest {
    @Test
    void startRegistersItemsMenusScreensAndKeyMappingsAndReadsTheBackpackFromTheCuriosBackSlot() {
        for (String item : List.of("backpack", "robotic_drill", "foliage_clearer", "locomotion_upgrade", "backpack_platform")) {
            // A missing id fails with the item name as the message.
            assertTrue(BuiltInRegistries.ITEM.containsKey(FTechEquipment.id(item)), item);
        }
        Game game = Game.start();
        // Only mappings whose category is the mod's own are counted.
        List<KeyMapping> keys = Arrays.stream(game.minecraft.options.keyMappings).filter(k -> k.getCategory().equals("category.f_tech_equipment")).toList();
        assertEquals(8, keys.size());

        ItemStack backpack = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        int slot = 0;
        for (var upgrade : List.of(FTechEquipment.ITEM_PICKUP_UPGRADE_ITEM, FTechEquipment.COMBAT_UPGRADE_ITEM, FTechEquipment.LOCOMOTION_UPGRADE_ITEM)) {
            // Upgrade slots 0, 1 and 2 get the pickup, combat and locomotion upgrades in that
            // order.
            BackpackItem.setUpgradeSlot(backpack, slot++, new ItemStack(upgrade.get()));
        }
        game.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, backpack);
        // Using the backpack from the main hand must move it into a Curios slot and leave the hand
        // empty.
        backpack.use(game.serverLevel, game.serverPlayer, InteractionHand.MAIN_HAND);
        assertTrue(game.serverPlayer.getMainHandItem().isEmpty());
        // Takes the first non-empty Curios slot, which must be the back slot.
        SlotResult worn = CuriosApi.getCuriosInventory(game.serverPlayer).map(curios -> curios.findCurios(s -> !s.isEmpty()).get(0)).orElseThrow();
        assertEquals("back", worn.slotContext().identifier());
        // assertSame requires the very stack in the slot, not an equal copy.
        assertSame(worn.stack(), FTechEquipment.getBackpackOnPlayer(game.serverPlayer));
        // One tick is enough for the client player to see the worn backpack.
        game.tick();
        assertNotNull(FTechEquipment.getBackpackOnPlayer(game.clientPlayer));

        List<Runnable> opens = List.of(FTechEquipmentNetworking::sendOpenInventory, FTechEquipmentNetworking::sendOpenFilterScreen,
            FTechEquipmentNetworking::sendOpenAttackTargetFilterScreen, FTechEquipmentNetworking::sendOpenLocomotionConfigScreen);
        List<Class<?>> screens = List.of(BackpackInventoryScreen.class, ItemPickupFilterScreen.class, AttackTargetFilterScreen.class, LocomotionConfigScreen.class);
        for (int i = 0; i < opens.size(); i++) {
            opens.get(i).run();
            // Two ticks give the open request time to show a screen. Closing it and ticking once
            // more leaves no screen before the next open.
            game.tick(2);
            assertInstanceOf(screens.get(i), game.minecraft.screen);
            game.minecraft.screen.onClose();
            game.tick();
        }
    }
}
