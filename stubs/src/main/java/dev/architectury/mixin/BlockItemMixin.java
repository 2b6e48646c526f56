// Architectury stand-in's mixin into BlockItem: BlockEvent.PLACE once a block item has placed its block (as Forge's EntityPlaceEvent).
package dev.architectury.mixin;

import dev.architectury.event.events.common.BlockEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockItem.class)
abstract class BlockItemMixin {
    @Inject(method = "place", at = @At("RETURN"))
    private void architectury$place(BlockPlaceContext ctx, CallbackInfoReturnable<InteractionResult> cir) {
        // The listener's result is ignored and the event fires after the block is already placed,
        // so an interrupting result cannot cancel the placement as it can in Architectury.
        if (cir.getReturnValue().consumesAction())
            BlockEvent.PLACE.invoker().placeBlock(ctx.getLevel(), ctx.getClickedPos(), ctx.getLevel().getBlockState(ctx.getClickedPos()), ctx.getPlayer());
    }
}
