/*
 * Drives one arm through a break job. findTask looks for a break-type instruction (target state
 * field_10369) that the entity can see and that no other arm has claimed, and starts extending
 * with a copy of the drill. While extending, the job is dropped if the arm ends up more than 20
 * blocks away. On arrival, the first onArrived call sizes the job from hardness and the drill;
 * later calls advance a counter kept in the arm's actionState and show a crack stage. At the end,
 * completeMining stores drops, clears the block, wears the drill and removes the instruction.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3419;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.RoboticDrillItem;

/**
 * Mines blocks found in build instructions by extending the arm to the block,
 * then tracking progress ticks until the block is destroyed and items are collected.
 */
public class MiningAction extends SimpleExtendRetractAction {
    public static final class_2960 ID = new class_2960(F_Tech_Equipment.MOD_ID, "mining");

    /**
     * Both counters live in the arm's actionState. A total of 0, as in the fresh state findTask
     * creates, means mining has not started, and both onArrived and cancelMining branch on that.
     */
    public static final String KEY_MINING_PROGRESS = "miningProgress";
    public static final String KEY_MINING_TOTAL_TICKS = "miningTotalTicks";

    @Override
    public class_2960 getId() {
        return ID;
    }

    @Override
    public int getPriority() {
        // Same value as PlacingAction and above PickupAction's 0.
        return 10;
    }

    @Override
    @Nullable
    public ArmTask findTask(ArmActionContext ctx) {
        class_1799 drill = ctx.getDrill();
        // Without a RoboticDrillItem in this arm's drill slot no job is offered at all.
        if (drill == null || drill.method_7960()) return null;
        if (!(drill.method_7909() instanceof RoboticDrillItem)) return null;

        class_2338 playerPos = ctx.getPlayerPos();
        var x = playerPos.method_10263();
        var y = playerPos.method_10264();
        var z = playerPos.method_10260();

        // Spans ±10 on each axis, so 21×21×21 = 9261 positions are checked against the whole
        // instruction list. The first match in x, then y, then z order wins.
        int range = 10;
        for (var currX = x - range; currX <= x + range; currX++) {
            for (var currY = y - range; currY <= y + range; currY++) {
                for (var currZ = z - range; currZ <= z + range; currZ++) {
                    var blockPos = new class_2338(currX, currY, currZ);

                    var buildInstruction = getBuildTargetBlockState(ctx, blockPos);
                    if (buildInstruction.isEmpty()) continue;
                    // Only break instructions are taken here; place instructions are left to
                    // PlacingAction.
                    if (!buildInstruction.get().method_27852(class_2246.field_10369)) continue;

                    if (!ctx.hasLineOfSight(blockPos)) continue;
                    if (ctx.isPositionTargetedByOtherArm(blockPos)) continue;

                    // Hold a copy of the drill while extending
                    return new ArmTask(blockPos.method_46558(), drill.method_7972(), new class_2487());
                }
            }
        }

        // Null means no break target is visible and unclaimed within the cube.
        return null;
    }

