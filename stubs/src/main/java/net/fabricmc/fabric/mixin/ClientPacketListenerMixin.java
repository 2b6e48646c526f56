// Stand-in for Fabric API's client command mixin into ClientPacketListener: the commands are registered when the
// connection is made, and a typed command that names a client command runs on the client instead of going to the server.
package net.fabricmc.fabric.mixin;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.client.multiplayer.ClientPacketListener;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    @Inject(method = "<init>", at = @At("RETURN"))
    private void fabric$registerCommands(CallbackInfo ci) { ClientCommandInternals.finalizeInit(); }

    @Inject(method = "sendCommand", at = @At("HEAD"), cancellable = true)
    private void fabric$runClientCommand(String command, CallbackInfo ci) {
        if (ClientCommandInternals.executeCommand(command)) ci.cancel();
    }
}
