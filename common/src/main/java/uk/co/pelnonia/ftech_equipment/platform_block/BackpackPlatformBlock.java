/*
 * Implements a horizontally facing multiblock machine anchored at one block. Placement checks the
 * rest of its footprint, then fills it with machine shell blocks whose offset properties point
 * back to the anchor. Removal drops the machine's contents, drops the platform item unless the
 * break was recorded for that position, and clears the shells. Every footprint walk runs over the
 * inherited _extend bounds and maps each offset through rotate with the anchor's facing, so the
 * checks, placement and teardown all cover the same cells. The removal hook reads and resets the
 * position recorded by the player-break hook.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineBlock;
import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineBlockEntity;
import uk.co.pelnonia.f_tech.machines.machine_shell.MachineShellBlock;
import uk.co.pelnonia.f_tech.machines.machine_shell.MachineShellBlockInit;

public class BackpackPlatformBlock extends AbstractMachineBlock {
    /**
     * Reuses the horizontal facing property of HorizontalDirectionalBlock rather than declaring a
     * new one.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    public BackpackPlatformBlock(BlockBehaviour.Properties settings) {
        super(settings, 0, 1, 0, 0, 0, 1);
        // The default state faces NORTH, which rotate treats as the unrotated layout.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, or every later m_61124_ call with FACING on this block's
        // states fails.
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // The placed facing comes from the placement context's direction passed through m_122424_.
        return this.m_49966_().m_61124_(FACING, ctx.m_8125_().m_122424_());
    }

    // ── Placement helpers ────────────────────────────────────────────────────

    /** Rotate a zone-relative (x,y,z) offset into facing-adjusted world coordinates. */
    public static BlockPos rotate(BlockPos origin, int x, int y, int z, Direction facing) {
        // Turns the zone offset about the vertical axis and leaves y unchanged; NORTH, and any
        // non-horizontal value, falls to the identity case. For example, offset (1,0,2) becomes
        // origin+(2,0,-1) for EAST, origin+(-1,0,-2) for SOUTH and origin+(-2,0,1) for WEST.
        return switch (facing) {
            case EAST  -> origin.m_7918_( z, y, -x);
            case SOUTH -> origin.m_7918_(-x, y, -z);
            case WEST  -> origin.m_7918_(-z, y,  x);
            default    -> origin.m_7918_( x, y,  z);
        };
    }

    /** All world positions occupied by this multiblock given its anchor and facing. */
    public List<BlockPos> getOccupiedPositions(BlockPos origin, Direction facing) {
        // Unlike the other footprint loops, this one keeps the anchor offset (0,0,0) whenever it
        // lies inside the bounds.
        List<BlockPos> positions = new ArrayList<>();
        for (int x = _extendMinX; x <= _extendMaxX; x++)
            for (int y = _extendMinY; y <= _extendMaxY; y++)
                for (int z = _extendMinZ; z <= _extendMaxZ; z++)
                    positions.add(rotate(origin, x, y, z, facing));
        return positions;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader world, BlockPos pos) {
        Direction facing = state.m_61143_(FACING);
        for (int x = _extendMinX; x <= _extendMaxX; x++)
            for (int y = _extendMinY; y <= _extendMaxY; y++)
                for (int z = _extendMinZ; z <= _extendMaxZ; z++) {
                    if (x == 0 && y == 0 && z == 0) continue; // anchor is this block
                    // Any single cell whose current state fails m_247087_ rejects the whole
                    // placement, so the shells never overwrite an occupied block.
                    if (!world.m_8055_(rotate(pos, x, y, z, facing)).m_247087_())
                        return false;
                }
        return true;
    }

    @Override
    public void m_6402_(Level world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack itemStack) {
        Direction facing = state.m_61143_(FACING);
        for (int x = _extendMinX; x <= _extendMaxX; x++)
            for (int y = _extendMinY; y <= _extendMaxY; y++)
                for (int z = _extendMinZ; z <= _extendMaxZ; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    BlockPos shellPos = rotate(pos, x, y, z, facing);
                    // rx, ry and rz are the world-space delta after rotation, not the zone offset.
                    // For EAST with zone offset (1,0,0), the shell sits at pos+(0,0,-1), so rz is
                    // -1.
                    int rx = shellPos.m_123341_() - pos.m_123341_();
                    int ry = shellPos.m_123342_() - pos.m_123342_();
                    int rz = shellPos.m_123343_() - pos.m_123343_();
                    // Each shell stores the negated delta, shifted by SHELL_INT_PROPERTY_OFFSET,
                    // so it points from the shell back to the anchor. In the EAST example,
                    // Z_OFFSET becomes 1 + SHELL_INT_PROPERTY_OFFSET and X and Y hold the bare
                    // offset.
                    world.m_7731_(shellPos,
                            MachineShellBlockInit.MACHINE_SHELL_BLOCK.get().m_49966_()
                                    .m_61124_(MachineShellBlock.X_OFFSET, -rx + MachineShellBlock.SHELL_INT_PROPERTY_OFFSET)
                                    .m_61124_(MachineShellBlock.Y_OFFSET, -ry + MachineShellBlock.SHELL_INT_PROPERTY_OFFSET)
                                    .m_61124_(MachineShellBlock.Z_OFFSET, -rz + MachineShellBlock.SHELL_INT_PROPERTY_OFFSET),
                            3);
                }
    }

    // ── Teardown ─────────────────────────────────────────────────────────────

    // Set when a player breaks this block, so m_6810_ only drops the platform
    // item itself when the block is removed some other way.
    @Nullable
    private BlockPos lootHandledPos = null;

    @Override
    public void m_5707_(Level world, BlockPos pos, BlockState state, Player player) {
        // The position is recorded only when f_46443_ is false, which matches the same check in
        // m_6810_.
        if (!world.f_46443_)
            lootHandledPos = pos.m_7949_();
        super.m_5707_(world, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level world, BlockPos pos, BlockState newState, boolean moved) {
        // The teardown runs only when the block itself changes. A state change within this block,
        // such as a new FACING, keeps the shells and contents.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity blockEntity = world.m_7702_(pos);
            if (blockEntity instanceof AbstractMachineBlockEntity machineBlockEntity) {
                // Inventory contents are dropped before the block entity is removed further down.
                Containers.m_19002_(world, pos, machineBlockEntity);
            }

            // Drop the platform item unless a player broke this block; the
            // shell blocks are replaced by air.
            if (!world.f_46443_ && !pos.equals(lootHandledPos))
                m_49840_(world, pos, new ItemStack(BackpackPlatformInit.BACKPACK_PLATFORM_ITEM.get()));
            // The marker is cleared here, so a later removal at the same position drops the item
            // again.
            lootHandledPos = null;

            // The facing of the removed state is used, so the cleared cells match those filled by
            // m_6402_.
            Direction facing = state.m_61143_(FACING);
            for (int x = _extendMinX; x <= _extendMaxX; x++)
                for (int y = _extendMinY; y <= _extendMaxY; y++)
                    for (int z = _extendMinZ; z <= _extendMaxZ; z++)
                        if (x != 0 || y != 0 || z != 0)
                            world.m_7731_(rotate(pos, x, y, z, facing),
                                    Blocks.f_50016_.m_49966_(), 3);
        }
        // The block entity is removed only when the state had one and the block type really
        // changed.
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_()))
            world.m_46747_(pos);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Only the anchor gets a BackpackPlatformBlockEntity; the shells are separate blocks.
        return new BackpackPlatformBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level world, BlockState state, BlockEntityType<T> type) {
        // The ticker is obtained through checkType, keyed on the platform's registered block
        // entity type.
        return checkType(world, type, BackpackPlatformInit.BACKPACK_PLATFORM_BLOCK_ENTITY.get());
    }
}
