/*
 * Static helpers shared by this package's arm tests. They build and equip a backpack with
 * upgrades, fit drills, set replicate parameters, place blocks, queue build instructions, read an
 * arm's state, count stored items and tick until a condition holds. Each helper works on the
 * backpack stack it is given; the tests take that stack from wear(), so their reads and edits act
 * on the one the player wears.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import standin.game.Game;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;

/** Test kit for the arm jobs: a backpack with upgrades worn in the Trinkets back slot, blocks, storage counts, ticking. */
final class Arms {
    private Arms() {}

    static ItemStack wear(Game g, Item... upgrades) {
        ItemStack bp = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        // Upgrades fill slots from 0 in the order given; with no upgrades, every slot stays as the
        // new stack has it.
        for (int i = 0; i < upgrades.length; i++) BackpackItem.setUpgradeSlot(bp, i, new ItemStack(upgrades[i]));
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, bp);
        // Returns the backpack as found on the player, which is the stack the server ticks act on.
        return FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
    }

    static ItemStack drill(ItemStack bp, BackpackArm arm) {
        BackpackItem.setDrillForArm(bp, arm, new ItemStack(FTechEquipment.ROBOTIC_DRILL_ITEM.get()));
        // Returns bp so that calls can nest, as in drill(wear(...), TOP_LEFT).
        return bp;
    }

    static void replicate(ItemStack bp, int left, int right, int up, int down) {
        BackpackItem.setReplicateParams(bp, new BackpackBuildInstructionsReplicateParamsComponent(true, left, right, up, down));
    }

    static void fill(Game g, Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        // Bounds are inclusive on both ends, so (0,0,3) to (0,0,3) sets one block, and a lower
        // bound above its upper bound sets none; flag 3 notifies neighbours and sends the change
        // to clients.
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            g.serverLevel.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), 3);
    }

    /**
     * Swaps the arguments into getArmData's (arm, backpack) order.
     */
    static BackpackArmComponent arm(ItemStack bp, BackpackArm arm) { return BackpackItem.getArmData(arm, bp); }

    static void queue(ItemStack bp, BlockState target, BlockPos... positions) {
        // One instruction per position, all with the same target state.
        BackpackItem.addBuildInstructions(bp, Arrays.stream(positions).map(p -> new BackpackBuildInstructionComponent(target, p)).toList());
    }

    static int stored(ItemStack bp, Item item) {
        int n = 0;
        // An item can sit in several entries, so counts are summed over every match; the result is
        // 0 if none match.
        for (BackpackItemComponent c : BackpackItem.getReadonlyInventory(bp, false)) if (c.item().is(item)) n += c.count();
        return n;
    }

    /** Ticks until the condition holds (true) or max ticks ran (false). */
    static boolean tickUntil(Game g, int max, BooleanSupplier done) {
        // The condition is checked before each tick, so one that already holds returns true with
        // no tick. The final check after max ticks catches a condition met on the last tick, and
        // max 0 just checks once.
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return true;
            g.tick();
        }
        return done.getAsBoolean();
    }
}
