/*
 * Keeps stonebirds and boars stocked around players who stand in the goldswands:dracosian_forest
 * biome. Once per 100 server ticks, onServerTick counts each kind in a box around every such
 * player and, below 10 birds or 6 boars, tries one spawn of that kind. Both spawn paths draw
 * columns from randomNearbyColumn, test up to 10 of them, and place the mob centred in its block
 * with a random yaw. tickCounter is one static counter shared by all players and levels.
 */
package com.allenia.goldswands.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosianFaunaSpawnEvents {
	private static final int SCAN_INTERVAL_TICKS = 100;
	private static final double NEARBY_RADIUS = 128.0D;
	private static final int MIN_SPAWN_DISTANCE = 16;
	private static final int MAX_SPAWN_DISTANCE = 40;
	private static final int PLACEMENT_ATTEMPTS = 10;
	private static final int STONEBIRD_TARGET = 10;
	private static final int BOAR_TARGET = 6;

	private static int tickCounter = 0;

	private DracosianFaunaSpawnEvents() {
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		// The pre-increment makes the 100th END-phase tick reach the limit, so the scan runs and
		// the counter restarts at 0.
		if (++tickCounter < SCAN_INTERVAL_TICKS) return;
		tickCounter = 0;

		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;

		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			ServerLevel level = player.m_284548_();
			BlockPos playerPos = player.m_20183_();
			if (!inBiome(level, playerPos)) continue;

			// A one-block box grown by 128 on every side is 257 blocks wide, tall and deep.
			AABB nearby = new AABB(playerPos).m_82400_(NEARBY_RADIUS);
			int stonebirdCount = level.m_6443_(StonebirdEntity.class, nearby, e -> true).size();
			int boarCount = level.m_6443_(DracosianBoarEntity.class, nearby, e -> true).size();

			// At most one of each kind is added per player per scan, so a larger shortfall fills
			// over later scans; nearby players count the same mobs and may each add one.
			if (stonebirdCount < STONEBIRD_TARGET) spawnStonebird(level, playerPos);
			if (boarCount < BOAR_TARGET) spawnBoar(level, playerPos);
		}
	}

	private static void spawnStonebird(ServerLevel level, BlockPos center) {
		BlockPos pos = findStonebirdSpawnPos(level, center, level.m_213780_());
		// If none of the 10 columns passes, nothing spawns until the next scan.
		if (pos == null) return;
		StonebirdEntity bird = ModEntities.STONEBIRD.get().m_20615_(level);
		if (bird == null) return;
		bird.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, level.m_213780_().m_188501_() * 360.0F, 0.0F);
		bird.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
		level.m_7967_(bird);
	}

	private static void spawnBoar(ServerLevel level, BlockPos center) {
		BlockPos pos = findGroundSpawnPos(level, center, level.m_213780_());
		if (pos == null) return;
		DracosianBoarEntity boar = ModEntities.DRACOSIAN_BOAR.get().m_20615_(level);
		if (boar == null) return;
		boar.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, level.m_213780_().m_188501_() * 360.0F, 0.0F);
		boar.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
		level.m_7967_(boar);
	}

	private static BlockPos findGroundSpawnPos(ServerLevel level, BlockPos center, RandomSource random) {
		for (int i = 0; i < PLACEMENT_ATTEMPTS; i++) {
			BlockPos column = randomNearbyColumn(center, random);
			int x = column.m_123341_();
			int z = column.m_123343_();
			// The heightmap height ignoring leaves is used as the feet block, so the block below
			// it is the ground.
			int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos ground = new BlockPos(x, y - 1, z);
			BlockPos feet = new BlockPos(x, y, z);
			// The test needs the feet column itself in the biome, a sturdy top face below, empty
			// feet and head blocks, no fluid at the feet, and the boar's own spawn rule.
			if (inBiome(level, feet) &&
					level.m_8055_(ground).m_60783_(level, ground, Direction.UP) &&
					level.m_8055_(feet).m_60795_() &&
					level.m_8055_(feet.m_7494_()).m_60795_() &&
					level.m_6425_(feet).m_76178_() &&
					LightIndependentAnimalSpawnRule.check(ModEntities.DRACOSIAN_BOAR.get(), level, MobSpawnType.NATURAL, feet, random)) {
				return feet;
			}
		}
		return null;
	}

	private static BlockPos findStonebirdSpawnPos(ServerLevel level, BlockPos center, RandomSource random) {
		for (int i = 0; i < PLACEMENT_ATTEMPTS; i++) {
			BlockPos column = randomNearbyColumn(center, random);
			int x = column.m_123341_();
			int z = column.m_123343_();
			int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
			// Leaves count for MOTION_BLOCKING, so birds start 2 to 4 blocks above the treetops.
			BlockPos pos = new BlockPos(x, y + 2 + random.m_188503_(3), z);
			if (inBiome(level, pos) && level.m_8055_(pos).m_60795_()) {
				return pos;
			}
		}
		return null;
	}

	private static BlockPos randomNearbyColumn(BlockPos center, RandomSource random) {
		// The bound of 24 gives distances 16 to 39; for example, angle π/2 and distance 20 give an
		// x offset of 0 and a z offset of +20.
		int distance = MIN_SPAWN_DISTANCE + random.m_188503_(MAX_SPAWN_DISTANCE - MIN_SPAWN_DISTANCE);
		double angle = random.m_188500_() * Math.PI * 2.0D;
		int x = center.m_123341_() + (int)Math.round(Math.cos(angle) * distance);
		int z = center.m_123343_() + (int)Math.round(Math.sin(angle) * distance);
		// The y is copied from center; both callers replace it with a heightmap height.
		return new BlockPos(x, center.m_123342_(), z);
	}

	private static boolean inBiome(ServerLevel level, BlockPos pos) {
		// Positions whose biome has no registry key count as outside.
		return level.m_204166_(pos).m_203543_()
				.map(k -> k.m_135782_().toString().equals("goldswands:dracosian_forest"))
				.orElse(false);
	}
}
