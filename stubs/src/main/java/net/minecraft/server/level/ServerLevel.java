// Stand-in for Minecraft's ServerLevel: the server's level; ticks scheduled block ticks, entities and block entities,
// counts game time, and records sent particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike the game, sendParticles sends no packets: it records the call in the particles list and
 * returns the count of every player in the level, with no range check. tick never reads
 * hasTimeLeft.
 */
public class ServerLevel extends Level {
    public record Particles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}
    private record ScheduledTick(BlockPos pos, Block block, long due, long order) {}

    private final MinecraftServer server;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private long tickOrder;
    public final List<Particles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) list.add(p);
        return list;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        for (ServerPlayer p : players()) if (p.connection != null) p.connection.send(new ClientboundBlockUpdatePacket(this, pos));
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        BlockPos p = pos.immutable();
        if (scheduledTicks.stream().noneMatch(t -> t.pos().equals(p) && t.block() == block))
            scheduledTicks.add(new ScheduledTick(p, block, gameTime + delay, tickOrder++));
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particles(type, x, y, z, count, dx, dy, dz, speed));
        return players().size();
    }

    /** One game tick: time, due scheduled block ticks (only if the block is still there), entities, block entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        List<ScheduledTick> due = scheduledTicks.stream().filter(t -> t.due() <= gameTime)
            .sorted(Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order)).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        tickEntities();
        tickBlockEntities();
    }
}
