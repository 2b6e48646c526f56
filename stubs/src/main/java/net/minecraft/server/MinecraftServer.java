// Stand-in for Minecraft's MinecraftServer: one overworld ServerLevel, the player list, a task queue run at the
// start of each tick, and the tick counter.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean runningTask;

    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs the task at once on the server thread (outside a queued task); otherwise queues it for the start of the next tick. */
    public void execute(Runnable task) {
        if (isSameThread() && !runningTask) task.run(); else tasks.add(task);
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        runningTask = true;
        try { for (Runnable r; (r = tasks.poll()) != null; ) r.run(); } finally { runningTask = false; }
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
    }

    /** Stops: every player leaves. */
    public void stopServer() {
        for (var p : List.copyOf(playerList.getPlayers())) playerList.remove(p);
    }
}
