/*
 * Drives one backpack arm through breaking blocks that are queued as build instructions whose
 * target is Blocks.f_50454_, using the drill from the context. findTask picks the first such
 * instruction that is within 10 blocks per axis, still has a block, is in sight and is not claimed
 * by another arm. The inherited extend-retract flow then calls onExtending while the arm reaches
 * out, onArrived each tick at the block, and onRetracted once the arm is back. Mining progress
 * lives in the arm's action state under the two keys below, and each retracting exit resets that
 * state to an empty tag.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

public class MiningAction extends SimpleExtendRetractAction {
    public static final ResourceLocation ID = new ResourceLocation("f_tech_equipment", "mining");

    /**
     * miningProgress counts the ticks spent at the block and miningTotalTicks holds the drill's
     * breaking time. A total of 0 means no run has started yet, which onArrived and cancelMining
     * both test.
     */
    public static final String KEY_MINING_PROGRESS = "miningProgress";
    public static final String KEY_MINING_TOTAL_TICKS = "miningTotalTicks";

    @Override
    public ResourceLocation getId() {
        return ID;
    }

    @Override
    public int getPriority() {
        // Shares priority 10 with PlacingAction; PickupAction uses 0.
        return 10;
    }

    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        ItemStack drill = ctx.getDrill();
        // No task unless there is a drill stack that is non-empty by m_41619_ and passes
        // isRoboticDrill. onArrived repeats this test because setDrillForArm can change the drill
        // while the arm is out.
        if (drill == null || drill.m_41619_() || !FTechEquipment.isRoboticDrill(drill)) {
            return null;
        }

        List<BackpackBuildInstructionComponent> instructions = ctx.buildInstructions();
        if (instructions.isEmpty()) {
            return null;
        }

        BlockPos playerPos = ctx.getPlayerPos();

        // Walks a snapshot so that removeBuildInstruction calls inside the loop do not alter the
        // list being iterated.
        for (BackpackBuildInstructionComponent instruction : List.copyOf(instructions)) {
            // Only break instructions are handled here; PlacingAction skips exactly these and
            // handles the rest.
            if (!instruction.targetBlockState().m_60713_(Blocks.f_50454_)) {
                continue;
            }

            BlockPos pos = instruction.blockPos();

            // This is a box test, not a distance: a block 10 away on every axis passes, while 11
            // on any one axis fails.
            if (Math.abs(pos.m_123341_() - playerPos.m_123341_()) > 10 ||
                    Math.abs(pos.m_123342_() - playerPos.m_123342_()) > 10 ||
                    Math.abs(pos.m_123343_() - playerPos.m_123343_()) > 10) {
                continue;
            }

            BlockState currentState = ctx.level().m_8055_(pos);

            // With nothing left to mine (m_60795_), the instruction is finished, so it is removed
            // rather than merely skipped.
            if (currentState.m_60795_()) {
                ctx.removeBuildInstruction(pos, instruction.targetBlockState());
                continue;
            }

            if (!ctx.hasLineOfSight(pos)) {
                continue;
            }

            if (ctx.isPositionTargetedByOtherArm(pos, ID)) {
                continue;
            }

            // The arm carries drill.m_41777_() outward and starts with an empty action state, so
            // miningTotalTicks reads 0 on arrival.
            return new ArmTask(
                    pos.m_252807_(),
                    drill.m_41777_(),
                    new CompoundTag()
            );
        }

        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        BlockPos playerPos = ctx.getPlayerPos();
        // Gives up when the reach point lies more than 20 from the player position's m_252807_
        // point, for example after the wearer moves away during extension.
        if (ctx.armData().extendedPos().m_82554_(playerPos.m_252807_()) > 20.0) {
            return cancelMining(ctx);
        }
        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onArrived(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        BlockPos blockPos = BlockPos.m_274446_(arm.extendedPos());
        Level level = ctx.level();

        // Re-reads the instruction on arrival; if it was pruned or is now a placement, the arm
        // aborts through cancelMining.
        Optional<BlockState> buildInstruction = getBuildTargetBlockState(ctx, blockPos);
        if (buildInstruction.isEmpty() || !buildInstruction.get().m_60713_(Blocks.f_50454_)) {
            return cancelMining(ctx);
        }

        ItemStack drill = ctx.getDrill();
        if (drill == null || drill.m_41619_() || !FTechEquipment.isRoboticDrill(drill)) {
            // The progress display only exists once a run has started (total > 0), so it is
            // cleared only in that case.
            if (level instanceof ServerLevel serverLevel && arm.actionState().m_128451_(KEY_MINING_TOTAL_TICKS) > 0) {
                serverLevel.m_6801_(ctx.arm().ordinal() + 1000, blockPos, -1);
            }
            ctx.removeBuildInstruction(blockPos, buildInstruction.get());
            return arm.startRetracting().withActionState(new CompoundTag());
        }

        BlockState currentBlock = level.m_8055_(blockPos);

        // A block of f_49990_ or f_49991_ is not drilled; its instruction is dropped and the arm
        // returns.
        if (currentBlock.m_60713_(Blocks.f_49990_) || currentBlock.m_60713_(Blocks.f_49991_)) {
            ctx.removeBuildInstruction(blockPos, buildInstruction.get());
            return arm.startRetracting().withActionState(new CompoundTag());
        }

        if (currentBlock.m_60795_()) {
            ctx.removeBuildInstruction(blockPos, buildInstruction.get());
            return arm.startRetracting().withActionState(new CompoundTag());
        }

        CompoundTag state = arm.actionState().m_6426_();
        int miningProgress = state.m_128451_(KEY_MINING_PROGRESS);
        int miningTotalTicks = state.m_128451_(KEY_MINING_TOTAL_TICKS);


        // First tick at the block: the breaking time is computed once and stored. With 8 ticks,
        // progress 1 and total 8 are stored now, then progress runs 2 to 8 over the next seven
        // ticks and finishes on the tick where it reaches 8.
        if (miningTotalTicks == 0) {
            float hardness = currentBlock.m_60800_(level, blockPos);
            int ticksToMine = FTechEquipment.getDrillBreakingTicks(drill, currentBlock, hardness);

            // A negative tick count means the drill cannot break this block, so the instruction is
            // abandoned.
            if (ticksToMine < 0) {
                ctx.removeBuildInstruction(blockPos, buildInstruction.get());
                return arm.startRetracting().withActionState(new CompoundTag());
            }

            // A count of zero or one breaks the block at once, without ever writing progress
            // state.
            if (ticksToMine <= 1) {
                completeMining(ctx, blockPos, currentBlock, drill, buildInstruction.get());
                return arm.startRetracting()
                        .withHolding(drill.m_41777_())
                        .withActionState(new CompoundTag());
            }

            state.m_128405_(KEY_MINING_PROGRESS, 1);
            state.m_128405_(KEY_MINING_TOTAL_TICKS, ticksToMine);
            return arm.withActionState(state);
        }

        int newMiningProgress = miningProgress + 1;

        if (level instanceof ServerLevel serverLevel) {
            // Maps progress to a stage from 0 to 9: 5 of 8 gives 6.25, which becomes 6; 8 of 8
            // gives 10, which is capped to 9.
            int stage = (int) ((float) newMiningProgress / miningTotalTicks * 10);
            stage = Math.min(stage, 9);
            // Each arm uses ordinal + 1000 as its progress id. cancelMining, completeMining and the
            // drill check above clear with the same id, so these four places must stay in step.
            serverLevel.m_6801_(
                    ctx.arm().ordinal() + 1000,
                    blockPos,
                    stage
            );

            // A sound plays every fourth tick (4, 8, …), using the block's SoundType at (volume +
            // 1) / 8 and half pitch.
            if (newMiningProgress % 4 == 0) {
                SoundType soundType = currentBlock.m_60827_();
                level.m_5594_(
                        null,
                        blockPos,
                        soundType.m_56778_(),
                        SoundSource.BLOCKS,
                        (soundType.m_56773_() + 1.0F) / 8.0F,
                        soundType.m_56774_() * 0.5F
                );
            }
        }

        if (newMiningProgress >= miningTotalTicks) {
            completeMining(ctx, blockPos, currentBlock, drill, buildInstruction.get());
            return arm.startRetracting()
                    .withHolding(drill.m_41777_())
                    .withActionState(new CompoundTag());
        }

        // Otherwise the advanced count is stored and the arm stays at the block for another tick.
        state.m_128405_(KEY_MINING_PROGRESS, newMiningProgress);
        return arm.withActionState(state);
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracted(ArmActionContext ctx) {
        return ctx.armData().idle();
    }

    /**
     * Shared abort path. It clears the progress display if a run began and passes any held
     * non-drill stack to storeItem. It then retracts holding the drill if that is what the arm
     * had, so a drill is never sent into storage.
     */
    private BackpackArmComponent cancelMining(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();

        BlockPos blockPos = BlockPos.m_274446_(arm.extendedPos());
        if (ctx.level() instanceof ServerLevel serverLevel) {
            if (arm.actionState().m_128451_(KEY_MINING_TOTAL_TICKS) > 0) {
                serverLevel.m_6801_(ctx.arm().ordinal() + 1000, blockPos, -1);
            }
        }

        ItemStack holding = arm.holdingStack();
        if (!holding.m_41619_() && !FTechEquipment.isRoboticDrill(holding)) {
            ctx.storeItem(holding);
        }

        ItemStack retractingStack = FTechEquipment.isRoboticDrill(holding)
                ? holding
                : ItemStack.f_41583_;

        return arm.startRetracting()
                .withHolding(retractingStack)
                .withActionState(new CompoundTag());
    }

    private void completeMining(ArmActionContext ctx, BlockPos blockPos, BlockState minedBlock, ItemStack drill, BlockState targetBlockState) {
        Level level = ctx.level();

        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_6801_(ctx.arm().ordinal() + 1000, blockPos, -1);
        }

        // Drops are computed with the drill as the tool and with the position's block entity,
        // before the block is replaced.
        List<ItemStack> drops = Block.m_49874_(minedBlock, (ServerLevel) level, blockPos, level.m_7702_(blockPos), null, drill);

        for (ItemStack drop : drops) {
            // storeItem returns the count that did not fit. For example, 3 left over from a
            // 5-stack spawns a 3-count item entity at the block's centre.
            int remainder = ctx.storeItem(drop);
            if (remainder > 0) {
                ItemStack toDrop = drop.m_41777_();
                toDrop.m_41764_(remainder);
                ItemEntity itemEntity = new ItemEntity(level, blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5, toDrop);
                level.m_7967_(itemEntity);
            }
        }

        level.m_46796_(2001, blockPos, Block.m_49956_(minedBlock));

        // A block holding a fluid leaves that fluid's block state behind; otherwise it becomes
        // f_50016_'s default state.
        if (!minedBlock.m_60819_().m_76178_()) {
            level.m_46597_(blockPos, minedBlock.m_60819_().m_76188_());
        } else {
            level.m_46597_(blockPos, Blocks.f_50016_.m_49966_());
        }

        // The result of drillDamageAfterMining decides whether the arm's drill slot keeps the
        // stack or is emptied.
        boolean drillStillUsable = FTechEquipment.drillDamageAfterMining(drill);

        if (!drillStillUsable) {
            BackpackItem.setDrillForArm(ctx.backpack(), ctx.arm(), ItemStack.f_41583_);
        } else {
            BackpackItem.setDrillForArm(ctx.backpack(), ctx.arm(), drill);
        }

        // The instruction is removed last, after the world change, so it exists through the whole
        // break.
        ctx.removeBuildInstruction(blockPos, targetBlockState);
    }

    /**
     * Finds the first instruction at pos and prunes it when there is nothing left to do. That
     * covers a break target on an m_60795_ block, or a placement target where an occupied block
     * fails m_247087_. It returns the target state otherwise, or empty when no instruction
     * matches.
     */
    private Optional<BlockState> getBuildTargetBlockState(ArmActionContext ctx, BlockPos pos) {
        List<BackpackBuildInstructionComponent> instructions = ctx.buildInstructions();
        BlockState currentBlockState = ctx.level().m_8055_(pos);

        for (BackpackBuildInstructionComponent instruction : instructions) {
            if (FTechEquipment.blockPosesEqual(instruction.blockPos(), pos)) {
                boolean breakInstruction = instruction.targetBlockState().m_60713_(Blocks.f_50454_);
                if (breakInstruction) {
                    if (currentBlockState.m_60795_()) {
                        ctx.removeBuildInstruction(pos, instruction.targetBlockState());
                        return Optional.empty();
                    }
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
