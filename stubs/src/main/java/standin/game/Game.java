// Stand-in for the running game: an integrated MinecraftServer with one ServerLevel (a stone floor at y=-1) and a joined
// ServerPlayer, a Minecraft client with its ClientLevel and LocalPlayer, and the in-process connection between them.
// tick() runs one client tick, sends the client's position, runs one server tick, then mirrors the server to the client.
package standin.game;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * Entities reach the client by direct copies each tick instead of tracking packets, so every
 * server entity is mirrored whatever its distance from the player.
 */
public final class Game {
    /** Extra per-entity sync (server entity, client mirror), e.g. trinket and curios slots. */
    public static final List<BiConsumer<LivingEntity, LivingEntity>> ENTITY_SYNC = new ArrayList<>();
    public static final int FLOOR_RADIUS = 16;
    private static Game current;

    public final MinecraftServer server;
    public final ServerLevel serverLevel;
    public final ServerPlayer serverPlayer;
    public final Minecraft minecraft;
    public final ClientLevel clientLevel;
    public final LocalPlayer clientPlayer;
    public final ClientPacketListener connection;
    private final Map<Integer, Entity> mirrors = new HashMap<>();
    private AbstractContainerMenu syncedMenu;
    private boolean stopped, disconnected;

    public static void bootstrap() { Bootstrap.bootStrap(); }

    /** The running game, started if there is none. */
    public static synchronized Game get() { return current != null && !current.stopped ? current : start(); }

    /** A fresh game (a running one is stopped first). */
    public static synchronized Game start() {
        if (current != null) current.stop();
        return current = new Game();
    }

    /** Stops the running game, if any (the next get() starts a fresh one). */
    public static synchronized void end() {
        if (current != null) current.stop();
    }

    /** Runs a task on the server thread (start of the next server tick) with the local client's ServerPlayer. */
    public static void toServer(Consumer<ServerPlayer> task) {
        Game g = get();
        g.connection.send((Packet<ServerGamePacketListenerImpl>) l -> task.accept(l.player));
    }

    private Game() {
        bootstrap();
        server = new MinecraftServer();
        serverLevel = server.overworld();
        minecraft = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        connection = new ClientPacketListener(minecraft, profile);
        clientLevel = new ClientLevel(connection);
        serverPlayer = new ServerPlayer(server, serverLevel, profile);
        new ServerGamePacketListenerImpl(server, connection, serverPlayer);
        serverPlayer.moveTo(0.5, 0, 0.5, 0, 0);
        server.getPlayerList().getPlayers().add(serverPlayer);
        serverLevel.addNewPlayer(serverPlayer);
        serverPlayer.inventoryMenu.setSynchronizer(serverPlayer.connection);
        clientPlayer = new LocalPlayer(minecraft, clientLevel, connection);
        clientPlayer.setId(serverPlayer.getId());
        clientPlayer.moveTo(0.5, 0, 0.5, 0, 0);
        clientLevel.addPlayer(clientPlayer.getId(), clientPlayer);
        mirrors.put(clientPlayer.getId(), clientPlayer);
        minecraft.level = clientLevel;
        minecraft.player = clientPlayer;
        minecraft.setScreen(null);
        KeyMapping.releaseAll();
        minecraft.getWindow().setWindowed(854, 480);
        minecraft.options.guiScale().set(0);
        minecraft.resizeDisplay();
        // The level holds nothing but this floor at y = -1, with x and z from -16 to 15 (32 by 32
        // blocks), where the real game generates terrain.
        for (int x = -FLOOR_RADIUS; x < FLOOR_RADIUS; x++)
            for (int z = -FLOOR_RADIUS; z < FLOOR_RADIUS; z++) serverLevel.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        sync();
    }

