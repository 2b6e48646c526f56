// Stand-in for Minecraft's ClientLevel: the client's copy of the world (isClientSide); the connection puts the
// server's entities and players in it by id.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ClientPacketListener connection) {
        super(true);
    }

    public void addPlayer(int id, AbstractClientPlayer player) { putNonPlayerEntity(id, player); }

    public void putNonPlayerEntity(int id, Entity entity) {
        removeEntity(id, Entity.RemovalReason.DISCARDED);
        entity.setId(id);
        entities.put(id, entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entities.remove(id);
        if (entity != null) entity.setRemoved(reason);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> list = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof AbstractClientPlayer p) list.add(p);
        return list;
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override
    public void tickEntities() { super.tickEntities(); }

    /** The client's game time runs on with each client tick (the server's time packets keep it in step). */
    public void tick(BooleanSupplier hasTimeLeft) { gameTime++; }
}
