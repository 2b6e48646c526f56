// Architectury stand-in's mixin into PlayerList: PlayerEvent.PLAYER_QUIT when a player is removed.
package dev.architectury.mixin;

import dev.architectury.event.events.common.PlayerEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerList.class)
abstract class PlayerListMixin {
    @Inject(method = "remove", at = @At("HEAD"))
    private void architectury$quit(ServerPlayer player, CallbackInfo ci) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
    }
}