    public void tick() {
        minecraft.tick();
        if (!serverPlayer.connection.awaitingTeleport) {
            LocalPlayer c = clientPlayer;
            serverPlayer.doCheckFallDamage(c.getY() - serverPlayer.getY(), c.onGround());
            // The client's position is taken as is, without the speed and collision checks the
            // real server runs on each move packet.
            serverPlayer.absMoveTo(c.getX(), c.getY(), c.getZ(), c.getYRot(), c.getXRot());
            serverPlayer.setYHeadRot(c.getYHeadRot());
            serverPlayer.setOnGround(c.onGround());
            serverPlayer.setShiftKeyDown(c.isShiftKeyDown());
            serverPlayer.getInventory().selected = c.getInventory().selected;
            Entity v = c.getVehicle(), sv = v == null ? null : serverLevel.getEntity(v.getId());
            if (sv != null && v.getControllingPassenger() == c) sv.absMoveTo(v.getX(), v.getY(), v.getZ(), v.getYRot(), v.getXRot());
        }
        // One server tick per call, on the caller's thread; a real integrated server ticks on its
        // own thread, twenty times a second.
        server.tickServer(() -> true);
        sync();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Draws one frame: the level (world render events, entity and trinket renderers) and the GUI or screen. */
    public void renderFrame() { minecraft.gameRenderer.render(1.0F, System.nanoTime(), true); }

    public void disconnect() {
        if (disconnected) return;
        disconnected = true;
        serverPlayer.connection.onDisconnect(Component.literal("Disconnected"));
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        server.stopServer();
        disconnect();
    }

    private void sync() {
        ServerPlayer s = serverPlayer;
        if (s.containerMenu != s.inventoryMenu && s.containerMenu != syncedMenu) s.containerMenu.setSynchronizer(s.connection);
        syncedMenu = s.containerMenu;
        s.containerMenu.broadcastChanges();
        if (s.containerMenu != s.inventoryMenu) s.inventoryMenu.broadcastChanges();
        Set<Integer> seen = new HashSet<>();
        for (Entity e : serverLevel.getAllEntities()) {
            if (e.isRemoved()) continue;
            Entity m = mirror(e);
            if (m == null) continue;
            seen.add(e.getId());
            if (m == clientPlayer) {
                if (e.hurtMarked) m.setDeltaMovement(e.getDeltaMovement());
                e.hurtMarked = false;
            } else if (!m.isControlledByLocalInstance()) {
                // A mirror the client simulates itself (the boat the local player steers) keeps its own motion.
                m.lerpTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot(), 3, false);
                m.setDeltaMovement(e.getDeltaMovement());
            }
            if (e instanceof ItemEntity ie && m instanceof ItemEntity im && !ItemStack.matches(ie.getItem(), im.getItem())) im.setItem(ie.getItem().copy());
            if (e instanceof LivingEntity le && m instanceof LivingEntity lm) {
                lm.setHealth(le.getHealth());
                if (m != clientPlayer) for (EquipmentSlot slot : EquipmentSlot.values())
                    if (!ItemStack.matches(le.getItemBySlot(slot), lm.getItemBySlot(slot))) lm.setItemSlot(slot, le.getItemBySlot(slot).copy());
                for (BiConsumer<LivingEntity, LivingEntity> h : ENTITY_SYNC) h.accept(le, lm);
            }
            Entity vehicle = e.getVehicle() == null ? null : mirrors.get(e.getVehicle().getId());
            if (m.getVehicle() != vehicle) {
                if (vehicle == null) m.stopRiding();
                else m.startRiding(vehicle, true);
            }
        }
        mirrors.entrySet().removeIf(en -> {
            if (seen.contains(en.getKey()) || en.getValue() == clientPlayer) return false;
            clientLevel.removeEntity(en.getKey(), Entity.RemovalReason.DISCARDED);
            return true;
        });
        connection.handlePackets();
    }

    private Entity mirror(Entity e) {
        Entity m = mirrors.get(e.getId());
        // A player with no mirror yet is never mirrored, so only the local player, mapped at
        // startup, shows on the client; the real client shows other players too.
        if (m != null || e instanceof Player) return m;
        m = e.getType().create(clientLevel);
        if (m == null) return null;
        m.setId(e.getId());
        m.setUUID(e.getUUID());
        m.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
        clientLevel.putNonPlayerEntity(e.getId(), m);
        mirrors.put(e.getId(), m);
        return m;
    }
}
