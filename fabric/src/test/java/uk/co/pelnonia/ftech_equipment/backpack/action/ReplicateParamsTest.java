/*
 * Each test starts a fresh game and wears a backpack with the block operations upgrade. It queues
 * a far instruction, sends the replicate params message through the networking helper, and ticks
 * once so the server handles the message. The checks then read the stored params and the queue
 * from the backpack.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/** The replicate params message from the client: extents clamped to 0..max range, stored on the worn backpack, queue cleared. */
@ExtendWith(InGame.class)
class ReplicateParamsTest {
    Game g;

    @BeforeEach
    void start() { g = Game.start(); }

    @Test
    void theMessageClampsAndStoresTheExtentsAndClearsTheQueue() {
        ItemStack bp = Arms.wear(g, BLOCK_OPERATIONS_UPGRADE_ITEM.get());
        // A far instruction is queued only so that its removal can be seen.
        Arms.queue(bp, Blocks.STRUCTURE_VOID.defaultBlockState(), new BlockPos(0, 5, 30));
        // Without range upgrades, the extents 5 and -2 are clamped to 1 and 0, giving (true, 1, 0,
        // 1, 0).
        FTechEquipmentNetworking.sendBuildInstructionsReplicateParams(true, 5, -2, 1, 0);
        g.tick();
        assertEquals(new BackpackBuildInstructionsReplicateParamsComponent(true, 1, 0, 1, 0), BackpackItem.getReplicateParams(bp));
        assertTrue(BackpackItem.getBuildInstructions(bp).isEmpty());

        Arms.queue(bp, Blocks.STRUCTURE_VOID.defaultBlockState(), new BlockPos(0, 5, 30));
        // Replication is switched off here, and the pending queue must still be emptied.
        FTechEquipmentNetworking.sendBuildInstructionsReplicateParams(false, 1, 1, 1, 1);
        g.tick();
        assertFalse(BackpackItem.getReplicateParams(bp).enabled());
        assertTrue(BackpackItem.getBuildInstructions(bp).isEmpty(), "cleared when turning replication off too");
    }
}
