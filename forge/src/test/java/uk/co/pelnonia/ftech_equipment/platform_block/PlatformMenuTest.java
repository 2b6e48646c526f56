/*
 * Places a platform, puts seven diamonds in its slot 3 and right-clicks it. It then checks that
 * the server opens the platform menu and the client shows its screen over the same slots.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;

/** Forge client setup gives the platform menu its screen: right-clicking the platform shows BackpackPlatformScreen. */
@ExtendWith(InGame.class)
class PlatformMenuTest {
    final Game g = Game.get();

    @AfterEach
    void clear() { Platforms.clear(g); }

    @Test
    void usingThePlatformShowsItsScreenOverItsSlots() {
        Platforms.place(g);
        ((BackpackPlatformBlockEntity) g.serverLevel.getBlockEntity(Platforms.ANCHOR)).setItem(3, new ItemStack(Items.DIAMOND, 7));
        Platforms.rightClick(g);

        assertInstanceOf(BackpackPlatformMenu.class, g.serverPlayer.containerMenu);
        BackpackPlatformScreen screen = assertInstanceOf(BackpackPlatformScreen.class, g.minecraft.screen);
        // The menu must hold 54 slots, and index 3 must show the diamonds put into the block
        // entity.
        assertEquals(54, screen.getMenu().slots.size());
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 7), screen.getMenu().slots.get(3).getItem()));
    }
}
