// Stand-in for Minecraft's MultiPlayerGameMode: the client side of player actions; an inventory click is applied to
// the client's menu and sent to the server, which applies it to its menu; so is an item used on a block or in the air.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Uses the hand's item on a block on the client (the block's use, unless sneaking with an item, then the item's), and sends it to the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = performUseItemOn(player, hand, hit);
        minecraft.getConnection().send(new ServerboundUseItemOnPacket(hand, hit));
        return result;
    }

    /** Uses the hand's item (not on a block) on the client, sends it to the server, and puts the resulting stack in the hand. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        minecraft.getConnection().send(new ServerboundUseItemPacket(hand));
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> holder = stack.use(minecraft.level, player, hand);
        if (holder.getObject() != stack) player.setItemInHand(hand, holder.getObject());
        return holder.getResult();
    }

    private InteractionResult performUseItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        BlockState state = minecraft.level.getBlockState(hit.getBlockPos());
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isShiftKeyDown() || player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()) {
            InteractionResult result = state.getBlock().use(state, minecraft.level, hit.getBlockPos(), player, hand, hit);
            if (result.consumesAction()) return result;
        }
        return stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem()) ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) return;
        menu.clicked(slotId, button, type, player);
        minecraft.getConnection().send(new ServerboundContainerClickPacket(containerId, slotId, button, type));
    }
}
