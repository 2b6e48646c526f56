// Stand-in for Minecraft's ServerPlayerGameMode: a server player's block breaking.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    /** Breaks the block as the player: playerWillDestroy, removal, tool wear (mineBlock), and drops via playerDestroy
     *  when the held tool is right for it (none in creative). False when the held item cannot break blocks. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!player.getMainHandItem().getItem().canAttackBlock(state, level, pos, player)) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) block.destroy(level, pos, state);
        if (player.isCreative()) return true;
        ItemStack tool = player.getMainHandItem(), toolBefore = tool.copy();
        boolean correctTool = player.hasCorrectToolForDrops(state);
        tool.mineBlock(level, state, pos, player);
        if (removed && correctTool) block.playerDestroy(level, player, pos, state, blockEntity, toolBefore);
        return true;
    }
}
