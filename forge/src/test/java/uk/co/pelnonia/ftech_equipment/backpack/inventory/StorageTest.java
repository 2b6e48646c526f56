package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

@ExtendWith(InGame.class)
class StorageTest {
    @AfterEach
    void clean() { takeOff(); }

    @Test
    void takeAStackStoreItBackAndToggleAutoEject() {
        BackpackItem.storeItemStack(new ItemStack(Items.DIRT, 70), wear());
        open();
        assertNotNull(drawn("70 / 1000"));
        click(300, T + 30, 0);
        assertEquals(64, g().serverPlayer.containerMenu.getCarried().getCount());
        assertEquals(6, BackpackItem.getCurrentItemCount(worn()));
        click(300, T + 130, 0);
        assertEquals(70, BackpackItem.getCurrentItemCount(worn()));
        click(L + 330, T + 168, 0);
        assertTrue(BackpackItem.isAutoEjectEnabled(worn()));
    }
}
