package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.RoboticDrillItem;

/**
 * Places blocks found in build instructions by pulling from the backpack's internal storage,
 * extending the arm to the target position, placing the block, and retracting.
 */
public class PlacingAction extends SimpleExtendRetractAction {
    public static final class_2960 ID = new class_2960(F_Tech_Equipment.MOD_ID, "placing");

    @Override
    public class_2960 getId() {
        return ID;
    }

    @Override
    public int getPriority() {
        return 10; // Higher priority than pickup
    }

    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        // Find next build instruction without an arm already moving to it
        class_2338 playerPos = ctx.getPlayerPos();
        var x = playerPos.method_10263();
        var y = playerPos.method_10264();
        var z = playerPos.method_10260();

        // Same 21×21×21 scan as mining. The first matching position in x, y, z order is used.
        int range = 10;
        for (var currX = x - range; currX <= x + range; currX++) {
            for (var currY = y - range; currY <= y + range; currY++) {
                for (var currZ = z - range; currZ <= z + range; currZ++) {
                    var blockPos = new class_2338(currX, currY, currZ);

                    var buildInstruction = getBuildTargetBlockState(ctx, blockPos);
                    if (buildInstruction.isEmpty()) continue;
                    if (buildInstruction.get().method_27852(class_2246.field_10369)) continue; // break instructions are handled by mining

                    if (!ctx.hasLineOfSight(blockPos)) continue;

                    // If another arm already targeting this block pos, try next
                    if (ctx.isPositionTargetedByOtherArm(blockPos)) continue;

                    // Find a Block itemstack by retrieving it from the backpack to hold while traveling
                    var blockToPlace = buildInstruction.get().method_26204().method_8389().method_7854();
                    class_1799 retrieved = ctx.retrieveItem(blockToPlace);
                    // Positions whose block is not in storage are skipped, so missing materials
                    // never stall the scan.
                    if (retrieved == null || retrieved.method_7960()) continue;

                    // From here the arm holds the retrieved stack. Every cancel path below stores
                    // it back.
                    return new ArmTask(blockPos.method_46558(), retrieved);
                }
            }
        }

        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        class_2338 playerPos = ctx.getPlayerPos();
        // Unlike mining, the action state is left as is here. Only the held block is returned to
        // storage.
        if (ctx.armData().extendedPos().method_1022(playerPos.method_46558()) > 20) {
            // you're walking too far away, we'll need to reset
            // Store block held, back into backpack
            class_1799 holding = ctx.armData().holdingStack();
            if (!holding.method_7960() && !(holding.method_7909() instanceof RoboticDrillItem)) {
                ctx.storeItem(holding);
            }
            return ctx.armData().startRetracting().withHolding(class_1799.field_8037);
        }

        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onArrived(ArmActionContext ctx) {
        // Arrived at block pos
        var arm = ctx.armData();
        class_2338 blockPos = class_2338.method_49638(arm.extendedPos());
        var buildInstruction = getBuildTargetBlockState(ctx, blockPos);
        // Invalid when the instruction is gone or now breaks a block. It is also invalid when the
        // held item no longer matches the target's item, for example after the instruction was
        // replaced mid-flight.
        boolean instructionInvalid = buildInstruction.isEmpty()
                || buildInstruction.get().method_27852(class_2246.field_10369)
                || buildInstruction.get().method_26204().method_8389() != arm.holdingStack().method_7909();

        if (instructionInvalid) {
            // Can't place/something changed while in flight
            // return the item to the backpack, then retract
            class_1799 holding = arm.holdingStack();
            if (!holding.method_7960() && !(holding.method_7909() instanceof RoboticDrillItem)) {
                ctx.storeItem(holding);
            }
            return arm.startRetracting().withHolding(class_1799.field_8037);
        }

        // The block comes from the instruction's state directly. The held stack is used up by
        // emptying the hand below.
        ctx.world().method_8501(blockPos, buildInstruction.get());
        ctx.world().method_8396(null, blockPos, buildInstruction.get().method_26231().method_10598(), class_3419.field_15245, 1.0f, 1.0f);
        ctx.removeBuildInstruction(blockPos, buildInstruction.get());

            // Successfully placed
            return arm.startRetracting().withHolding(class_1799.field_8037);
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracted(ArmActionContext ctx) {
        return ctx.armData().idle();
    }

    /**
     * Break targets are returned without checking the current block, so mining-side pruning does
     * not happen here. Place targets on a spot that is neither air nor passes method_45474 are
     * pruned, returning straight after the removal.
     */
    private Optional<class_2680> getBuildTargetBlockState(ArmActionContext ctx, class_2338 pos) {
        List<BackpackBuildInstructionComponent> buildInstructions = ctx.buildInstructions();
        class_2680 currentBlockState = ctx.world().method_8320(pos);

        for (var instruction : buildInstructions) {
            if (F_Tech_Equipment.BlockPosesEqual(instruction.blockPos(), pos)) {
                boolean breakInstruction = instruction.targetBlockState().method_27852(class_2246.field_10369);

                if (breakInstruction) {
                    return Optional.of(instruction.targetBlockState());
                } else if (!currentBlockState.method_26215() && !currentBlockState.method_45474()) {
                    // Are we overriding a block (without build instruction says it's ok to do so)?
                    //  - yes: pop off the build list and return no instruction
                    ctx.removeBuildInstruction(pos, instruction.targetBlockState());
                    return Optional.empty();
                }

                return Optional.of(instruction.targetBlockState());
            }
        }

        return Optional.empty(); // No build instruction for this block pos
    }
}
