/*
 * Checks vanilla behaviours that locomotion changes while arms grab: mining speed off the ground
 * and under water, the walk animation, a driven boat's airborne speed, and the creative
 * inventory's scroll when a tab is reselected. Each test measures with arms grabbing, then sends
 * the locomotion toggle off and measures the vanilla value again, so both sides are compared in
 * one game.
 */
package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

@ExtendWith(InGame.class)
class LocomotionMixinsTest {
    Game g;

    @BeforeEach
    void start() { g = Game.get(); }

    @Test
    void grabbingLiftsTheAirborneAndUnderwaterMiningPenalties() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        // Waits for a grab that has also lifted the player off the ground, the condition for the
        // airborne mining penalty.
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length > 0 && !g.serverPlayer.onGround()));
        assertEquals(1.0f, g.serverPlayer.getDestroySpeed(Blocks.STONE.defaultBlockState()));
        // Fills a 3-by-3-by-3 block of water around eye level so the head is under water.
        Loco.fill(g, Blocks.WATER, -1, (int) g.serverPlayer.getEyeY() - 1, -1, 1, (int) g.serverPlayer.getEyeY() + 1, 1);
        g.tick();
        assertTrue(g.serverPlayer.isUnderWater());
        assertEquals(1.0f, g.serverPlayer.getDestroySpeed(Blocks.STONE.defaultBlockState()), 1e-6);
        FTechEquipmentNetworking.sendLocomotionToggle(false);
        g.tick();
        // With locomotion off, both vanilla penalties apply, each dividing by 5: 1.0 / 5 / 5 =
        // 0.04.
        assertEquals(0.04f, g.serverPlayer.getDestroySpeed(Blocks.STONE.defaultBlockState()), 1e-6);
    }

    @Test
    void grabbingSlowsTheWalkAnimation() {
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length > 0));
        Loco.key(g, GLFW.GLFW_KEY_W, true);
        g.tick(15);
        float grabbing = g.clientPlayer.walkAnimation.speed();
        FTechEquipmentNetworking.sendLocomotionToggle(false);
        // W stays held across the toggle. The player is set on the ground at z = -10.5, so the
        // second 15 ticks measure an ordinary walk.
        Loco.place(g, 0.5, 0, -10.5);
        g.tick(15);
        Loco.key(g, GLFW.GLFW_KEY_W, false);
        float walking = g.clientPlayer.walkAnimation.speed();
        assertTrue(walking > 0.5f);
        assertTrue(grabbing < 0.1f);
    }

    @Test
    void theSteeredBoatKeepsMoreSpeedInTheAirWithLocomotionOn() {
        Loco.wear(g, Loco.upgrade());
        // The boat is spawned at y = 60, so the single tick measured below is spent in the air.
        Boat boat = new Boat(g.serverLevel, 200.5, 60, 200.5);
        g.serverLevel.addFreshEntity(boat);
        g.tick();
        g.serverPlayer.startRiding(boat, true);
        g.tick(2);
        Boat client = (Boat) g.clientPlayer.getVehicle();
        // Velocity is set on the client boat, which the riding client steers. After one tick the x
        // speed kept is 0.95 with locomotion and 0.9 without, the vanilla in-air factor.
        client.setDeltaMovement(new Vec3(1, 0, 0));
        g.tick();
        assertEquals(0.95, client.getDeltaMovement().x, 1e-6);
        FTechEquipmentNetworking.sendLocomotionToggle(false);
        g.tick(2);
        client.setDeltaMovement(new Vec3(1, 0, 0));
        g.tick();
        assertEquals(0.9, client.getDeltaMovement().x, 1e-6);
    }

    @Test
    void reselectingTheCreativeTabKeepsItsScrollWhileGrabbing() {
        ResourceLocation id = new ResourceLocation("locomotion_test", "many");
        // The tab is registered only once because the registry outlasts a single test. Its 90
        // ingots carry an "n" tag holding their index, so the first slot shows how far the grid is
        // scrolled.
        if (!BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(id))
            Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id, CreativeModeTab.builder(CreativeModeTab.Row.TOP, 1)
                .title(Component.literal("Many")).icon(() -> new ItemStack(Items.DIAMOND)).displayItems((p, out) -> {
                    for (int i = 0; i < 90; i++) {
                        ItemStack s = new ItemStack(Items.IRON_INGOT);
                        s.getOrCreateTag().putInt("n", i);
                        out.accept(s);
                    }
                }).build());
        ItemStack bp = Loco.wear(g, Loco.upgrade());
        assertTrue(Loco.tickUntil(g, 60, () -> Loco.grabbingArms(bp).length > 0));
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(g.clientPlayer, FeatureFlags.VANILLA_SET, false);
        g.minecraft.setScreen(screen);
        // Clicks the tab's diamond icon, matched by item id, then scrolls down two steps.
        Loco.clickText(g, "minecraft:diamond");
        g.minecraft.mouseHandler.onScroll(1L, 0, -2);
        int first = screen.getMenu().slots.get(0).getItem().getTag().getInt("n");
        assertTrue(first > 0);
        Loco.clickText(g, "minecraft:diamond");
        assertEquals(first, screen.getMenu().slots.get(0).getItem().getTag().getInt("n"));
        FTechEquipmentNetworking.sendLocomotionToggle(false);
        g.tick(2);
        Loco.clickText(g, "minecraft:diamond");
        // With locomotion off, reselecting the tab returns the grid to the top.
        assertEquals(0, screen.getMenu().slots.get(0).getItem().getTag().getInt("n"));
    }
}