    @Override
    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        class_2338 playerPos = ctx.getPlayerPos();
        // Scan targets are at most √300 ≈ 17.3 blocks from the entity's block centre, so this
        // 20-block leash only trips once the entity has moved away.
        if (ctx.armData().extendedPos().method_1022(playerPos.method_46558()) > 20) {
            return cancelMining(ctx);
        }
        return null; // Still extending
    }

    @Override
    @Nullable
    protected BackpackArmComponent onArrived(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        // extendedPos was set to the block centre in findTask, so rounding gives back the original
        // block.
        class_2338 blockPos = class_2338.method_49638(arm.extendedPos());
        class_1937 world = ctx.world();
        var buildInstruction = getBuildTargetBlockState(ctx, blockPos);

        // The instruction was removed or changed while in flight; cancelMining also clears any
        // crack display already started.
        if (buildInstruction.isEmpty() || !buildInstruction.get().method_27852(class_2246.field_10369)) {
             return cancelMining(ctx);
        }

        class_1799 drill = ctx.getDrill();
        if (drill == null || drill.method_7960() || !(drill.method_7909() instanceof RoboticDrillItem drillItem)) {
            // The drill was lost mid-job. Cracks are cleared only if mining had started, and the
            // instruction is removed so it is not retried.
            if (world instanceof class_3218 serverWorld && arm.actionState().method_10550(KEY_MINING_TOTAL_TICKS) > 0) {
                serverWorld.method_8517(ctx.arm().ordinal() + 1000, blockPos, -1);
            }
            ctx.removeBuildInstruction(blockPos, buildInstruction.get());
            return arm.startRetracting().withActionState(new class_2487());
        }

        // Read fresh on every call, so changes made by others between ticks are seen.
        class_2680 currentBlock = world.method_8320(blockPos);

        // Can't mine liquids
        if (currentBlock.method_27852(class_2246.field_10382) || currentBlock.method_27852(class_2246.field_10164)) {
            // The instruction is dropped rather than retried, since this arm will not break these
            // blocks.
            ctx.removeBuildInstruction(blockPos, buildInstruction.get());
            return arm.startRetracting().withActionState(new class_2487());
        }

        // Air means the break instruction is already satisfied.
        if (currentBlock.method_26215()) {
            // Block has already been broken by someone else or is just air
            ctx.removeBuildInstruction(blockPos, buildInstruction.get());
            return arm.startRetracting().withActionState(new class_2487());
        }

        // Initialize or continue mining
        class_2487 state = arm.actionState().method_10553();
        // Progress and total are read together; a total of 0 takes the first-call branch below.
        int miningProgress = state.method_10550(KEY_MINING_PROGRESS);
        int miningTotalTicks = state.method_10550(KEY_MINING_TOTAL_TICKS);

        // First call. A negative tick count means unbreakable for this drill; 0 or 1 finishes
        // within this same call and retracts holding a drill copy.
        if (miningTotalTicks == 0) {
            float hardness = currentBlock.method_26214(world, blockPos);
            int ticksToMine = drillItem.getBreakingTicks(currentBlock, hardness, drill);
            if (ticksToMine < 0) {
                // Negative means unbreakable for this drill
                ctx.removeBuildInstruction(blockPos, buildInstruction.get());
                return arm.startRetracting().withActionState(new class_2487());
            }
            
            if (ticksToMine <= 1) {
                 // Instant mine
                 completeMining(ctx, blockPos, currentBlock, drill, drillItem, buildInstruction.get());
                 return arm.startRetracting().withHolding(drill.method_7972()).withActionState(new class_2487());
            }
            
            // Example with ticksToMine 20: this call stores progress 1; later calls raise it to
            // 2…20, and the call reaching 20 completes, so 20 calls in total.
            miningProgress = 1;
            miningTotalTicks = ticksToMine;
            state.method_10569(KEY_MINING_PROGRESS, miningProgress);
            state.method_10569(KEY_MINING_TOTAL_TICKS, miningTotalTicks);
            return arm.withActionState(state);
        }

        // It is actively mining
        int newMiningProgress = miningProgress + 1;

        if (world instanceof class_3218 serverWorld) {
            // With total 20, progress 10 gives stage 5 and progress 19 gives 9. At progress 20 the
            // stage is 10, capped to 9, and then completeMining sends -1.
            int stage = (int) ((newMiningProgress / (float) miningTotalTicks) * 10.0f);
            stage = Math.min(stage, 9);
            
            // ID for progress, must be unique per arm, e.g. some base + ordinal
            serverWorld.method_8517(ctx.arm().ordinal() + 1000, blockPos, stage);
            
            // Play some sound intermittently
            if (newMiningProgress % 4 == 0) {
                // Plays on progress 4, 8, 12 and so on, with values scaled from the block's own
                // sound group.
                class_2498 soundGroup = currentBlock.method_26231();
                world.method_8396(null, blockPos, soundGroup.method_10596(), class_3419.field_15245, (soundGroup.method_10597() + 1.0f) / 8.0f, soundGroup.method_10599() * 0.5f);
            }
        }
        
        // Completion reuses the same instance drill as the first call and retracts holding a fresh
        // copy of it.
        if (newMiningProgress >= miningTotalTicks) {
            completeMining(ctx, blockPos, currentBlock, drill, drillItem, buildInstruction.get());
            return arm.startRetracting().withHolding(drill.method_7972()).withActionState(new class_2487());
        }

        // Still mining, keep updating progress
        state.method_10569(KEY_MINING_PROGRESS, newMiningProgress);
        // Only progress is rewritten; the total set on the first call stays as it is.
        return arm.withActionState(state);
    }

    @Override
    @Nullable
    protected BackpackArmComponent onRetracted(ArmActionContext ctx) {
        // Nothing is stored on return: the arm only ever holds a drill copy, and the real drill
        // stays in the backpack slot.
        return ctx.armData().idle();
    }

    // ========================= Helpers =========================

    private BackpackArmComponent cancelMining(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        class_2338 blockPos = class_2338.method_49638(arm.extendedPos());
        
        // Sends -1, outside the 0–9 stage range, only if mining had started.
        if (ctx.world() instanceof class_3218 serverWorld && arm.actionState().method_10550(KEY_MINING_TOTAL_TICKS) > 0) {
            serverWorld.method_8517(ctx.arm().ordinal() + 1000, blockPos, -1);
        }

        class_1799 holding = arm.holdingStack();
        // A non-drill item in the arm is handed back to storage before retracting.
        if (!holding.method_7960() && !(holding.method_7909() instanceof RoboticDrillItem)) {
            ctx.storeItem(holding);
        }
        
        // A drill copy stays in the arm while retracting; anything else leaves the arm empty.
        class_1799 retractingStack = holding.method_7909() instanceof RoboticDrillItem ? holding : class_1799.field_8037;
        return arm.startRetracting().withHolding(retractingStack).withActionState(new class_2487());
    }

    private void completeMining(ArmActionContext ctx, class_2338 blockPos, class_2680 minedBlock, class_1799 drill, RoboticDrillItem drillItem, class_2680 targetBlockState) {
        class_1937 world = ctx.world();
        
        // Crack display is cleared first, before the block changes.
        if (world instanceof class_3218 serverWorld) {
            serverWorld.method_8517(ctx.arm().ordinal() + 1000, blockPos, -1);
        }

        // Drops are worked out from the mined state, the block entity at the position and the
        // drill, before the block is replaced.
        List<class_1799> drops = class_2248.method_9609(minedBlock, (class_3218) world, blockPos, world.method_8321(blockPos), null, drill);
        
        for (class_1799 drop : drops) {
            int remainder = ctx.storeItem(drop);
            // Example: a drop of 4 where storeItem returns 1 spawns a copy with count 1 at the
            // block centre.
            if (remainder > 0) {
                class_1799 toDrop = drop.method_7972();
                toDrop.method_7939(remainder);
                class_1542 itemEntity = new class_1542(world, blockPos.method_10263() + 0.5, blockPos.method_10264() + 0.5, blockPos.method_10260() + 0.5, toDrop);
                world.method_8649(itemEntity);
            }
        }
        
        world.method_20290(2001, blockPos, class_2248.method_9507(minedBlock)); // block break particles

        // Leave the block's fluid behind, if it had one
        if (!minedBlock.method_26227().method_15769()) {
            world.method_8501(blockPos, minedBlock.method_26227().method_15759());
        } else {
            world.method_8501(blockPos, class_2246.field_10124.method_9564());
        }

        // Reduce durability
        boolean drillStillUsable = drillItem.damageAfterMining(drill);
        // damageAfterMining works on the drill stack from getDrill; that stack is written back, or
        // the slot is emptied when it reports false.
        if (!drillStillUsable) {
            // Destroy drill
            BackpackItem.setDrillForArm(ctx.backpack(), ctx.arm(), class_1799.field_8037);
        } else {
            BackpackItem.setDrillForArm(ctx.backpack(), ctx.arm(), drill);
        }

        // The instruction is removed last, after the world and the drill slot are updated.
        ctx.removeBuildInstruction(blockPos, targetBlockState);
    }
    
    /**
     * The first instruction at pos decides the result. A break instruction on an empty block, or a
     * place instruction where the block fails both the method_26215 and method_45474 checks, is
     * removed and yields empty. Each removal returns at once, so the loop never continues over the
     * changed list. PlacingAction's version does not prune break instructions on empty blocks.
     */
    private Optional<class_2680> getBuildTargetBlockState(ArmActionContext ctx, class_2338 pos) {
        List<BackpackBuildInstructionComponent> buildInstructions = ctx.buildInstructions();
        class_2680 currentBlockState = ctx.world().method_8320(pos);

        for (var instruction : buildInstructions) {
            if (F_Tech_Equipment.BlockPosesEqual(instruction.blockPos(), pos)) {
                boolean breakInstruction = instruction.targetBlockState().method_27852(class_2246.field_10369);
                if (breakInstruction) {
                    if (currentBlockState.method_26215()) {
                        ctx.removeBuildInstruction(pos, instruction.targetBlockState());
                        return Optional.empty();
                    }
                } else {
                    if (!currentBlockState.method_26215() && !currentBlockState.method_45474()) {
                        ctx.removeBuildInstruction(pos, instruction.targetBlockState());
                        return Optional.empty();
                    }
                }
                return Optional.of(instruction.targetBlockState());
            }
        }

        // No instruction exists at pos.
        return Optional.empty();
    }
}
