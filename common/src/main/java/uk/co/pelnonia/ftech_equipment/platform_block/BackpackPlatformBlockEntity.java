package uk.co.pelnonia.ftech_equipment.platform_block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.pelnonia.f_tech.machines.abstract_machine.AbstractMachineBlockEntity;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemComponent;

/**
 * Pad that links to one backpack-wearing player standing above it. It pushes input slots 0–8 into
 * that backpack, pulls backpack contents into output slots 9–17, and records item flights for the
 * client to animate. PlatformClaims keeps a single owning platform id per player.
 */
public class BackpackPlatformBlockEntity extends AbstractMachineBlockEntity
{
	private static final Logger LOGGER = LoggerFactory.getLogger("f_tech_equipment/backpack_platform");

	// Ticks between player scans.
	private static final int SCAN_PERIOD_TICKS = 5;
	// 0.1 per tick → ~10 ticks (0.5s) full animation.
	private static final float PROGRESS_DELTA_PER_TICK = 0.1f;

	// Minimum ticks between throttled block updates.
	private static final int SYNC_PERIOD_TICKS = 4;

	// How far above the platform top the scan box reaches (plus one block).
	private static final double SCAN_HEIGHT_ABOVE = 5.0;
	// Horizontal radius around the platform's top-centre within which a
	// player counts as standing on the pad.
	private static final double SCAN_RADIUS = 0.85;

	/**
	 * A flight lasts 12 ticks and is pruned once more than 17 ticks (12 +
	 * FLIGHT_KEEP_AFTER_END_TICKS) have passed since its start.
	 */
	public static final int FLIGHT_DURATION_TICKS = 12;
	// Side sign of a flight: +1 = item flying into the backpack; outgoing
	// flights from the backpack use -1.
	private static final byte FLIGHT_SIDE_TO_BACKPACK = 1;
	// Keep flight records around this many ticks AFTER their scheduled end
	// before considering them fully expired.
	private static final int FLIGHT_KEEP_AFTER_END_TICKS = 5;

	/**
	 * One animated transfer. startTick is level game time, so saved flights stay aligned with
	 * pruning after a reload.
	 */
	public record ItemFlight(ItemStack item, byte sideSign, long startTick, int durationTicks)
	{
	}

	/**
	 * Static registry from a platform's uniqueId to its block entity, shared by every level.
	 * findActiveFor resolves claim owners through it, and each access is synchronized.
	 */
	private static final Map<UUID, BackpackPlatformBlockEntity> BY_UNIQUE_ID = new HashMap<>();

	/**
	 * Clears all entries from the in-memory platform registry.
	 */
	public static synchronized void clearRegistry()
	{
		// Loaded platforms put themselves back on their next server tick, because ensureUniqueId
		// repeats the put every tick.
		BY_UNIQUE_ID.clear();
	}

	/**
	 * Returns the backpack platform that has claimed the given player and is
	 * fully connected to them, or null if none qualifies.
	 */
	@Nullable
	public static synchronized BackpackPlatformBlockEntity findActiveFor(Player player)
	{
		// All checks must pass: the player's claim names a platform, that platform is registered,
		// it is connected to this same player, and progress is full. A platform still animating or
		// switching players yields null.
		UUID platformId = PlatformClaims.getOwner(player.m_20148_());
		if (platformId == null)
		{
			return null;
		}

		BackpackPlatformBlockEntity be = BY_UNIQUE_ID.get(platformId);
		if (be == null || be.m_58901_())
		{
			return null;
		}

		if (!Objects.equals(be.getConnectedPlayerUUID(), player.m_20148_()))
		{
			return null;
		}

		// advanceProgress clamps to exactly 1.0f, so this test can pass.
		if (be.getConnectionProgress() < 1.0f)
		{
			return null;
		}

		return be;
	}

	// Players currently inside this platform's scan zone, mapped to the game
	// tick they were first seen. Drives target claim selection.
	private final Map<UUID, Long> candidates = new HashMap<>();

