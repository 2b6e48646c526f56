// Architectury stand-in's mixin into ServerPlayerGameMode: BlockEvent.BREAK before a player breaks a block.
package dev.architectury.mixin;

import dev.architectury.event.events.common.BlockEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.Level;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
abstract class ServerPlayerGameModeMixin {
    @Shadow
    @Final
    protected ServerPlayer player;

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void architectury$break(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        Level level = player.level();
        // The returned EventResult is ignored and xp is always null, so no listener can stop the
        // break, unlike Architectury, where a listener's result can cancel it.
        BlockEvent.BREAK.invoker().breakBlock(level, pos, level.getBlockState(pos), player, null);
    }
}
