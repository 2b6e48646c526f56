// Stand-in for the parent mod's MachineShellBlock: fills a machine's footprint; its offsets point back to the machine, use reaches the machine, breaking it breaks the machine.
package uk.co.pelnonia.f_tech.machines.machine_shell;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineBlock;

public class MachineShellBlock extends Block {
    // Offsets are stored shifted by this, so -4..4 fit the non-negative properties.
    public static final int SHELL_INT_PROPERTY_OFFSET = 4;
    public static final IntegerProperty X_OFFSET = IntegerProperty.create("x_offset", 0, 2 * SHELL_INT_PROPERTY_OFFSET);
    public static final IntegerProperty Y_OFFSET = IntegerProperty.create("y_offset", 0, 2 * SHELL_INT_PROPERTY_OFFSET);
    public static final IntegerProperty Z_OFFSET = IntegerProperty.create("z_offset", 0, 2 * SHELL_INT_PROPERTY_OFFSET);

    public MachineShellBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(X_OFFSET, SHELL_INT_PROPERTY_OFFSET)
                .setValue(Y_OFFSET, SHELL_INT_PROPERTY_OFFSET).setValue(Z_OFFSET, SHELL_INT_PROPERTY_OFFSET));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(X_OFFSET, Y_OFFSET, Z_OFFSET);
    }

    private static BlockPos machinePos(BlockState state, BlockPos pos) {
        return pos.offset(state.getValue(X_OFFSET) - SHELL_INT_PROPERTY_OFFSET, state.getValue(Y_OFFSET) - SHELL_INT_PROPERTY_OFFSET,
                state.getValue(Z_OFFSET) - SHELL_INT_PROPERTY_OFFSET);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos machine = machinePos(state, pos);
        BlockState machineState = level.getBlockState(machine);
        return machineState.getBlock() instanceof AbstractMachineBlock
                ? machineState.getBlock().use(machineState, level, machine, player, hand, hit.withPosition(machine)) : InteractionResult.PASS;
    }

    // The machine's removal drops it and clears the other shells.
    @Override
    public void playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos machine = machinePos(state, pos);
        if (!level.isClientSide && level.getBlockState(machine).getBlock() instanceof AbstractMachineBlock) level.destroyBlock(machine, false);
        super.playerWillDestroy(level, pos, state, player);
    }
}
