// Stand-in for the parent mod's AbstractMachineBlock: a machine block with a footprint (extend box), opening its menu on use, ticking its block entity on the server.
package uk.co.pelnonia.f_tech.machines.abstract_machine;

import dev.architectury.registry.menu.MenuRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class AbstractMachineBlock extends Block implements EntityBlock {
    // Footprint relative to this (anchor) block, before rotation by the machine's facing.
    protected final int _extendMinX, _extendMaxX, _extendMinY, _extendMaxY, _extendMinZ, _extendMaxZ;

    protected AbstractMachineBlock(Properties properties, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        super(properties);
        _extendMinX = minX;
        _extendMaxX = maxX;
        _extendMinY = minY;
        _extendMaxY = maxY;
        _extendMinZ = minZ;
        _extendMaxZ = maxZ;
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof AbstractMachineBlockEntity machine && player instanceof ServerPlayer serverPlayer)
            MenuRegistry.openExtendedMenu(serverPlayer, machine);
        return InteractionResult.CONSUME;
    }

    protected <T extends BlockEntity> BlockEntityTicker<T> checkType(Level level, BlockEntityType<T> given, BlockEntityType<? extends AbstractMachineBlockEntity> expected) {
        return level.isClientSide || given != expected ? null : (l, pos, state, be) -> ((AbstractMachineBlockEntity) be).serverTickExtra();
    }
}
