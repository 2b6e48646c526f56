/*
 * Sends an arm carrying a block item from storage to fill placement instructions, meaning those
 * whose target is not Blocks.f_50454_. findTask walks the instructions and prunes those whose spot
 * is occupied by a block that fails m_247087_. For the first reachable, visible, unclaimed spot,
 * it asks retrieveItem for the target block's item, and the arm travels with that stack. onArrived
 * sets the target state, plays its sound and removes the instruction, while both abort paths pass
 * the carried stack to storeItem instead.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;

public class PlacingAction extends SimpleExtendRetractAction {
    public static final ResourceLocation ID = new ResourceLocation("f_tech_equipment", "placing");

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        List<BackpackBuildInstructionComponent> instructions = ctx.buildInstructions();
        if (instructions.isEmpty()) {
            return null;
        }

        BlockPos playerPos = ctx.getPlayerPos();

        // Iterates a snapshot so that pruning with removeBuildInstruction inside the loop does not
        // alter the list being walked.
        for (BackpackBuildInstructionComponent instruction : List.copyOf(instructions)) {
            if (instruction.targetBlockState().m_60713_(Blocks.f_50454_)) {
                continue;
            }

            BlockPos pos = instruction.blockPos();

            // Uses the same per-axis box as MiningAction: up to 10 on each axis passes.
            if (Math.abs(pos.m_123341_() - playerPos.m_123341_()) > 10 ||
                    Math.abs(pos.m_123342_() - playerPos.m_123342_()) > 10 ||
                    Math.abs(pos.m_123343_() - playerPos.m_123343_()) > 10) {
                continue;
            }

            BlockState currentState = ctx.level().m_8055_(pos);

            // An occupied spot that fails m_247087_ can never take the block, so its instruction
            // is dropped.
            if (!currentState.m_60795_() && !currentState.m_247087_()) {
                ctx.removeBuildInstruction(pos, instruction.targetBlockState());
                continue;
            }

            if (!ctx.hasLineOfSight(pos)) {
                continue;
            }

            if (ctx.isPositionTargetedByOtherArm(pos)) {
                continue;
            }

            // Asks storage for the target block's item. When retrieveItem yields null or an empty
            // stack, the instruction is skipped but kept, so it is tried again on a later search.
            ItemStack blockToPlace = instruction.targetBlockState().m_60734_().m_5456_().m_7968_();
            ItemStack retrieved = ctx.retrieveItem(blockToPlace);

            if (retrieved != null && !retrieved.m_41619_()) {
                return new ArmTask(
                        pos.m_252807_(),
                        retrieved
                );
            }
        }

        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        BlockPos playerPos = ctx.getPlayerPos();

        // Aborts once the reach point is more than 20 from the player position's m_252807_ point,
        // handing any carried non-drill stack back to storage.
        if (ctx.armData().extendedPos().m_82554_(playerPos.m_252807_()) > 20.0) {
            ItemStack holding = ctx.armData().holdingStack();
            if (!holding.m_41619_() && !FTechEquipment.isRoboticDrill(holding)) {
                ctx.storeItem(holding);
            }
            return ctx.armData().startRetracting().withHolding(ItemStack.f_41583_);
        }

        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onArrived(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        BlockPos blockPos = BlockPos.m_274446_(arm.extendedPos());

        Optional<BlockState> buildInstruction = getBuildTargetBlockState(ctx, blockPos);
        // Re-checks on arrival that a placement instruction still exists here and that the carried
        // item is the target block's item, since instructions can be pruned during the trip.
        if (buildInstruction.isEmpty() ||
                buildInstruction.get().m_60713_(Blocks.f_50454_) ||
                buildInstruction.get().m_60734_().m_5456_() != arm.holdingStack().m_41720_()) {
            ItemStack holding = arm.holdingStack();
            if (!holding.m_41619_() && !FTechEquipment.isRoboticDrill(holding)) {
                ctx.storeItem(holding);
            }
            return arm.startRetracting().withHolding(ItemStack.f_41583_);
        }

        // The carried item is not put back: the arm retracts empty, so the retrieved stack is
        // spent on this block.
        ctx.level().m_46597_(blockPos, buildInstruction.get());
        ctx.level().m_5594_(
                null,
                blockPos,
                buildInstruction.get().m_60827_().m_56777_(),
                SoundSource.BLOCKS,
                1.0f,
                1.0f
        );

        ctx.removeBuildInstruction(blockPos, buildInstruction.get());

        return arm.startRetracting().withHolding(ItemStack.f_41583_);
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracted(ArmActionContext ctx) {
        return ctx.armData().idle();
    }

    /**
     * Unlike MiningAction's version, break targets are returned without checking the block, and
     * onArrived then rejects them. Placement targets are pruned when the spot holds a block that
     * fails m_247087_.
     */
    private Optional<BlockState> getBuildTargetBlockState(ArmActionContext ctx, BlockPos pos) {
        List<BackpackBuildInstructionComponent> instructions = ctx.buildInstructions();
        BlockState currentBlockState = ctx.level().m_8055_(pos);

        for (BackpackBuildInstructionComponent instruction : instructions) {
            if (FTechEquipment.blockPosesEqual(instruction.blockPos(), pos)) {
                boolean breakInstruction = instruction.targetBlockState().m_60713_(Blocks.f_50454_);
                if (breakInstruction) {
                    return Optional.of(instruction.targetBlockState());
                } else if (!currentBlockState.m_60795_() && !currentBlockState.m_247087_()) {
                    ctx.removeBuildInstruction(pos, instruction.targetBlockState());
                    return Optional.empty();
                }
                return Optional.of(instruction.targetBlockState());
            }
        }
        return Optional.empty();
    }
}
