/*
 * Checks that the client's options hold exactly eight key mappings in the mod's key category.
 */
package uk.co.pelnonia.ftech_equipment.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.InGame;

@ExtendWith(InGame.class)
class KeybindingsTest {
    @Test
    void allEightAreRegisteredInTheModsCategory() {
        assertEquals(8, Arrays.stream(Minecraft.getInstance().options.keyMappings).filter(k -> k.getCategory().equals("category.f_tech_equipment")).count());
    }
}
