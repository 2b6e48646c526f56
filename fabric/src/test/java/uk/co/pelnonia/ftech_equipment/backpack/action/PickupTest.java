/*
 * Each test starts a fresh game, wears a backpack through Arms.wear, and drops item entities at
 * floor level near the player with drop. Ticking lets the top-left arm reach out, fetch an item
 * and come back. The checks read the arm's progress or idle state, whether each item entity is
 * still alive, and the counts in backpack storage.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;

import java.util.List;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent;

/** With the item pickup upgrade the arms carry nearby item entities into storage. */
@ExtendWith(InGame.class)
class PickupTest {
    Game g;

    @BeforeEach
    void start() { g = Game.start(); }

    /**
     * Spawns the stack as a loose item entity at floor level, y 0, at the given x and z.
     */
    ItemEntity drop(double x, double z, ItemStack stack) {
        ItemEntity item = new ItemEntity(g.serverLevel, x, 0, z, stack);
        g.serverLevel.addFreshEntity(item);
        return item;
    }

    @Test
    void nearbyItemsAreCarriedIntoStorage() {
        ItemStack bp = Arms.wear(g, ITEM_PICKUP_UPGRADE_ITEM.get());
        ItemEntity item = drop(3.5, 2.5, new ItemStack(Items.DIAMOND, 5));
        g.tick(5);
        // After five ticks the arm is already more than 0.3 of the way out toward the diamond.
        assertTrue(Arms.arm(bp, BackpackArm.TOP_LEFT).progress() > 0.3f);
        // Waits up to 60 ticks for the arm to return; by then the diamond entity is gone and all 5
        // diamonds are stored.
        assertTrue(Arms.tickUntil(g, 60, () -> Arms.arm(bp, BackpackArm.TOP_LEFT).isIdle()));
        assertFalse(item.isAlive());
        assertEquals(5, Arms.stored(bp, Items.DIAMOND));
    }

    @Test
    void anArmWhoseItemIsGoneLeavesAFilteredItemBesideIt() {
        ItemStack bp = Arms.wear(g, ITEM_PICKUP_UPGRADE_ITEM.get());
        BackpackItem.setItemPickupFilter(bp, new BackpackItemPickupFilterComponent(BackpackItemPickupFilterComponent.FilterMode.BLACKLIST, List.of(Items.DIRT)));
        ItemEntity diamond = drop(3.5, 2.5, new ItemStack(Items.DIAMOND)), dirt = drop(3.5, 3.5, new ItemStack(Items.DIRT));
        // Waits until the arm is on its way out, then removes its target so that the arm has
        // nothing to carry.
        assertTrue(Arms.tickUntil(g, 20, () -> Arms.arm(bp, BackpackArm.TOP_LEFT).progress() > 0.1f));
        diamond.discard();
        // The returning arm must not switch to the blacklisted dirt lying next to where the
        // diamond was.
        assertTrue(Arms.tickUntil(g, 60, () -> Arms.arm(bp, BackpackArm.TOP_LEFT).isIdle()));
        assertTrue(dirt.isAlive());
        assertEquals(0, Arms.stored(bp, Items.DIRT));
    }

    @Test
    void itemsStayWithoutTheUpgrade_whenOff_filteredOut_notFittingOrNotYetPickable() {
        ItemStack bp = Arms.wear(g);
        ItemEntity diamond = drop(3.5, 2.5, new ItemStack(Items.DIAMOND)), dirt = drop(-3.5, 2.5, new ItemStack(Items.DIRT));
        ItemEntity big = drop(2.5, -3.5, new ItemStack(Items.COBBLESTONE, 64)), late = drop(-2.5, -3.5, new ItemStack(Items.SAND));
        // A delay of 300 is longer than the 30 + 30 + 40 = 100 ticks this test runs, so the sand
        // never becomes pickable.
        late.setPickUpDelay(300);
        g.tick(30);
        assertTrue(diamond.isAlive(), "no upgrade");
        BackpackItem.setUpgradeSlot(bp, 0, new ItemStack(ITEM_PICKUP_UPGRADE_ITEM.get()));
        // The upgrade is now in place but pickup is switched off.
        BackpackItem.setItemPickupEnabled(bp, false);
        g.tick(30);
        assertTrue(diamond.isAlive(), "pickup off");

        BackpackItem.setItemPickupEnabled(bp, true);
        BackpackItem.setItemPickupFilter(bp, new BackpackItemPickupFilterComponent(BackpackItemPickupFilterComponent.FilterMode.BLACKLIST, List.of(Items.DIRT)));
        // Storage is filled to 10 below capacity. After the diamond takes 1, only 9 places are
        // left, so the 64 cobblestone cannot fit.
        BackpackItem.storeItemStack(new ItemStack(Items.STONE, BackpackItem.BASE_CAPACITY - 10), bp);
        g.tick(40);
        assertFalse(diamond.isAlive());
        assertEquals(1, Arms.stored(bp, Items.DIAMOND));
        assertTrue(dirt.isAlive(), "filtered out");
        assertTrue(big.isAlive(), "64 do not fit in 9");
        assertTrue(late.isAlive(), "pickup delay");
    }
}
