package com.allenia.goldswands.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Dracosian Strikers only spawn at night near a player who is in the Dracosian Forest
 * biome, and only while a small population cap is unmet: 1 striker, or 2 on Hard or in
 * hardcore worlds. No spawning at all outside that biome.
 *
 * Additionally, each Striker death starts a 1200 tick cooldown keyed to the death's
 * position and dimension: while it runs, no Striker spawns for a player within
 * 128 blocks of that death.
 * {@link #remainingDeathCooldownTicks(ServerLevel, BlockPos)} is the check.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosianStrikerSpawnEvents {
	private static final int SCAN_INTERVAL_TICKS = 100;
	private static final double NEARBY_RADIUS = 128.0D;
	private static final int MIN_SPAWN_DISTANCE = 24;
	private static final int MAX_SPAWN_DISTANCE = 64;
	private static final int PLACEMENT_ATTEMPTS = 10;
	/** Post-death cooldown in ticks after a Striker dies. */
	private static final int DEATH_COOLDOWN_TICKS = 1200;
	/** Death position/dimension/time per Striker death, for the cooldown. */
	private static final List<DeathRecord> recentDeaths = new ArrayList<>();

	private static int tickCounter = 0;

	private DracosianStrikerSpawnEvents() {
	}

	private record DeathRecord(ResourceKey<Level> dimension, BlockPos pos, long deathTick) {
	}

	/** Records a Striker's server-side death for the post-death cooldown. */
	@SubscribeEvent
	public static void onStrikerDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof DracosianStrikerEntity striker)) return;
		if (striker.m_9236_().m_5776_()) return;
		recentDeaths.add(new DeathRecord(
				striker.m_9236_().m_46472_(),
				striker.m_20183_(),
				striker.m_9236_().m_46467_()));
	}

	/**
	 * Ticks left on the post-death cooldown covering {@code center}: the longest
	 * remaining of any recent death within 128 blocks in the same dimension, or 0 if
	 * none is active. Prunes expired records as a side effect.
	 */
	public static long remainingDeathCooldownTicks(ServerLevel level, BlockPos center) {
		long now = level.m_46467_();
		recentDeaths.removeIf(d -> now - d.deathTick() >= DEATH_COOLDOWN_TICKS);
		long longestRemaining = 0L;
		for (DeathRecord death : recentDeaths) {
			if (!death.dimension().equals(level.m_46472_())) continue;
			if (!death.pos().m_123314_(center, NEARBY_RADIUS)) continue;
			long remaining = DEATH_COOLDOWN_TICKS - (now - death.deathTick());
			if (remaining > longestRemaining) longestRemaining = remaining;
		}
		return longestRemaining;
	}

	/** Whether the post-death cooldown forbids spawns near {@code center}. */
	public static boolean onDeathCooldown(ServerLevel level, BlockPos center) {
		return remainingDeathCooldownTicks(level, center) > 0L;
	}

	/** Striker cap for the world: 2 on Hard or in hardcore worlds, else 1. */
	public static int strikerCap(ServerLevel level) {
		return level.m_46791_() == Difficulty.HARD
				|| level.m_6106_().m_5466_() ? 2 : 1;
	}

	/** Counts alive strikers within {@link #NEARBY_RADIUS} of the position. */
	public static int nearbyStrikerCount(ServerLevel level, BlockPos center) {
		AABB nearby = new AABB(center).m_82400_(NEARBY_RADIUS);
		return level.m_6443_(DracosianStrikerEntity.class, nearby, e -> true).size();
	}

	/** Whether enough strikers are already present near the given position. */
	public static boolean strikerCapSatisfied(ServerLevel level, BlockPos center) {
		return nearbyStrikerCount(level, center) >= strikerCap(level);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		if (++tickCounter < SCAN_INTERVAL_TICKS) return;
		tickCounter = 0;

		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) return;

		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			ServerLevel level = player.m_284548_();
			if (!level.m_46462_()) continue;
			BlockPos playerPos = player.m_20183_();
			boolean inDracosianForest = level.m_204166_(playerPos).m_203543_()
					.map(k -> k.m_135782_().toString().equals("goldswands:dracosian_forest"))
					.orElse(false);
			if (!inDracosianForest) continue;

			if (strikerCapSatisfied(level, playerPos)) continue;

			if (onDeathCooldown(level, playerPos)) continue;

			BlockPos spawnPos = findGroundSpawnPos(level, playerPos, level.m_213780_());
			if (spawnPos == null) continue;

			DracosianStrikerEntity striker = ModEntities.DRACOSIAN_STRIKER.get().m_20615_(level);
			if (striker == null) continue;
			striker.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D,
					level.m_213780_().m_188501_() * 360.0F, 0.0F);
			striker.m_6518_(level, level.m_6436_(spawnPos),
					MobSpawnType.NATURAL, null, null);
			level.m_7967_(striker);
		}
	}

	private static BlockPos findGroundSpawnPos(ServerLevel level, BlockPos center, RandomSource random) {
		for (int i = 0; i < PLACEMENT_ATTEMPTS; i++) {
			int distance = MIN_SPAWN_DISTANCE + random.m_188503_(MAX_SPAWN_DISTANCE - MIN_SPAWN_DISTANCE);
			double angle = random.m_188500_() * Math.PI * 2.0D;
			int x = center.m_123341_() + (int)Math.round(Math.cos(angle) * distance);
			int z = center.m_123343_() + (int)Math.round(Math.sin(angle) * distance);
			int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos ground = new BlockPos(x, y - 1, z);
			BlockPos feet = new BlockPos(x, y, z);
			boolean inDracosianForest = level.m_204166_(feet).m_203543_()
					.map(k -> k.m_135782_().toString().equals("goldswands:dracosian_forest"))
					.orElse(false);
			if (inDracosianForest &&
					level.m_8055_(ground).m_60783_(level, ground, Direction.UP) &&
					level.m_8055_(feet).m_60795_() &&
					level.m_8055_(feet.m_7494_()).m_60795_() &&
					level.m_6425_(feet).m_76178_()) {
				return feet;
			}
		}
		return null;
	}
}
