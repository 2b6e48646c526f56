// Stand-in for Fabric API's ClientCommandManager: builders and the client dispatcher (filled on joining, run by ClientPacketListener.sendCommand).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandManager() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() { return activeDispatcher; }

    public static void setActiveDispatcher(CommandDispatcher<FabricClientCommandSource> dispatcher) { activeDispatcher = dispatcher; }
}
