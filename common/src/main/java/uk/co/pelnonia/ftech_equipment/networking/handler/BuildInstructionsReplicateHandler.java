/*
 * Stores new build-instruction replicate settings on the player's backpack. The four extents are
 * bounded by the backpack's max range, the existing build instructions are cleared, and the new
 * parameters are then written.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;

public class BuildInstructionsReplicateHandler {
    public static void handle(
        ServerPlayer player,
        boolean enabled,
        int extendLeft,
        int extendRight,
        int extendUp,
        int extendDown
    ) {
        ItemStack itemStack = FTechEquipment.getBackpackOnPlayer(player);
        if (itemStack == null) {
            return;
        }

        // The extents come from the client. Each one goes through Mth.m_14045_ with 0 and maxRange
        // as bounds, so a request cannot reach further than the backpack's own range.
        int maxRange = BackpackItem.getMaxRange(itemStack);
        extendLeft = Mth.m_14045_(extendLeft, 0, maxRange);
        extendRight = Mth.m_14045_(extendRight, 0, maxRange);
        extendUp = Mth.m_14045_(extendUp, 0, maxRange);
        extendDown = Mth.m_14045_(extendDown, 0, maxRange);

        // Clearing runs before the new params are stored, and it runs even when enabled is false.
        // This means instructions built under the old extents are never kept next to the new
        // settings.
        BackpackItem.clearBuildInstructions(itemStack);
        BackpackItem.setReplicateParams(itemStack, new BackpackBuildInstructionsReplicateParamsComponent(
            enabled,
            extendLeft,
            extendRight,
            extendUp,
            extendDown
        ));
    }
}
