// Stand-in for Minecraft's Level: block states by position (missing = air), block entities, entities, scheduled ticks;
// sounds, level events, entity events and block-breaking progress are recorded in public lists.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public record SoundPlay(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record LevelEvent(Player player, int type, BlockPos pos, int data) {}
    public record BreakProgress(int id, BlockPos pos, int progress) {}
    public record EntityEvent(Entity entity, byte id) {}

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected long gameTime;
    private final Map<Long, BlockState> blocks = new LinkedHashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final List<SoundPlay> sounds = new ArrayList<>();
    public final List<LevelEvent> levelEvents = new ArrayList<>();
    public final List<BreakProgress> breakProgress = new ArrayList<>();
    public final List<EntityEvent> entityEvents = new ArrayList<>();
    private DamageSources damageSources;

    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ---- blocks ----
    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Any position without a stored state reads as air, at any height. Minecraft returns void
        // air for positions outside the build height.
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** Every block entity of the level (renderers draw them). */
    public Iterable<BlockEntity> blockEntities() { return blockEntities.values(); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.asLong());
        if (be != null) be.setRemoved();
    }

    /** Flags as Minecraft's: 1 neighbours (not modelled), 2 send to clients, 64 moved by a piston. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Unlike Minecraft's setBlock, this one has no build-height check, no lighting update and
        // no neighbour shape updates. A block can be placed at any height, and neighbouring states
        // are never reshaped to the new block.
        BlockState old = getBlockState(pos);
        if (Objects.equals(old, state)) return false;
        long key = pos.asLong();
        if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
        boolean moved = (flags & 64) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        else if (!old.is(state.getBlock()) && old.hasBlockEntity()) removeBlockEntity(pos);
        if (!getBlockState(pos).is(state.getBlock())) return false;
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (state.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(pos);
            if (be != null) be.setBlockState(state);
            else if (state.getBlock() instanceof EntityBlock eb && (be = eb.newBlockEntity(pos, state)) != null) setBlockEntity(be);
        }
        if ((flags & 2) != 0 && (!isClientSide || (flags & 4) == 0)) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /** No spawn protection or world border here: every player may modify every position. */
    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (moved ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        levelEvent(2001, pos, Block.getId(state));
        if (drop) Block.dropResources(state, this, pos, state.hasBlockEntity() ? getBlockEntity(pos) : null, breaker, ItemStack.EMPTY);
        return setBlock(pos, fluid.createLegacyBlock(), 3);
    }

    /** Tells watchers that the block (or its block entity's data) at pos changed; ServerLevel sends it to the players. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Client levels drop scheduled ticks (as Minecraft's); ServerLevel keeps and runs them. */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {}

    /** Block entities tick through their block's ticker (Block.getTicker), looked up each tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos().asLong()) != be) continue;
            BlockState state = be.getBlockState();
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.getTicker(this, state, be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    // ---- entities ----
    /** Ticks every live entity that rides nothing (Entity.tick), then its passengers (rideTick); forgets removed ones. */
    protected void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) if (!e.isRemoved() && !e.isPassenger()) { e.tick(); tickPassengers(e); }
        entities.values().removeIf(Entity::isRemoved);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : List.copyOf(vehicle.getPassengers()))
            if (!p.isRemoved() && p.getVehicle() == vehicle) { p.rideTick(); tickPassengers(p); }
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Iterable<Entity> getAllEntities() { return entities.values().stream().filter(e -> !e.isRemoved()).toList(); }

    public boolean addFreshEntity(Entity entity) {
        // Entities are keyed by their int id, so an entity whose id is already present is refused.
        // One that only repeats another's UUID is accepted. Minecraft's server level refuses an
        // entity whose UUID is already in use.
        return !entity.isRemoved() && entities.putIfAbsent(entity.getId(), entity) == null;
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof Player p) list.add(p);
        return list;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) list.add(e);
        return list;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : getAllEntities()) if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) list.add(type.cast(e));
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> !e.isSpectator()); }

    /** True when no block collision shape and no collidable entity (boats...) intersects the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Each block's collision shape counts only as its bounding box, so a shape with gaps such
        // as stairs blocks its whole box. Minecraft tests the shape's own boxes and also the world
        // border.
        for (int x = Mth.floor(box.minX); x < (int) Math.ceil(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y < (int) Math.ceil(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z < (int) Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty() && shape.bounds().move(pos).intersects(box)) return false;
                }
        return getEntities(entity, box, Entity::canBeCollidedWith).isEmpty();
    }

    // ---- recorded effects ----
    @Override
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new SoundPlay(player, x, y, z, sound, source, volume, pitch));
    }

    @Override
    public void levelEvent(Player player, int type, BlockPos pos, int data) { levelEvents.add(new LevelEvent(player, type, pos.immutable(), data)); }

    /** An entity's status event for the clients (e.g. 47/48: the item in the main/off hand broke). */
    public void broadcastEntityEvent(Entity entity, byte id) { entityEvents.add(new EntityEvent(entity, id)); }

    /** progress 0..9 shows a crack stage; anything else clears it. */
    public void destroyBlockProgress(int id, BlockPos pos, int progress) { breakProgress.add(new BreakProgress(id, pos.immutable(), progress)); }
}
