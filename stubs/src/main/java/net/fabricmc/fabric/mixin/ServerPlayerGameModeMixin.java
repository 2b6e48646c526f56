// Stand-in for Fabric API's block-break mixin into ServerPlayerGameMode: PlayerBlockBreakEvents.AFTER once destroyBlock succeeded.
package net.fabricmc.fabric.mixin;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fires only PlayerBlockBreakEvents.AFTER, and only when destroyBlock returns true; Fabric's own
 * mixin also fires BEFORE, which can cancel the break, and CANCELED.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {
    @Shadow protected ServerLevel level;
    @Shadow @Final protected ServerPlayer player;
    @Unique private BlockState fabric$state;
    @Unique private BlockEntity fabric$blockEntity;

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void fabric$before(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        fabric$state = level.getBlockState(pos);
        fabric$blockEntity = level.getBlockEntity(pos);
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void fabric$after(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, fabric$state, fabric$blockEntity);
    }
}