	// 0.0 → 1.0 over 0.5s. Drains toward 0 while the target differs from
	// the connected player.
	private float connectionProgress = 0.0f;
	// The player this platform has currently committed to. Switches to the
	// target only once progress has drained to 0.
	@Nullable
	private UUID connectedPlayerUUID;
	// Player most recently claimed by this platform.
	@Nullable
	private UUID targetPlayerUUID;

	/**
	 * Holds flights in both directions. It is pruned by age and written to the saved tag.
	 */
	private final List<ItemFlight> activeFlights = new ArrayList<>();

	// State at the last block update; updates are throttled to one per
	// SYNC_PERIOD_TICKS.
	private long lastSyncedTick = Long.MIN_VALUE;
	private float lastSyncedProgress = -1.0f;
	@Nullable
	private UUID lastSyncedConnected;
	@Nullable
	private UUID lastSyncedTarget;
	private boolean syncDirty = false;
	// Set by flight spawns to bypass the sync throttle.
	private boolean forceSyncNow = false;

	/**
	 * Created lazily on the first server tick and saved as UniqueId, so claims and registry keys
	 * keep the same id across reloads.
	 */
	private UUID uniqueId;

	public BackpackPlatformBlockEntity(BlockPos pos, BlockState state)
	{
		super(
			BackpackPlatformInit.BACKPACK_PLATFORM_BLOCK_ENTITY.get(),
			pos,
			state,
			// Slots 0–8 are input; only these auto-drain to the backpack.
			new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8},
			// Slots 9–17 are output; auto-eject fills them from the backpack.
			new int[]{9, 10, 11, 12, 13, 14, 15, 16, 17},
			0,
			0,
			0,
			false
		);
	}

	public int getMaxProcessProgress()
	{
		return 1;
	}

	/**
	 * The menu gets _propertyDelegate, so its container data comes from this block entity.
	 */
	@Nullable
	public AbstractContainerMenu m_7208_(int syncId, Inventory playerInventory, Player player)
	{
		return new BackpackPlatformMenu(syncId, playerInventory, this, this._propertyDelegate);
	}

	public float getConnectionProgress()
	{
		return this.connectionProgress;
	}

	@Nullable
	public UUID getConnectedPlayerUUID()
	{
		return this.connectedPlayerUUID;
	}

	@Nullable
	public UUID getTargetPlayerUUID()
	{
		return this.targetPlayerUUID;
	}

	/**
	 * Read-only view over the live list; it changes as flights are added and pruned.
	 */
	public List<ItemFlight> getActiveFlights()
	{
		return Collections.unmodifiableList(this.activeFlights);
	}

	public void serverTickExtra()
	{
		if (this.f_58857_ == null || this.f_58857_.m_5776_())
			return;

		this.ensureUniqueId();

		// Scans and claims run only on game times divisible by 5 (0, 5, 10, …). Progress,
		// transfers and syncing run every tick.
		if (this.f_58857_.m_46467_() % SCAN_PERIOD_TICKS == 0L)
		{
			this.scanAndUpdateCandidates();
			this.pickActivePlayerAndClaim();
		}

		// Progress advances before the transfers, so items can move in the same tick the
		// connection reaches 1.0.
		this.advanceProgress();
		this.pruneOldFlights();
		this.tryTransferToBackpack();
		this.tryAutoEjectToPlatform();
		// Sync runs last so one block update carries every change made this tick.
		this.maybeSync();
	}

	// Drop flights whose animation has definitively ended. Without this the
	// list grows unbounded.
	private void pruneOldFlights()
	{
		if (this.activeFlights.isEmpty())
			return;
		long now = this.f_58857_.m_46467_();
		// Example: a flight started at tick 100 with duration 12 is removed at tick 118, when 18 >
		// 17.
		boolean removed = this.activeFlights.removeIf(f ->
			now - f.startTick() > f.durationTicks() + FLIGHT_KEEP_AFTER_END_TICKS);
		if (removed)
			this.syncDirty = true;
	}

	// Once connected at 1.0, move the first non-empty input slot into the
	// connected player's backpack and record a flight so the client can
	// render a flying copy.
	private void tryTransferToBackpack()
	{
		if (this.connectedPlayerUUID == null) return;
		if (this.connectionProgress < 1.0f) return;
		Player player = this.f_58857_.m_46003_(this.connectedPlayerUUID);
		if (player == null) return;

		ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
		if (backpack == null || backpack.m_41619_()) return;

		// Store in the backpack first, then remove only what was stored
		// from the platform slot.
		for (int slotIdx : this._inputSlots)
		{
			ItemStack source = this._inventory.get(slotIdx);
			if (source.m_41619_()) continue;

			int desired = source.m_41613_();
			ItemStack visual = source.m_41777_();
			int notStored = BackpackItem.storeItemStack(source, backpack);
			// Example: 40 in the slot and a return of 10 gives stored = 30, so the slot is shrunk
			// by 30 and the flight shows 30.
			int stored = desired - notStored;
			// At most one slot is handled per tick. The first non-empty input slot either moves
			// items or ends the pass, so later slots wait.
			if (stored <= 0) return;

			source.m_41774_(stored);
			visual.m_41764_(stored);

			this.activeFlights.add(new ItemFlight(visual, FLIGHT_SIDE_TO_BACKPACK,
				this.f_58857_.m_46467_(), FLIGHT_DURATION_TICKS));
			this.syncDirty = true;
			this.forceSyncNow = true;
			this.m_6596_();
			return;
		}
	}

	// Per-tick output pump: find the first non-empty entry of the backpack's
	// read-only inventory view, and retrieve at most one stack of it, limited
	// to what the output slots can hold. The backpack is only mutated once
	// we know the item can be placed.
	private void tryAutoEjectToPlatform()
	{
		if (this.connectedPlayerUUID == null) return;
		if (this.connectionProgress < 1.0f) return;
		Player player = this.f_58857_.m_46003_(this.connectedPlayerUUID);
		if (player == null) return;

		ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
		if (backpack == null || backpack.m_41619_()) return;
		if (!BackpackItem.isAutoEjectEnabled(backpack)) return;

		// Find the first non-empty backpack entry (read-only view).
		List<BackpackItemComponent> inventory =
			BackpackItem.getReadonlyInventory(backpack, false);

		BackpackItemComponent next = null;
		for (var component : inventory)
		{
			if (component.count() > 0 && !component.item().m_41619_())
			{
				next = component;
				break;
			}
		}
		if (next == null) return;

		// Peel exactly one stack (or less if less is banked) of this item.
		ItemStack reference = next.item().m_41777_();
		// Example: max stack 64, 100 banked, room for 20 in the output → oneStack 64, fit 20, and
		// only 20 are requested.
		int oneStack = Math.min(reference.m_41741_(), next.count());
		int fit = Math.min(oneStack, this.outputSpaceFor(reference));
		if (fit <= 0) return;

		reference.m_41764_(fit);
		ItemStack retrieved = BackpackItem.retrieveItemStack(reference, backpack);
		if (retrieved == null || retrieved.m_41619_()) return;

		// Whatever doesn't fit into the output goes straight back into the
		// backpack.
		int inserted = this.tryInsertToOutput(retrieved);
		// tryInsertToOutput leaves retrieved's count unchanged, so the leftover is worked out here
		// from its count.
		int leftover = retrieved.m_41613_() - inserted;
		if (leftover > 0)
		{
			ItemStack putBack = retrieved.m_41777_();
			putBack.m_41764_(leftover);
			BackpackItem.storeItemStack(putBack, backpack);
		}

		if (inserted <= 0) return;

		ItemStack visual = retrieved.m_41777_();
		visual.m_41764_(inserted);
		this.spawnOutgoingFlight(visual);
	}

	// How many more items would fit into the output slots (existing capacity
	// + free slots).
	private int outputSpaceFor(ItemStack stack)
	{
		int space = 0;
		for (int slotIdx : this._outputSlots)
		{
			ItemStack existing = this._inventory.get(slotIdx);
			if (existing.m_41619_())
			{
				// An empty slot takes a full stack of the incoming item. Example: nine empty
				// output slots and max stack 64 → 576.
				space += stack.m_41741_();
			}
			else if (BackpackItem.canStacksTogether(existing, stack))
			{
				// The max with 0 keeps a slot holding more than its max from lowering the total.
				space += Math.max(0, existing.m_41741_() - existing.m_41613_());
			}
		}
		return space;
	}

	/**
	 * Runs every server tick. The id is made once and the entity marked changed so it gets saved.
	 * The registry put repeats each tick.
	 */
	private void ensureUniqueId()
	{
		if (this.uniqueId == null)
		{
			this.uniqueId = UUID.randomUUID();
			this.m_6596_();
		}
		synchronized (BY_UNIQUE_ID)
		{
			BY_UNIQUE_ID.put(this.uniqueId, this);
		}
	}

	// Top-centre of the platform in world space. Reads the model FACING so
	// the origin matches the rendered pad's top face.
	private Vec3 platformTopCenter()
	{
		BlockPos pos = this.m_58899_();
		Direction facing = this.m_58900_().m_61143_(BackpackPlatformBlock.FACING);
		double cx;
		double cz;
		// Picks one top corner of the block by FACING, with no half-block offset. Example: EAST at
		// (10, 64, 20) gives (11, 65, 20); NORTH gives (11, 65, 21).
		switch (facing)
		{
			case SOUTH -> { cx = pos.m_123341_();     cz = pos.m_123343_();     }
			case EAST  -> { cx = pos.m_123341_() + 1; cz = pos.m_123343_();     }
			case WEST  -> { cx = pos.m_123341_();     cz = pos.m_123343_() + 1; }
			default    -> { cx = pos.m_123341_() + 1; cz = pos.m_123343_() + 1; } // NORTH
		}
		return new Vec3(cx, pos.m_123342_() + 1, cz);
	}

	// Detection: a player is a candidate iff (a) they are inside the box
	// reaching from the platform top up to SCAN_HEIGHT_ABOVE + 1, (b) their
	// XZ is within SCAN_RADIUS of the platform's top-centre, and (c) they
	// wear a backpack with line of sight to the platform.
	private void scanAndUpdateCandidates()
	{
		BlockPos pos = this.m_58899_();
		Vec3 platformTopCenter = this.platformTopCenter();
		// Slightly inflate to catch players right at the radius edge.
		double radiusSq = SCAN_RADIUS * SCAN_RADIUS;
		// The box half-width is 1.15 (0.85 + 0.3). The XZ distance check below applies the exact
		// radius.
		double aabbHalf = SCAN_RADIUS + 0.3;
		// The vertical span runs from pos.y + 1 to pos.y + 7. Example: a platform at y 64 scans y
		// 65–71.
		AABB box = new AABB(
			platformTopCenter.f_82479_ - aabbHalf, pos.m_123342_() + 1,                                       platformTopCenter.f_82481_ - aabbHalf,
			platformTopCenter.f_82479_ + aabbHalf, pos.m_123342_() + 1 + SCAN_HEIGHT_ABOVE + 1.0,             platformTopCenter.f_82481_ + aabbHalf
		);

		Set<UUID> seenThisTick = new HashSet<>();
		List<Player> nearby = this.f_58857_.m_45976_(Player.class, box);
		for (Player player : nearby)
		{
			if (player.m_5833_() || player.m_213877_())
			{
				continue;
			}
			// Horizontal distance from platform top-centre; only XZ counts
			// for the "over the platform" test.
			double dx = player.m_20185_() - platformTopCenter.f_82479_;
			double dz = player.m_20189_() - platformTopCenter.f_82481_;
			if (dx * dx + dz * dz > radiusSq)
			{
				continue;
			}
			// Backpack must be on them to even consider them.
			ItemStack backpack = FTechEquipment.getBackpackOnPlayer(player);
			if (backpack == null || backpack.m_41619_())
			{
				continue;
			}
			// The player must have line of sight to the platform.
			if (!BackpackItem.lineOfSightToPos(platformTopCenter, player))
			{
				continue;
			}
			UUID uuid = player.m_20148_();
			seenThisTick.add(uuid);
			// First-seen game-tick stamp. Re-scans of an already-tracked
			// player leave this value alone.
			this.candidates.computeIfAbsent(uuid, u -> this.f_58857_.m_46467_());
		}

		// Drop candidates that were not seen in this scan.
		this.candidates.keySet().retainAll(seenThisTick);
	}

	// Cooperative target pick: walk candidates in arrival order, take the
	// first one we can claim. Replace our existing claim only if a different
	// player needs to take over.
	private void pickActivePlayerAndClaim()
	{
		// Arrival-order, then UUID for stable tie-breaks.
		List<Map.Entry<UUID, Long>> sorted = new ArrayList<>(this.candidates.entrySet());
		sorted.sort(Comparator.<Map.Entry<UUID, Long>, Long>comparing(Map.Entry::getValue)
			.thenComparing(Map.Entry::getKey));
		UUID newTarget = null;
		for (Map.Entry<UUID, Long> entry : sorted)
		{
			UUID candidate = entry.getKey();
			UUID currentOwner = PlatformClaims.getOwner(candidate);
			// Only unclaimed players, or players already claimed by this platform, are tried. A
			// player claimed by another platform is skipped even if they arrived first.
			if (currentOwner == null || currentOwner.equals(this.uniqueId))
			{
				if (PlatformClaims.tryClaim(candidate, this.uniqueId))
				{
					newTarget = candidate;
					break;
				}
			}
		}

		// This also runs when nothing could be claimed. newTarget is then null, the old claim is
		// released, and progress drains.
		if (!Objects.equals(newTarget, this.targetPlayerUUID))
		{
			// Release the claim on the previous target, if we still hold it.
			if (this.targetPlayerUUID != null)
			{
				PlatformClaims.releaseIfHolds(this.targetPlayerUUID, this.uniqueId);
			}
			UUID prevTarget = this.targetPlayerUUID;
			this.targetPlayerUUID = newTarget;
			this.syncDirty = true;
			this.m_6596_();
			LOGGER.info("{} target: {} -> {}",
				this.m_58899_().m_123344_(), prevTarget, newTarget);
		}
	}

	// Connection animation: when target and connected match, slide toward
	// 1 (or 0 if both null); otherwise drain to 0 and then switch the
	// connected player to the target.
	private void advanceProgress()
	{
		boolean changed = false;
		if (Objects.equals(this.targetPlayerUUID, this.connectedPlayerUUID))
		{
			// Steady state — progress slides toward 1 (or 0 if both null).
			float goal = (this.targetPlayerUUID == null) ? 0.0f : 1.0f;
			if (this.connectionProgress < goal)
			{
				// Clamping to goal makes progress land on exactly 1.0f or 0.0f, which the exact
				// comparisons elsewhere rely on. Going from 0 to 1 takes about 10 ticks.
				this.connectionProgress = Math.min(goal, this.connectionProgress + PROGRESS_DELTA_PER_TICK);
				changed = true;
			}
			else if (this.connectionProgress > goal)
			{
				this.connectionProgress = Math.max(goal, this.connectionProgress - PROGRESS_DELTA_PER_TICK);
				changed = true;
			}
		}
		else
		{
			// Conflict — drain toward 0, then snap connected to new target.
			if (this.connectionProgress > 0.0f)
			{
				this.connectionProgress = Math.max(0.0f, this.connectionProgress - PROGRESS_DELTA_PER_TICK);
				changed = true;
			}
			// The switch happens in the same tick progress reaches 0. From the next tick progress
			// climbs toward 1 for the new player, or stays at 0 if it is null. A handover from 1.0
			// takes about 20 ticks.
			if (this.connectionProgress <= 0.0f)
			{
				this.connectedPlayerUUID = this.targetPlayerUUID;
				changed = true;
			}
		}
		if (changed)
		{
			this.syncDirty = true;
			// Mark dirty so chunk-save captures the latest progress.
			this.m_6596_();
		}
	}

	// Sends a block update when dirty. Within SYNC_PERIOD_TICKS of the last
	// update it is skipped unless forced or the animation has settled.
	private void maybeSync()
	{
		if (!this.syncDirty || this.f_58857_ == null)
		{
			return;
		}

		long now = this.f_58857_.m_46467_();
		// Example: with the last sync at tick 100, a change at tick 102 waits until tick 104
		// unless it is forced or the animation has settled.
		if (!this.forceSyncNow && now - this.lastSyncedTick < SYNC_PERIOD_TICKS)
		{
			boolean reachedGoal = Objects.equals(this.targetPlayerUUID, this.connectedPlayerUUID)
				&& (this.connectionProgress == 0.0f || this.connectionProgress == 1.0f);
			if (!reachedGoal)
			{
				return;
			}
		}
		BlockState s = this.m_58900_();
		this.f_58857_.m_7260_(this.m_58899_(), s, s, 2);
		this.lastSyncedTick = now;
		this.lastSyncedProgress = this.connectionProgress;
		this.lastSyncedConnected = this.connectedPlayerUUID;
		this.lastSyncedTarget = this.targetPlayerUUID;
		this.syncDirty = false;
		this.forceSyncNow = false;
	}

	@Override
	public void m_7651_()
	{
		super.m_7651_();
		// Server only. A platform that never ticked has no id, and every claim is made after its
		// id exists, so it holds no claims.
		if (this.f_58857_ == null || this.f_58857_.m_5776_() || this.uniqueId == null)
		{
			return;
		}
		// Release this platform's claims, then drop the local registry entry.
		PlatformClaims.releasePlatform(this.uniqueId);
		synchronized (BY_UNIQUE_ID)
		{
			// The two-argument remove leaves the entry alone if the id now maps to another
			// instance.
			BY_UNIQUE_ID.remove(this.uniqueId, this);
		}
	}

	/**
	 * Adds up to the stack's count to the output slots and returns how many went in. The stack's
	 * own count is not reduced, so callers handle the remainder. Example: 70 items with one slot
	 * at 60/64 and the rest empty → 4 merged, 64 into one empty slot, 2 into the next.
	 */
	public int tryInsertToOutput(ItemStack stack)
	{
		if (stack.m_41619_()) return 0;
		int initialCount = stack.m_41613_();
		int remaining = initialCount;

		// First merge into compatible output stacks with free space, then
		// fill empty output slots, one max-size stack per slot.
		for (int slotIdx : this._outputSlots)
		{
			if (remaining <= 0) break;
			ItemStack existing = this._inventory.get(slotIdx);
			if (!existing.m_41619_() && BackpackItem.canStacksTogether(existing, stack))
			{
				int space = existing.m_41741_() - existing.m_41613_();
				if (space > 0)
				{
					int toAdd = Math.min(space, remaining);
					existing.m_41769_(toAdd);
					remaining -= toAdd;
				}
			}
		}

		for (int slotIdx : this._outputSlots)
		{
			if (remaining <= 0) break;
			if (this._inventory.get(slotIdx).m_41619_())
			{
				int toAdd = Math.min(stack.m_41741_(), remaining);
				ItemStack newStack = stack.m_41777_();
				newStack.m_41764_(toAdd);
				this._inventory.set(slotIdx, newStack);
				remaining -= toAdd;
			}
		}

		int inserted = initialCount - remaining;
		if (inserted > 0)
		{
			this.m_6596_();
		}
		return inserted;
	}

	/**
	 * Records a -1 flight for items leaving the backpack. Calls on the client and empty stacks do
	 * nothing.
	 */
	public void spawnOutgoingFlight(ItemStack item)
	{
		if (this.f_58857_ == null || this.f_58857_.m_5776_() || item.m_41619_())
		{
			return;
		}
		this.activeFlights.add(new ItemFlight(item.m_41777_(), (byte) -1,
			this.f_58857_.m_46467_(), FLIGHT_DURATION_TICKS));
		this.syncDirty = true;
		// Bypass the sync throttle so the flight shows up right away.
		this.forceSyncNow = true;
		this.m_6596_();
	}

	public AABB getRenderBoundingBox()
	{
		BlockPos p = this.m_58899_();
		// Covers the block plus one block on each horizontal side and the full scan height:
		// x−1..x+2, y..y+7.
		return new AABB(
			p.m_123341_() - 1, p.m_123342_(), p.m_123343_() - 1,
			p.m_123341_() + 2, p.m_123342_() + 1 + SCAN_HEIGHT_ABOVE + 1.0, p.m_123343_() + 2
		);
	}

	@Override
	public void m_183515_(CompoundTag tag)
	{
		super.m_183515_(tag);
		if (this.uniqueId != null)
		{
			// These keys must match the reads in the load method below. Absent player keys load as
			// null.
			tag.m_128362_("UniqueId", this.uniqueId);
		}
		// Save animation state so the client doesn't snap back to 0 on reload.
		tag.m_128350_("ConnectionProgress", this.connectionProgress);
		if (this.connectedPlayerUUID != null)
			tag.m_128362_("ConnectedPlayer", this.connectedPlayerUUID);
		if (this.targetPlayerUUID != null)
			tag.m_128362_("TargetPlayer", this.targetPlayerUUID);
		ListTag flightsTag = new ListTag();
		for (ItemFlight flight : this.activeFlights)
		{
			CompoundTag flightTag = new CompoundTag();
			flightTag.m_128365_("Item", flight.item().m_41739_(new CompoundTag()));
			flightTag.m_128344_("Side", flight.sideSign());
			flightTag.m_128356_("Start", flight.startTick());
			flightTag.m_128405_("Dur", flight.durationTicks());
			flightsTag.add(flightTag);
		}
		tag.m_128365_("Flights", flightsTag);
	}

	@Override
	public void m_142466_(CompoundTag tag)
	{
		super.m_142466_(tag);
		if (tag.m_128403_("UniqueId"))
		{
			this.uniqueId = tag.m_128342_("UniqueId");
		}
		this.connectionProgress = tag.m_128457_("ConnectionProgress");
		this.connectedPlayerUUID = tag.m_128403_("ConnectedPlayer") ? tag.m_128342_("ConnectedPlayer") : null;
		this.targetPlayerUUID = tag.m_128403_("TargetPlayer") ? tag.m_128342_("TargetPlayer") : null;
		// Replace (not append) — loading can happen on a block entity that
		// already has in-memory state.
		this.activeFlights.clear();
		// 9 = list tag, 10 = compound tag
		if (tag.m_128425_("Flights", 9))
		{
			ListTag flightsTag = tag.m_128437_("Flights", 10);
			for (int i = 0; i < flightsTag.size(); i++)
			{
				CompoundTag flightTag = flightsTag.m_128728_(i);
				this.activeFlights.add(new ItemFlight(
					ItemStack.m_41712_(flightTag.m_128469_("Item")),
					flightTag.m_128445_("Side"),
					flightTag.m_128454_("Start"),
					flightTag.m_128451_("Dur")
				));
			}
		}
	}
}
