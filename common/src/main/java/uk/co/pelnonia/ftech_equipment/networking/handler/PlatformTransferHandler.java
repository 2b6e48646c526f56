/*
 * Sizes a request from a backpack slot and an amount mode. It then repeats four steps: retrieve
 * from the backpack, insert into the platform output, return any refused part, and spawn a flight
 * visual. This continues until the target is met or a step moves nothing. The request needs the
 * player's open menu to be a BackpackInventoryMenu and needs an active platform.
 */
package uk.co.pelnonia.ftech_equipment.networking.handler;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;
import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformBlockEntity;

/// Platform UI transfer handler.
///
/// Retrieves items by resource from the equipped Backpack (calling
/// [BackpackItem#retrieveItemStack]) and forwards them to the player's active
/// platform's output slots.
public class PlatformTransferHandler
{
    /// 0 = one item, 1 = one stack, 2 = everything (clipped to backpack resource total).
    public static final byte MODE_SINGLE = 0;
    public static final byte MODE_STACK  = 1;
    public static final byte MODE_ALL    = 2;

    public static void handle(ServerPlayer player, int backpackSlot, byte amountMode)
    {
        if (!(player.f_36096_ instanceof BackpackInventoryMenu)) return;

        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
        if (backpack == null || backpack.m_41619_()) return;

        BackpackPlatformBlockEntity platform = BackpackPlatformBlockEntity.findActiveFor(player);
        if (platform == null) return;

        // Resolve the resource the player picked from the Backpack panel.
        List<BackpackItemComponent> entries = BackpackItem.getReadonlyInventory(backpack, false);
        if (backpackSlot < 0 || backpackSlot >= entries.size()) return;
        ItemStack template = entries.get(backpackSlot).item().m_41777_();
        if (template.m_41619_()) return;

        // Sums counts over every entry that stacks with the template, because one resource can
        // span several entries; for example, matching entries of 40 and 30 give 70.
        int available = 0;
        for (BackpackItemComponent entry : entries)
        {
            if (BackpackItem.canStacksTogether(entry.item(), template))
                available += entry.count();
        }
        if (available <= 0) return;

        // An unknown mode gives 0 and returns at the check below, and the min caps every mode at
        // the available total.
        int targetCount = switch (amountMode)
        {
            case MODE_SINGLE -> 1;
            case MODE_STACK  -> template.m_41741_();
            case MODE_ALL    -> available;
            default          -> 0;
        };
        targetCount = Math.min(targetCount, available);
        if (targetCount <= 0) return;

        int totalMoved = 0;
        while (totalMoved < targetCount)
        {
            // Each pass asks for at most the template's m_41741_() amount; with 64 and a target of
            // 150 the requests are 64, 64, 22.
            int perScoop = Math.min(template.m_41741_(), targetCount - totalMoved);
            ItemStack request = template.m_41777_();
            request.m_41764_(perScoop);

            ItemStack retrieved = BackpackItem.retrieveItemStack(request, backpack);
            if (retrieved == null || retrieved.m_41619_()) break;

            int inserted = platform.tryInsertToOutput(retrieved);
            int leftover = retrieved.m_41613_() - inserted ;
            // Whatever the platform did not accept goes back into the backpack, so a partial
            // insert does not drop items.
            if (leftover > 0)
            {
                ItemStack putBack = retrieved.m_41777_();
                putBack.m_41764_(leftover);
                BackpackItem.storeItemStack(putBack, backpack);
            }
            // Stopping when nothing fits keeps the loop from retrieving and restoring the same
            // items forever once the output is full.
            if (inserted <= 0) break;

            ItemStack visual = retrieved.m_41777_();
            visual.m_41764_(inserted);
            platform.spawnOutgoingFlight(visual);

            totalMoved += inserted;
        }
    }
}
