// Stand-in for Minecraft's ServerPlayerGameMode: a server player's block breaking and using items (on blocks or in the air).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.serverLevel();
    }

    /** Uses the hand's item on a block: the block's use first (unless sneaking with an item in hand), then the item's. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        if (!player.isShiftKeyDown() || player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()) {
            InteractionResult result = state.getBlock().use(state, level, hit.getBlockPos(), player, hand, hit);
            if (result.consumesAction()) return result;
        }
        return stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem()) ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    /** Uses the hand's item (not on a block); a stack the use hands back replaces the one in the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        if (holder.getObject() != stack) player.setItemInHand(hand, holder.getObject());
        return holder.getResult();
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
