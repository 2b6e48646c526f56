// Stand-in for Fabric API's ClientCommandInternals: builds the client command dispatcher and runs typed client commands.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public final class ClientCommandInternals {
    private ClientCommandInternals() {}

    public static void finalizeInit() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {});
        ClientCommandManager.setActiveDispatcher(dispatcher);
    }

    /** Runs the command if its first word is a client command; false sends it on to the server. */
    public static boolean executeCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = ClientCommandManager.getActiveDispatcher();
        if (dispatcher == null || !dispatcher.getRoot().getChildren().containsKey(command.split(" ")[0])) return false;
        try {
            dispatcher.execute(command, Minecraft::getInstance);
        } catch (CommandSyntaxException e) {
            Minecraft.getInstance().gui.getChat().addMessage(Component.literal(e.getMessage()));
        }
        return true;
    }
}
