/*
 * Decides for each 1024-block cell whether it holds a town site and where, from a hash of the cell
 * coordinates and a per-level value, and caches that answer in SITES. Every 40 ticks, scan checks
 * the cells around each far-out End player and queues unbuilt sites within range into PENDING.
 * Each tick then builds at most one queued town and records its cell key in the saved Data, so it
 * is never built twice. QUEUED and VERIFIED keep cells from being queued twice or rechecked and
 * are emptied when the server stops, and a matching locate command is answered by findNearest.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Small ruined towns on the outer End islands. Each 1024-block cell may hold
 * one site, chosen from the seed and the cell coordinates alone; the town is
 * built once a player in the End comes within range of its site.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DeadEndTownGeneration {

	private DeadEndTownGeneration() {}

	private static final Logger LOGGER = LogUtils.getLogger();

	public static final String ID = "goldswands:dead_end_town";

	public static final ResourceLocation LOOT = new ResourceLocation("goldswands", "chests/dead_end_town");

	/**
	 * Side of a square cell in blocks; cell coordinates are block coordinates floor-divided by
	 * this, so block -1 falls in cell -1.
	 */
	private static final int CELL = 1024;

	/** One candidate site per {@code ONE_IN} cells. */
	private static final int ONE_IN = 3;

	/** No town within this radius of the origin, so they stay far. */
	private static final int MIN_DISTANCE = 1100;

	/** A site is queued once a player is within this many blocks of it horizontally. */
	private static final int SCAN_RANGE = 160;

	private static final long SALT = 0x44454144L; // "DEAD"

	/**
	 * One queued build: the level, the packed cell key (used for the saved record and to seed the
	 * layout) and the chosen centre.
	 */
	private record Job(ServerLevel level, long key, BlockPos centre) {}

	/**
	 * FIFO of builds; onServerTick polls one per tick, so several queued towns are spread over
	 * consecutive ticks.
	 */
	private static final Deque<Job> PENDING = new ArrayDeque<>();

	/**
	 * Keys currently waiting in PENDING, so a later scan cannot queue the same cell again before
	 * its job has run.
	 */
	private static final Set<Long> QUEUED = new HashSet<>();

	/**
	 * Keys needing no more work this session: cells with no site, or whose town is built. Held
	 * only in memory; the saved Data is the lasting record.
	 */
	private static final Set<Long> VERIFIED = new HashSet<>();

	/**
	 * Per-cell cache of computeSite results; NONE marks a cell with no site, so negative answers
	 * are cached too and the heightmap sampling is not repeated.
	 */
	private static final Map<Long, BlockPos> SITES = new HashMap<>();

	/**
	 * Compared by reference in siteOf, so only this exact object means no site.
	 */
	private static final BlockPos NONE = new BlockPos(0, Integer.MIN_VALUE, 0);

	/**
	 * Packs the low 32 bits of each cell coordinate into one long, x low and z high; e.g. cx = -1,
	 * cz = 2 gives 0x00000002FFFFFFFF. The masks stop a negative cx from sign-extending over cz.
	 */
	private static long key(long cx, long cz) {
		return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
	}

	/**
	 * Mixes the coordinates and salt with separate odd multipliers, then applies two xor-shift and
	 * multiply rounds so neighbouring cells give unrelated bits; the same inputs always give the
	 * same value.
	 */
	private static long hash(long a, long b, long salt) {
		long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ salt * 0x165667B19E3779F9L;
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		return h;
	}

	/** Surface height from the chunk generator, without loading the chunk. */
	private static int ground(ServerLevel level, int x, int z) {
		// Depends only on the chunk generator, so the same column always gives the same height and
		// site choice does not change after towns are placed.
		return level.m_7726_().m_8481_().m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
				level, level.m_7726_().m_214994_());
	}

	/**
	 * Returns the site for a cell, or null, computing it at most once per cell until
	 * onServerStopping clears SITES; both scan and findNearest go through here.
	 */
	@Nullable
	public static BlockPos siteOf(ServerLevel level, long cx, long cz) {
		long k = key(cx, cz);
		BlockPos cached = SITES.get(k);
		if (cached != null) {
			return cached == NONE ? null : cached;
		}
		BlockPos site = computeSite(level, cx, cz);
		SITES.put(k, site == null ? NONE : site);
		return site;
	}

	@Nullable
	private static BlockPos computeSite(ServerLevel level, long cx, long cz) {
		// Only cells whose hash is a multiple of ONE_IN go on; floorMod keeps a negative hash in
		// 0..2, so about one cell in three is a candidate.
		long h = hash(cx, cz, SALT + level.m_7328_());
		if (Math.floorMod(h, ONE_IN) != 0) {
			return null;
		}

		// Places the base point 200 to 823 blocks into the cell (floorMod over 624 values), using
		// different hash bits for x and z. The search below reaches at most 46 blocks from it, so
		// every sample stays inside the cell.
		int x0 = (int) (cx * CELL) + 200 + Math.floorMod(h >>> 8, CELL - 400);
		int z0 = (int) (cz * CELL) + 200 + Math.floorMod(h >>> 24, CELL - 400);
		// Cells whose base point lies within MIN_DISTANCE blocks of 0,0 get no site, whatever
		// their hash.
		if (Math.hypot(x0, z0) < MIN_DISTANCE) {
			return null;
		}

		// Try a 5x5 grid of candidates 16 blocks apart and keep the one with
		// the most solid land at a similar level around it (3x3 samples 14
		// blocks apart); at least 8 of the 9 samples must pass.
		int floor = level.m_141937_() + 10;
		BlockPos best = null;
		int bestScore = 0;
		for (int i = -2; i <= 2; i++) {
			for (int j = -2; j <= 2; j++) {
				int x = x0 + i * 16;
				int z = z0 + j * 16;
				int centre = ground(level, x, z);
				// Columns at or below ten blocks over the level's minimum height count as having
				// no ground and are not candidates.
				if (centre <= floor) {
					continue;
				}

				int score = 0;
				for (int a = -1; a <= 1; a++) {
					for (int b = -1; b <= 1; b++) {
						int g = ground(level, x + a * 14, z + b * 14);
						if (g > floor && Math.abs(g - centre) <= 6) {
							score++;
						}
					}
				}
				// The strict comparison keeps the first candidate to reach a score, scanning i
				// then j from -2, so ties go to the lower x offset, then the lower z offset.
				if (score > bestScore) {
					bestScore = score;
					// The y stored here is the generator height; build rereads the real height
					// from the loaded level.
					best = new BlockPos(x, centre, z);
				}
			}
		}

		// If every candidate was skipped, bestScore is still 0 and the cell has no site.
		return bestScore >= 8 ? best : null;
	}

	/**
	 * Checks the 3x3 cells around each End player more than 940 blocks from 0,0. A site is queued
	 * only once the player is within SCAN_RANGE horizontally; cells with no site or an already
	 * built town go into VERIFIED so later scans skip them.
	 */
	private static void scan(ServerLevel level) {
		for (ServerPlayer player : level.m_6907_()) {
			if (Math.hypot(player.m_20185_(), player.m_20189_()) < 940.0) {
				continue;
			}
			long bx = Math.floorDiv(player.m_146903_(), CELL);
			long bz = Math.floorDiv(player.m_146907_(), CELL);
			for (long dx = -1; dx <= 1; dx++) {
				for (long dz = -1; dz <= 1; dz++) {
					long cx = bx + dx;
					long cz = bz + dz;
					long k = key(cx, cz);
					if (VERIFIED.contains(k) || QUEUED.contains(k)) {
						continue;
					}

					BlockPos site = siteOf(level, cx, cz);
					if (site == null) {
						VERIFIED.add(k);
					} else if (site.m_123331_(player.m_20183_().m_175288_(site.m_123342_())) > SCAN_RANGE * (double) SCAN_RANGE) {
						continue;
					} else if (Data.get(level).built.contains(k)) {
						VERIFIED.add(k);
					} else {
						// Marking QUEUED before enqueueing keeps players with overlapping
						// neighbourhoods in one scan from adding the same job twice.
						QUEUED.add(k);
						PENDING.addLast(new Job(level, k, site));
					}
				}
			}
		}
	}

	/**
	 * Runs in the END phase of each server tick: when the server's tick counter is a multiple of
	 * 40 it scans the End if players are there, and every tick it builds at most one pending town.
	 */
	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}

		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server != null && server.m_129921_() % 40 == 0) {
			ServerLevel end = server.m_129880_(Level.f_46430_);
			if (end != null && !end.m_6907_().isEmpty()) {
				scan(end);
			}
		}

		// Jobs are drained whether or not a scan ran this tick.
		Job job = PENDING.poll();
		if (job == null) {
			return;
		}

		try {
			// Seeding from the cell key means a given cell always gets the same layout.
			build(job.level(), job.centre(), RandomSource.m_216335_(job.key() ^ 0x544F574EL));
			// Reached only if build returns normally; an exception skips both the saved record and
			// VERIFIED.
			Data.get(job.level()).mark(job.key());
			VERIFIED.add(job.key());
		} catch (Exception e) {
			LOGGER.error("[DeadEndTown] failed at {}", job.centre(), e);
		} finally {
			// Always release the key; a failed build is queued again on a later scan.
			QUEUED.remove(job.key());
		}
	}

	/**
	 * Clears the static state so none of it carries into the next world run in the same process;
	 * SITES must go too because sites depend on the level's hash input.
	 */
	@SubscribeEvent
	public static void onServerStopping(ServerStoppingEvent event) {
		PENDING.clear();
		QUEUED.clear();
		VERIFIED.clear();
		SITES.clear();
	}

	// Building palette.
	private static final BlockState BRICKS = Blocks.f_50443_.m_49966_();

	private static final BlockState STONE = Blocks.f_50259_.m_49966_();

	private static final BlockState PURPUR = Blocks.f_50492_.m_49966_();

	private static final BlockState PILLAR = Blocks.f_50441_.m_49966_();

	private static final BlockState SLAB = Blocks.f_50469_.m_49966_()
			.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);

	private static final BlockState GLASS = Blocks.f_50366_.m_49966_();

	private static final BlockState AIR = Blocks.f_50016_.m_49966_();

	/**
	 * Draws every random choice from r in a fixed order, so one seed gives one town: the plaza,
	 * the north house and its path, then the ring of houses with their paths.
	 */
	private static void build(ServerLevel level, BlockPos centre, RandomSource r) {
		// Make sure the footprint (plaza + houses + paths) is loaded.
		int reach = 40;
		// >> 4 is floor division by 16, so block -1 maps to chunk -1 and the span covers every
		// chunk within 40 blocks.
		for (int x = (centre.m_123341_() - reach) >> 4; x <= (centre.m_123341_() + reach) >> 4; x++) {
			for (int z = (centre.m_123343_() - reach) >> 4; z <= (centre.m_123343_() + reach) >> 4; z++) {
				level.m_6325_(x, z);
			}
		}

		// y is the first free block above ground at the centre, taken from the live level rather
		// than centre's stored height.
		int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centre.m_123341_(), centre.m_123343_());

		int cx = centre.m_123341_();
		int cz = centre.m_123343_();

		// Circular plaza, 15 wide, cleared above, with a pillar and lantern at the heart.
		for (int dx = -7; dx <= 7; dx++) {
			for (int dz = -7; dz <= 7; dz++) {
				double d = Math.hypot(dx, dz);
				// A cutoff of 7.3 rather than 7 lets in edge columns such as (7,2), where hypot is
				// about 7.28.
				if (d > 7.3) {
					continue;
				}
				foundation(level, cx + dx, y - 1, cz + dz);
				set(level, cx + dx, y - 1, cz + dz, r.m_188503_(6) == 0 ? STONE : BRICKS);
				for (int h = 0; h < 6; h++) {
					set(level, cx + dx, y + h, cz + dz, AIR);
				}
				// A ring between distance 2.5 and 3.6 gets the block also used atop the pillar,
				// with each spot left empty one time in five.
				if (d > 2.5 && d < 3.6) {
					set(level, cx + dx, y, cz + dz, r.m_188503_(5) == 0 ? AIR : Blocks.f_50614_.m_49966_());
				}
			}
		}
		for (int h = 0; h < 4; h++) {
			set(level, cx, y + h, cz, PILLAR);
		}
		set(level, cx, y + 4, cz, Blocks.f_50614_.m_49966_());
		set(level, cx, y + 3, cz + 1, Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true));

		// A two-storey house north of the plaza and 5-8 houses around the rest
		// of it, each facing the plaza, at the terrain level.
		house(level, cx, cz - 18, y, 11, 9, 2, Direction.SOUTH, r, 2);
		// Runs from the plaza edge at cz - 7 to cz - 13, one block outside the north house's
		// doorway at cz - 14 (centre cz - 18, half-depth 4).
		path(level, cx, cz - 7, cx, cz - 13, y, r);

		int count = 5 + r.m_188503_(4);
		for (int i = 0; i < count; i++) {
			// Splits a 270-degree arc into count equal slices and takes each slice middle, offset
			// by -135 degrees plus up to 0.2 rad of jitter; with count 6 the first house sits near
			// 90 + 22.5 - 135 = -22.5 degrees.
			double a = Math.PI / 2 + (i + 0.5) * (3 * Math.PI / 2 / count) - 3 * Math.PI / 4 + r.m_188500_() * 0.2;
			// Houses stand 17 to 22 blocks from the centre.
			int dist = 17 + r.m_188503_(6);
			int hx = cx + (int) Math.round(Math.cos(a) * dist);
			int hz = cz + (int) Math.round(Math.sin(a) * dist);
			int hy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, hx, hz);
			if (hy <= level.m_141937_() + 10 || Math.abs(hy - y) > 6) {
				continue; // no ground here, or too far from the plaza level
			}

			// The door faces back toward the plaza along the longer offset; e.g. hx - cx = 20 and
			// hz - cz = 5 give a WEST door.
			Direction door = Math.abs(hx - cx) > Math.abs(hz - cz)
					? (hx > cx ? Direction.WEST : Direction.EAST)
					: (hz > cz ? Direction.NORTH : Direction.SOUTH);
			// Width 7 or 9 across the door side, depth 7, one storey and 0 or 1 chest.
			int w = r.m_188499_() ? 7 : 9;
			house(level, hx, hz, hy, w, 7, 1, door, r, r.m_188499_() ? 1 : 0);

			// A path from the plaza edge to just outside the door.
			path(level, cx + (int) Math.round(Math.cos(a) * 7), cz + (int) Math.round(Math.sin(a) * 7),
					hx + door.m_122429_() * 4, hz + door.m_122431_() * 4, y, r);
		}
	}

	/** Fill up to four blocks of air below the given spot with stone. */
	private static void foundation(ServerLevel level, int x, int y, int z) {
		// Stops at the first non-air block, so it fills only an air gap directly below the spot,
		// at most four deep, and places nothing on solid ground.
		for (int d = 1; d <= 4; d++) {
			BlockPos p = new BlockPos(x, y - d, z);
			if (!level.m_8055_(p).m_60795_()) {
				break;
			}
			level.m_7731_(p, STONE, 2);
		}
	}

	/**
	 * Builds a ruined box centred on cx, cz whose outer ring is wall. Each storey is 4 blocks
	 * tall, plus one row, with roof slabs at y + height; the doorway, ladder, furnishings and
	 * chests come after the shell, so they overwrite it.
	 */
	private static void house(ServerLevel level, int cx, int cz, int y, int w, int l, int storeys,
							  Direction door, RandomSource r, int chests) {
		// A north or south door puts w along x; e.g. w 11, l 9 with door SOUTH gives hw 5, hl 4,
		// an 11 by 9 footprint.
		boolean alongX = door.m_122434_() == Direction.Axis.Z;
		int hw = (alongX ? w : l) / 2;
		int hl = (alongX ? l : w) / 2;
		// Two storeys give height 9: ground floor at h 0, upper floor at h 4, top wall row at h 8.
		int height = storeys * 4 + 1;

		for (int dx = -hw; dx <= hw; dx++) {
			for (int dz = -hl; dz <= hl; dz++) {
				int x = cx + dx;
				int z = cz + dz;
				boolean wall = Math.abs(dx) == hw || Math.abs(dz) == hl;
				boolean corner = Math.abs(dx) == hw && Math.abs(dz) == hl;

				// Floor, with a short stone footing underneath.
				foundation(level, x, y - 1, z);
				set(level, x, y - 1, z, PURPUR);

				for (int h = 0; h < height; h++) {
					int yy = y + h;
					// Only the top two rows (h = height - 2 and height - 1) can collapse, each
					// block with chance 1 in 3.
					boolean collapsed = h > height - 3 && r.m_188503_(3) == 0;
					if (wall) {
						BlockState s = corner ? PILLAR : (r.m_188503_(7) == 0 ? STONE : BRICKS);
						if (collapsed || (!corner && r.m_188503_(14) == 0)) {
							s = AIR; // a hole in the wall
						}
						// Windows sit at h 2 and 6 where dx + dz is a multiple of 3 (Java's %
						// keeps the sign, so -3 qualifies too); this runs after the hole check, so
						// a window overrides a hole.
						if (!corner && h % 4 == 2 && ((dx + dz) % 3 == 0)) {
							s = r.m_188503_(3) == 0 ? AIR : GLASS; // windows, some broken
						}
						set(level, x, yy, z, s);
					} else {
						// Interior: an upper floor at each extra storey, some of it rotten.
						boolean floor = h > 0 && h % 4 == 0 && h < height - 1;
						set(level, x, yy, z, floor && r.m_188503_(5) != 0 ? PURPUR : AIR);
					}
				}

				// Roof slabs, with gaps.
				if (r.m_188503_(4) != 0) {
					set(level, x, y + height, z, SLAB);
				}
			}
		}

		// Doorway, and a ladder for upper storeys.
		int ddx = door.m_122429_() * hw;
		// The door direction's x and z components pick the wall; for SOUTH the doorway lands at cz
		// + hl, the middle of that wall.
		int ddz = door.m_122431_() * hl;
		set(level, cx + ddx, y, cz + ddz, AIR);
		set(level, cx + ddx, y + 1, cz + ddz, AIR);
		// The ladder stands against the wall opposite the door and rises five blocks, to h 4, the
		// upper floor level.
		if (storeys > 1) {
			for (int h = 0; h < 5; h++) {
				set(level, cx - door.m_122429_() * (hw - 1), y + h, cz - door.m_122431_() * (hl - 1),
						Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, door));
			}
		}

		// Interior furnishings, a lantern and the chests.
		set(level, cx + (alongX ? -hw + 1 : 0), y, cz + (alongX ? 0 : -hl + 1),
				r.m_188499_() ? Blocks.f_50091_.m_49966_() : Blocks.f_50618_.m_49966_());
		if (r.m_188499_()) {
			set(level, cx + (alongX ? hw - 1 : 1), y, cz + (alongX ? 1 : hl - 1),
					Blocks.f_50078_.m_49966_());
		}
		set(level, cx, y + 3, cz, Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true));

		// Both chests stand against the back wall, one near each side; in a multi-storey house
		// chest 1 goes to y + 5, on top of the upper floor at y + 4.
		for (int c = 0; c < chests; c++) {
			int ox = alongX ? (c == 0 ? hw - 1 : -hw + 1) : -door.m_122429_() * (hw - 1);
			int oz = alongX ? -door.m_122431_() * (hl - 1) : (c == 0 ? hl - 1 : -hl + 1);
			int floorY = y + (c == 1 && storeys > 1 ? 4 : 0) + (c == 1 && storeys > 1 ? 1 : 0);
			BlockPos at = new BlockPos(cx + ox, c == 1 && storeys > 1 ? y + 5 : y, cz + oz);
			level.m_7731_(at, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, door), 2);
			// Assigns the LOOT table to the chest just placed, seeded from r.
			RandomizableContainerBlockEntity.m_222766_(level, r, at, LOOT);
		}
	}

	/**
	 * Samples one point per block along the longer axis and rounds the other coordinate; e.g. from
	 * (0,0) to (6,3) takes 7 points, z rising half a block per step.
	 */
	private static void path(ServerLevel level, int x0, int z0, int x1, int z1, int y, RandomSource r) {
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
		for (int i = 0; i <= steps; i++) {
			// Math.max(1, steps) avoids dividing by zero when both ends are the same block.
			int x = x0 + Math.round((float) ((x1 - x0) * i) / Math.max(1, steps));
			int z = z0 + Math.round((float) ((z1 - z0) * i) / Math.max(1, steps));
			int g = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
			// Repaves only existing STONE within three blocks of the plaza floor, skipping one
			// spot in five; anything else is left as it is.
			if (g > level.m_141937_() + 10 && Math.abs(g - (y - 1)) <= 3
					&& level.m_8055_(new BlockPos(x, g, z)).m_60713_(Blocks.f_50259_)
					&& r.m_188503_(5) != 0) {
				set(level, x, g, z, BRICKS);
			}
		}
	}

	/**
	 * Flag 2 sends the change to clients without the neighbour updates of flag 1.
	 */
	private static void set(ServerLevel level, int x, int y, int z, BlockState state) {
		level.m_7731_(new BlockPos(x, y, z), state, 2);
	}

	// ---------------------------------------------------------------------
	// /locate structure goldswands:dead_end_town is answered here directly.
	// ---------------------------------------------------------------------

	@SubscribeEvent
	public static void onCommand(CommandEvent event) {
		// Matches the trimmed, lower-cased raw input, so any locate structure command containing
		// ID anywhere is taken over.
		String input = event.getParseResults().getReader().getString().trim().toLowerCase();
		if (!input.startsWith("locate structure") || !input.contains(ID)) {
			return;
		}

		CommandSourceStack source = event.getParseResults().getContext().getSource();
		if (!source.m_6761_(2)) {
			return;
		}
		// Cancelling stops the normal command from running, so only this handler replies.
		event.setCanceled(true);
		BlockPos origin = BlockPos.m_274446_(source.m_81371_());
		BlockPos nearest = findNearest(source.m_81372_(), origin);
		if (nearest == null) {
			source.m_81352_(Component.m_237110_("commands.locate.structure.not_found", ID));
			return;
		}

		// Horizontal distance, truncated to whole blocks, measured with the site moved to the
		// origin's y.
		int distance = (int) Math.sqrt(origin.m_123331_(nearest.m_175288_(origin.m_123342_())));
		Component posText = ComponentUtils.m_130748_(
				Component.m_237110_("chat.coordinates", nearest.m_123341_(), nearest.m_123342_(), nearest.m_123343_()))
				.m_130938_(style -> style.m_131140_(ChatFormatting.GREEN)
						.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
								"/tp @s " + nearest.m_123341_() + " " + nearest.m_123342_() + " " + nearest.m_123343_()))
						.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
								Component.m_237115_("chat.coordinates.tooltip"))));
		// Reuses the standard locate messages, with coordinates that can be clicked to suggest a
		// teleport command.
		source.m_288197_(() -> Component.m_237110_("commands.locate.structure.success", ID, posText, distance),
				false);
	}

	/**
	 * Returns null outside the End; elsewhere it walks square rings of cells out from the origin's
	 * cell, up to ring 24, keeping the closest site horizontally.
	 */
	@Nullable
	public static BlockPos findNearest(ServerLevel level, BlockPos origin) {
		if (level.m_46472_() != Level.f_46430_) {
			return null;
		}

		// Search outward ring by ring from the origin's cell; stop once a
		// ring cannot beat the best distance.
		long bx = Math.floorDiv(origin.m_123341_(), CELL);
		long bz = Math.floorDiv(origin.m_123343_(), CELL);
		BlockPos best = null;
		double bestD = Double.MAX_VALUE;
		for (int ring = 0; ring <= 24; ring++) {
			// A site in ring k is at least (k - 1) cells away along one axis, so once the best
			// distance is below that, this and all later rings are skipped; e.g. a best of 1500
			// blocks stops before ring 3, since 1500 < 2 * 1024.
			if (best != null && ring > 1 && Math.sqrt(bestD) < (ring - 1) * (long) CELL) {
				break;
			}

			for (long dx = -ring; dx <= ring; dx++) {
				for (long dz = -ring; dz <= ring; dz++) {
					// Only the square's border is new in this ring; inner cells were done in
					// earlier rings.
					if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
						continue;
					}

					BlockPos site = siteOf(level, bx + dx, bz + dz);
					if (site == null) {
						continue;
					}

					double d = site.m_123331_(origin.m_175288_(site.m_123342_()));
					if (d < bestD) {
						bestD = d;
						best = site;
					}
				}
			}
		}

		return best;
	}

	/** Built sites, per world. */
	public static final class Data extends SavedData {

		/**
		 * Name under which the record is kept in the level's saved data storage.
		 */
		private static final String NAME = "goldswands_dead_end_towns";

		/**
		 * Packed cell keys of towns already built in this level.
		 */
		final Set<Long> built = new HashSet<>();

		static Data get(ServerLevel level) {
			return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
		}

		/**
		 * Marks the data dirty only for a new key, so repeated marks do not force a save.
		 */
		void mark(long k) {
			if (built.add(k)) {
				m_77762_();
			}
		}

		/**
		 * Reads back the long array written under "Built" by the save method below.
		 */
		static Data load(CompoundTag tag) {
			Data d = new Data();
			for (long l : tag.m_128467_("Built")) {
				d.built.add(l);
			}

			return d;
		}

		/**
		 * Writes the keys as a long array under "Built", the tag load reads; set order is not
		 * kept.
		 */
		@Override
		public CompoundTag m_7176_(CompoundTag tag) {
			tag.m_128388_("Built", built.stream().mapToLong(Long::longValue).toArray());
			return tag;
		}
	}
}
