/*
 * Stands a player with a backpack on a placed platform and checks that items put into the platform
 * reach the backpack. It also checks that the player's claim is cleared on disconnect and again on
 * server stop.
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

/** Forge start: a player standing on the platform with a Curios backpack is connected; logging out and server stop clear claims. */
@ExtendWith(InGame.class)
class ConnectAndTransferTest {
    /**
     * Not final: the test swaps in a fresh game and restores Game.get() at the end, so the cleanup
     * runs against it.
     */
    Game g = Game.get();

    @AfterEach
    void clear() { Platforms.clear(g); }

    @Test
    void connectionMovesInputsAndLogoutAndServerStopClearClaims() {
        BackpackPlatformBlockEntity platform = Platforms.standOnPlatform(g);
        platform.setItem(0, new ItemStack(Items.COBBLESTONE, 9));
        g.tick(20);
        UUID me = g.serverPlayer.getUUID();
        assertSame(platform, BackpackPlatformBlockEntity.findActiveFor(g.serverPlayer));
        // All nine cobblestone from platform slot 0 must be in the backpack after 20 ticks.
        assertEquals(9, BackpackItem.getCurrentItemCount(FTechEquipment.getBackpackOnPlayer(g.serverPlayer)));
        g.disconnect();
        assertNull(PlatformClaims.getOwner(me));

        g = Game.start();
        Platforms.standOnPlatform(g);
        g.tick(20);
        // The restarted game's player has the same UUID, so the claim is looked up with the saved
        // id.
        assertNotNull(PlatformClaims.getOwner(me));
        g.stop();
        assertNull(PlatformClaims.getOwner(me));
        assertNull(BackpackPlatformBlockEntity.findActiveFor(g.serverPlayer));
        g = Game.get();
    }
}
