/*
 * Places a platform, wears a backpack and stands on the platform, then ticks until a connection
 * forms. Input slots are emptied into the backpack, and with auto-eject on, the backpack's items
 * go to output slots with matching flights shown on the client. PlatformClaims holds which
 * platform has claimed each player. The tests check that a claim held elsewhere blocks connection,
 * that stepping off or taking the backpack off releases the claim, and that disconnect and server
 * stop clear it. The second test replaces the game handle and restores it at the end.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;

/** A player wearing a backpack who stands on the platform is connected to it; inputs go into the backpack, auto-eject fills the outputs. */
@ExtendWith(InGame.class)
class ConnectAndTransferTest {
    /**
     * Not final, because the claims test starts a new game and later puts the shared one back.
     */
    Game g = Game.get();

    /** Places a platform, wears an empty backpack and stands on the platform's centre; returns the platform. */
    static BackpackPlatformBlockEntity standOnPlatform(Game g) {
        PlaceAndBreakTest.place(g);
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, new ItemStack(FTechEquipment.BACKPACK_ITEM.get()));
        // Moving the client player to the platform's centre is what makes the connection start.
        g.clientPlayer.moveTo(12, 1, -12, 0, 0);
        // The platform is looked up at the anchor that PlaceAndBreakTest places it at.
        return (BackpackPlatformBlockEntity) g.serverLevel.getBlockEntity(PlaceAndBreakTest.ANCHOR);
    }

    static void takeOffBackpack(Game g) {
        ItemStack worn = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
        if (worn != null) worn.setCount(0);
    }

    @AfterEach
    void clear() {
        new PlaceAndBreakTest().clear();
        takeOffBackpack(g);
        // A claim left over from a test would stop the next one from connecting.
        PlatformClaims.releasePlayer(g.serverPlayer.getUUID());
        g.clientPlayer.moveTo(0.5, 0, 0.5, 0, 0);
        g.tick();
    }

    @Test
    void standingOnThePlatformConnectsAndMovesItemsBothWays() {
        BackpackPlatformBlockEntity platform = standOnPlatform(g);
        // Input slots 0, 1 and 4 hold 64 + 6 + 3 = 73 items.
        platform.setItem(0, new ItemStack(Items.COBBLESTONE, 64));
        platform.setItem(1, new ItemStack(Items.COBBLESTONE, 6));
        platform.setItem(4, new ItemStack(Items.DIAMOND, 3));
        // Twenty ticks allow the connection to finish and all inputs to move.
        g.tick(20);

        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
        assertSame(platform, BackpackPlatformBlockEntity.findActiveFor(g.serverPlayer));
        // The client's copy of the platform reports full connection progress.
        assertEquals(1.0f, ((BackpackPlatformBlockEntity) g.clientLevel.getBlockEntity(PlaceAndBreakTest.ANCHOR)).getConnectionProgress());
        assertTrue(platform.getItem(0).isEmpty() && platform.getItem(1).isEmpty() && platform.getItem(4).isEmpty());
        // All 73 input items are now counted in the backpack.
        assertEquals(73, BackpackItem.getCurrentItemCount(backpack));

        BackpackItem.setAutoEjectEnabled(backpack, true);
        g.tick();
        // After one tick only the first output slot, 9, has its stack of 64; slot 10 is still
        // empty.
        assertTrue(ItemStack.matches(new ItemStack(Items.COBBLESTONE, 64), platform.getItem(9)));
        assertTrue(platform.getItem(10).isEmpty());
        // A flight with a negative side sign carries the item that just reached slot 9.
        assertTrue(((BackpackPlatformBlockEntity) g.clientLevel.getBlockEntity(PlaceAndBreakTest.ANCHOR)).getActiveFlights().stream()
            .anyMatch(f -> f.sideSign() < 0 && ItemStack.matches(f.item(), platform.getItem(9))));
        g.tick(2);
        // Two more ticks move the remaining 6 cobblestone and 3 diamonds into slots 10 and 11.
        assertTrue(ItemStack.matches(new ItemStack(Items.COBBLESTONE, 6), platform.getItem(10)));
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 3), platform.getItem(11)));
        assertEquals(0, BackpackItem.getCurrentItemCount(backpack));

        // Stepping off the platform starts the disconnect.
        g.clientPlayer.moveTo(12.5, 0, -8.5, 0, 0);
        g.tick(6);
        assertNull(PlatformClaims.getOwner(g.serverPlayer.getUUID()));
        assertNull(BackpackPlatformBlockEntity.findActiveFor(g.serverPlayer));
        // Connection progress runs back down to 0 some ticks after the claim is released.
        g.tick(10);
        assertEquals(0.0f, platform.getConnectionProgress());
    }

    @Test
    void aPlayerHeldElsewhereOrWithoutBackpackIsNotClaimedAndLogoutAndServerStopClearClaims() {
        BackpackPlatformBlockEntity platform = standOnPlatform(g);
        UUID me = g.serverPlayer.getUUID(), elsewhere = UUID.randomUUID();
        // A claim owned by a random other UUID stands for the player being held by a different
        // platform.
        PlatformClaims.tryClaim(me, elsewhere);
        g.tick(20);
        assertEquals(elsewhere, PlatformClaims.getOwner(me));
        // While the other claim stands, this platform does not connect.
        assertNull(platform.getConnectedPlayerUUID());

        PlatformClaims.releasePlayer(me);
        g.tick(20);
        assertSame(platform, BackpackPlatformBlockEntity.findActiveFor(g.serverPlayer));
        takeOffBackpack(g);
        g.tick(6);
        // Once the backpack is off, the claim is released within six ticks.
        assertNull(PlatformClaims.getOwner(me));

        EquipmentSlotHelper.equipBackpack(g.serverPlayer, new ItemStack(FTechEquipment.BACKPACK_ITEM.get()));
        g.tick(20);
        assertNotNull(PlatformClaims.getOwner(me));
        // Disconnecting clears the player's claim with no extra ticks.
        g.disconnect();
        assertNull(PlatformClaims.getOwner(me));

        // A new game is started so a server stop can be tested from a connected state.
        g = Game.start();
        standOnPlatform(g);
        g.tick(20);
        assertNotNull(BackpackPlatformBlockEntity.findActiveFor(g.serverPlayer));
        g.stop();
        // The claim is gone once the server stops.
        assertNull(PlatformClaims.getOwner(me));
        assertNull(BackpackPlatformBlockEntity.findActiveFor(g.serverPlayer));
        // The shared handle is put back for the clear() that runs after this test.
        g = Game.get();
    }
}
