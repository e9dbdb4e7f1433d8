/*
 * Runs a spell that spreads one target biome outward from the caster over a fixed number of ticks,
 * and converts blocks along the way. cast picks the target from BIOME_MAP, resolves all the
 * replacement blocks and the mob pool up front, and may turn water into lava at once. It then
 * queues an ActiveSpread in the shared static ACTIVE deque. onServerTick takes each queued spread
 * once per tick and hands processRing a thin ring between the previous and current radius.
 * processRing rewrites biomes in the loaded chunks under that ring, converts blocks when allowed,
 * and draws particles at the front. When the time runs out, spawnMobs makes a few spawn attempts
 * and the spread leaves the queue.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.CursedSteelState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles the Corruption spell: picks a target biome from the biome the caster stands in and
 * expands it outward from the caster over time, one ring per server tick for
 * {@link #SPREAD_DURATION_TICKS}.
 *
 * <p>Each expansion step only touches the ring between the previous and current radius: the
 * biome data of the loaded chunks the ring touches is rewritten, and blocks in the ring are
 * converted when the caster may alter them.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class CorruptionEvents {

    /** Target biome for a source biome, and whether water around the caster turns to lava on cast. */
    private record BiomeMapping(ResourceKey<Biome> target, boolean waterToLava) {
        /**
         * Shorthand for the common case: a mapping built with only a target has waterToLava false.
         */
        BiomeMapping(ResourceKey<Biome> target) {
            this(target, false);
        }
    }

    /** Which biome the spell spreads, keyed by the biome the caster is standing in. */
    private static final Map<ResourceKey<Biome>, BiomeMapping> BIOME_MAP = Map.ofEntries(
        Map.entry(Biomes.f_48202_, new BiomeMapping(Biomes.f_48209_)),
        Map.entry(Biomes.f_48176_, new BiomeMapping(Biomes.f_48209_)),
        Map.entry(Biomes.f_48205_, new BiomeMapping(Biomes.f_48200_)),
        Map.entry(Biomes.f_48179_, new BiomeMapping(Biomes.f_48199_)),
        Map.entry(Biomes.f_48151_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_48149_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_186762_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_186763_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_186764_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_48206_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_48152_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_186755_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_186756_, new BiomeMapping(Biomes.f_48199_)),
        Map.entry(Biomes.f_186758_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_186757_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_186759_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_186765_, new BiomeMapping(Biomes.f_48199_)),
        Map.entry(Biomes.f_186767_, new BiomeMapping(Biomes.f_48200_)),
        Map.entry(Biomes.f_186766_, new BiomeMapping(Biomes.f_48199_)),
        Map.entry(Biomes.f_186768_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_48157_, new BiomeMapping(Biomes.f_48200_)),
        Map.entry(Biomes.f_48158_, new BiomeMapping(Biomes.f_48200_)),
        Map.entry(Biomes.f_48203_, new BiomeMapping(Biomes.f_48199_)),
        Map.entry(Biomes.f_48159_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_48194_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_186753_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_48222_, new BiomeMapping(Biomes.f_48200_)),
        Map.entry(Biomes.f_48197_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_186769_, new BiomeMapping(Biomes.f_48200_)),
        Map.entry(Biomes.f_48207_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_220595_, new BiomeMapping(Biomes.f_48201_)),
        Map.entry(Biomes.f_48215_, new BiomeMapping(Biomes.f_48209_)),
        Map.entry(Biomes.f_48182_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_186761_, new BiomeMapping(Biomes.f_48209_)),
        Map.entry(Biomes.f_271432_, new BiomeMapping(Biomes.f_48200_)),
        Map.entry(Biomes.f_186754_, new BiomeMapping(Biomes.f_48209_)),
        Map.entry(Biomes.f_48217_, new BiomeMapping(Biomes.f_48199_)),
        Map.entry(Biomes.f_48148_, new BiomeMapping(Biomes.f_48199_)),
        Map.entry(Biomes.f_186760_, new BiomeMapping(Biomes.f_48175_)),
        // Mappings that also turn water into lava on cast.
        Map.entry(Biomes.f_48208_, new BiomeMapping(Biomes.f_48209_, true)),
        Map.entry(Biomes.f_48212_, new BiomeMapping(Biomes.f_48199_, true)),
        Map.entry(Biomes.f_48174_, new BiomeMapping(Biomes.f_48199_, true)),
        Map.entry(Biomes.f_48225_, new BiomeMapping(Biomes.f_48175_, true)),
        Map.entry(Biomes.f_48166_, new BiomeMapping(Biomes.f_48175_, true)),
        Map.entry(Biomes.f_48167_, new BiomeMapping(Biomes.f_48175_, true)),
        Map.entry(Biomes.f_48170_, new BiomeMapping(Biomes.f_48175_, true)),
        Map.entry(Biomes.f_48168_, new BiomeMapping(Biomes.f_48199_, true)),
        Map.entry(Biomes.f_48171_, new BiomeMapping(Biomes.f_48199_, true)),
        Map.entry(Biomes.f_48211_, new BiomeMapping(Biomes.f_48199_, true)),
        Map.entry(Biomes.f_48172_, new BiomeMapping(Biomes.f_48199_, true)),
        Map.entry(Biomes.f_151784_, new BiomeMapping(Biomes.f_48175_)),
        Map.entry(Biomes.f_151785_, new BiomeMapping(Biomes.f_48200_)),
        Map.entry(Biomes.f_220594_, new BiomeMapping(Biomes.f_48199_))
    );

    /** Ore blocks and the block each one converts into. */
    private static final Map<Block, Block> ORE_MAP = Map.ofEntries(
        Map.entry(Blocks.f_49997_, Blocks.f_50730_), Map.entry(Blocks.f_152469_, Blocks.f_50730_),
        Map.entry(Blocks.f_49996_, Blocks.f_50331_), Map.entry(Blocks.f_152468_, Blocks.f_50331_),
        Map.entry(Blocks.f_49995_, Blocks.f_49998_), Map.entry(Blocks.f_152467_, Blocks.f_49998_),
        Map.entry(Blocks.f_50173_, Blocks.f_50141_), Map.entry(Blocks.f_152473_, Blocks.f_50141_),
        Map.entry(Blocks.f_50059_, Blocks.f_50331_), Map.entry(Blocks.f_152472_, Blocks.f_50331_),
        Map.entry(Blocks.f_152505_, Blocks.f_50730_), Map.entry(Blocks.f_152506_, Blocks.f_50730_),
        Map.entry(Blocks.f_50089_, Blocks.f_50722_), Map.entry(Blocks.f_152474_, Blocks.f_50722_),
        Map.entry(Blocks.f_50264_, Blocks.f_50722_), Map.entry(Blocks.f_152479_, Blocks.f_50722_)
    );

    /** The terrain block that convertible natural terrain turns into, per target biome. */
    private static final Map<ResourceKey<Biome>, Block> TERRAIN_MAP = Map.of(
        Biomes.f_48209_, Blocks.f_50134_,
        Biomes.f_48200_, Blocks.f_50699_,
        Biomes.f_48201_, Blocks.f_50690_,
        Biomes.f_48199_, Blocks.f_50135_,
        Biomes.f_48175_, Blocks.f_50137_
    );

    /** Natural terrain blocks that convert to the target biome's TERRAIN_MAP replacement. */
    private static final Set<Block> CONVERTIBLE_TERRAIN = Set.of(
        Blocks.f_50440_, Blocks.f_50493_, Blocks.f_50546_, Blocks.f_50599_, Blocks.f_50195_, Blocks.f_152549_,
        Blocks.f_220864_, Blocks.f_220843_, Blocks.f_49992_, Blocks.f_49993_, Blocks.f_49994_, Blocks.f_50129_,
        Blocks.f_50069_, Blocks.f_50334_, Blocks.f_50228_, Blocks.f_50122_, Blocks.f_152496_, Blocks.f_152497_,
        Blocks.f_152550_, Blocks.f_50127_, Blocks.f_50126_, Blocks.f_50354_, Blocks.f_50568_, Blocks.f_152544_
    );

    /** The block used for man-made surfaces, per target biome. */
    private static final Map<ResourceKey<Biome>, Block> BUILDING_MAP = Map.of(
        Biomes.f_48209_, Blocks.f_50197_,
        Biomes.f_48200_, Blocks.f_50197_,
        Biomes.f_48201_, Blocks.f_50197_,
        Biomes.f_48199_, Blocks.f_50730_,
        Biomes.f_48175_, Blocks.f_50730_
    );

    /** Building blocks, besides the tagged ones, that convert to the target biome's BUILDING_MAP replacement. */
    private static final Set<Block> BUILDING_SOURCE_EXTRA = Set.of(
        Blocks.f_50652_, Blocks.f_50079_, Blocks.f_152551_, Blocks.f_50076_
    );

    /**
     * A block counts as a building source if it is listed in BUILDING_SOURCE_EXTRA or carries the
     * BlockTags.f_13090_ tag. processRing checks this after ores, the two ALWAYS sets, logs and
     * leaves, so a block in an earlier category never reaches this test.
     */
    private static boolean isBuildingSource(Block block) {
        return BUILDING_SOURCE_EXTRA.contains(block) || block.m_204297_().m_203656_(net.minecraft.tags.BlockTags.f_13090_);
    }

    /** Blocks that always convert into the fixed building block, regardless of target biome. */
    private static final Set<Block> ALWAYS_NETHER_BRICKS = Set.of(
        Blocks.f_50222_, Blocks.f_50223_, Blocks.f_50224_, Blocks.f_50225_
    );

    /** Tree log replacement per target biome (unmapped biomes fall back to the terrain block). */
    private static final Map<ResourceKey<Biome>, Block> TREE_LOG_MAP = Map.of(
        Biomes.f_48200_, Blocks.f_50695_,
        Biomes.f_48201_, Blocks.f_50686_
    );

    /** Leaf replacement per target biome (unmapped biomes remove leaves). */
    private static final Map<ResourceKey<Biome>, Block> TREE_LEAF_MAP = Map.of(
        Biomes.f_48200_, Blocks.f_50451_,
        Biomes.f_48201_, Blocks.f_50692_
    );

    /** Blocks that always convert to the default terrain block, regardless of target biome. */
    private static final Set<Block> ALWAYS_NETHERRACK = Set.of(
        Blocks.f_50062_, Blocks.f_50063_, Blocks.f_50064_, Blocks.f_50471_,
        Blocks.f_50394_, Blocks.f_50395_, Blocks.f_50396_, Blocks.f_50473_
    );

    /** Vegetation replacement per target biome; in unmapped biomes vegetation is removed. */
    private static final Map<ResourceKey<Biome>, Block> VEGETATION_MAP = Map.of(
        Biomes.f_48200_, Blocks.f_50654_,
        Biomes.f_48201_, Blocks.f_50693_,
        Biomes.f_48199_, Blocks.f_50453_
    );

    /** Vegetation blocks, besides the tagged ones, that convert to the target biome's VEGETATION_MAP replacement. */
    private static final Set<Block> VEGETATION_SOURCE_EXTRA = Set.of(
        Blocks.f_50034_, Blocks.f_50035_, Blocks.f_50359_, Blocks.f_50360_, Blocks.f_50036_, Blocks.f_50037_,
        Blocks.f_50038_, Blocks.f_50575_, Blocks.f_50576_, Blocks.f_50196_, Blocks.f_50191_, Blocks.f_152475_,
        Blocks.f_50073_, Blocks.f_50072_, Blocks.f_50130_, Blocks.f_50571_, Blocks.f_50128_, Blocks.f_50685_,
        Blocks.f_152543_, Blocks.f_152548_, Blocks.f_152545_, Blocks.f_152547_, Blocks.f_152540_, Blocks.f_152541_,
        Blocks.f_152542_, Blocks.f_271445_, Blocks.f_50567_
    );

    /** A block counts as vegetation if it is in VEGETATION_SOURCE_EXTRA or carries either of two block tags. */
    private static boolean isVegetationSource(Block block) {
        return VEGETATION_SOURCE_EXTRA.contains(block)
            || block.m_204297_().m_203656_(net.minecraft.tags.BlockTags.f_13041_)
            || block.m_204297_().m_203656_(net.minecraft.tags.BlockTags.f_13104_);
    }

    /** Mobs that may spawn once the spread finishes, per target biome. */
    private static final Map<ResourceKey<Biome>, List<EntityType<?>>> MOB_MAP = Map.of(
        Biomes.f_48209_, List.of(EntityType.f_20531_, EntityType.f_20468_, EntityType.f_20453_),
        Biomes.f_48200_, List.of(EntityType.f_20511_, EntityType.f_20456_, EntityType.f_20531_),
        Biomes.f_48201_, List.of(EntityType.f_20566_, EntityType.f_20531_),
        Biomes.f_48199_, List.of(EntityType.f_20524_, EntityType.f_20453_, EntityType.f_20566_),
        Biomes.f_48175_, List.of(EntityType.f_20468_, EntityType.f_20453_, EntityType.f_20531_)
    );

    /** Spawn attempts made when a spread finishes, each succeeding with {@link #MOB_SPAWN_CHANCE}. */
    private static final int MOB_SPAWN_ATTEMPTS = 2;
    /**
     * With two attempts at 0.20 each, a finished spread spawns no mob 64% of the time (0.8 × 0.8),
     * one mob 32% and two mobs 4%.
     */
    private static final float MOB_SPAWN_CHANCE = 0.20f;

    /** Horizontal radius of the spell's sweep from the caster, for a normal cast. */
    private static final int RADIUS_BLOCKS = 24;
    /** How many blocks below the surface the sweep reaches, for a normal cast. */
    private static final int DEPTH_BLOCKS = 10;

    /** Wider sweep when Cursed Steel is active: 2x radius, 2x depth. */
    private static final int CURSED_RADIUS_BLOCKS = 48;
    /**
     * A cursed cast sweeps a disk four times the area of a normal one (48² against 24²), and each
     * column is 21 layers deep instead of 11.
     */
    private static final int CURSED_DEPTH_BLOCKS = 20;

    /** How many server ticks the spread takes to reach its full radius, growing linearly. */
    private static final int SPREAD_DURATION_TICKS = 60;

    /** Chance per swept column to set fire just above the surface. */
    private static final float FIRE_CHANCE = 0.03f;

    /**
     * Carries one in-progress Corruption cast across ticks, with the replacement blocks and mob pool
     * chosen for its target biome.
     */
    private record ActiveSpread(
        ServerLevel level, double centerX, int centerY, double centerZ,
        long startTick, Holder<Biome> targetBiome,
        Block terrainBlock, Block buildingBlock, Block logReplacement, Block leafReplacement,
        Block vegetationReplacement, List<EntityType<?>> mobPool,
        int radius, int depth,
        /** {@code false} where the caster may not alter blocks: the sweep still changes biomes and shows
         * particles, but converts no blocks and sets no fire. */
        boolean alterBlocks
    ) {}

    /** World-surface height at (x, z), capped at two blocks above the caster's Y. */
    private static int effectiveSurfaceY(ServerLevel level, int casterY, int x, int z) {
        // The cap stops the sweep from starting high above the caster. For example, a caster at Y
        // 64 beside a cliff whose surface is at 80 gets 66, so a normal sweep covers Y 66 down to
        // 56.
        int worldSurface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        return Math.min(worldSurface, casterY + 2);
    }

    /**
     * FIFO queue of spreads in progress, shared by cast, which appends, and onServerTick, which
     * rotates and retires entries. An entry leaves only once its time is up, so the queue never
     * holds more spreads than were cast in the last few seconds.
     */
    private static final Deque<ActiveSpread> ACTIVE = new ArrayDeque<>();

    /** The spell cannot be cast in one dimension; every other dimension is allowed. */
    public static boolean canCast(Level level) {
        return level.m_46472_() != Level.f_46429_;
    }

    /**
     * Captures everything a spread needs at cast time: target biome, replacement blocks, size, and
     * whether blocks may be altered. Later ticks never look at the player again, so the sweep
     * stays centred on the cast position even if the caster moves.
     */
    public static void cast(Player player, ServerLevel level) {
        ResourceKey<Biome> targetKey;
        boolean waterToLava;
        if (level.m_46472_() == Level.f_46430_) {
            // Fixed target in this dimension; no biome mapping needed.
            targetKey = Biomes.f_48209_;
            waterToLava = false;
        } else {
            Holder<Biome> currentBiome = level.m_204166_(player.m_20183_());
            // m_203543_ yields an Optional key, so a biome holder with no key, or a key missing
            // from BIOME_MAP, both end at null and take the default target below.
            BiomeMapping mapping = currentBiome.m_203543_().map(BIOME_MAP::get).orElse(null);
            if (mapping == null) {
                // Biome not in BIOME_MAP: fall back to the default target.
                targetKey = Biomes.f_48209_;
                waterToLava = false;
            } else {
                targetKey = mapping.target();
                waterToLava = mapping.waterToLava();
            }
        }
        // Look up the target biome's holder from the level's registry at cast time.
        Holder<Biome> targetBiome = level.m_9598_()
            .m_175515_(net.minecraft.core.registries.Registries.f_256952_)
            .m_246971_(targetKey);
        // TERRAIN_MAP, BUILDING_MAP and MOB_MAP cover all five targets that BIOME_MAP produces, so
        // their defaults apply only to unmapped keys. TREE_LOG_MAP has no entry for f_48209_,
        // f_48199_ and f_48175_, so in those targets logs become the terrain block.
        Block terrainBlock = TERRAIN_MAP.getOrDefault(targetKey, Blocks.f_50134_);
        Block buildingBlock = BUILDING_MAP.getOrDefault(targetKey, Blocks.f_50197_);
        Block logReplacement = TREE_LOG_MAP.getOrDefault(targetKey, terrainBlock);
        Block leafReplacement = TREE_LEAF_MAP.getOrDefault(targetKey, Blocks.f_50016_);
        // VEGETATION_MAP has no entry for f_48209_ or f_48175_, so in those targets vegetation is
        // replaced by Blocks.f_50016_.
        Block vegetationReplacement = VEGETATION_MAP.getOrDefault(targetKey, Blocks.f_50016_);
        List<EntityType<?>> mobPool = MOB_MAP.getOrDefault(targetKey, List.of(EntityType.f_20531_));
        int casterY = player.m_146904_();

        // Cursed Steel doubles both the radius and the depth. The choice is fixed here for the
        // spread's whole life.
        boolean cursedSteel = CursedSteelState.isActiveFor(player);
        int radius = cursedSteel ? CURSED_RADIUS_BLOCKS : RADIUS_BLOCKS;
        int depth = cursedSteel ? CURSED_DEPTH_BLOCKS : DEPTH_BLOCKS;

        // Whether the cast may alter blocks at all, checked once at the caster's position and applied to
        // the whole sweep.
        boolean alterBlocks = com.allenia.goldswands.spells.SpellGriefing.mayAlter(level, player, player.m_20183_());

        // The lava conversion needs both a mapping flagged waterToLava and permission to alter
        // blocks. It runs right away over the full disk, before the ring sweep has reached any of
        // it.
        if (waterToLava && alterBlocks) {
            convertWaterToLava(level, player.m_20185_(), casterY, player.m_20189_(), radius, depth);
        }

        // startTick is read now, and elapsed is measured from it. If the queue runs on the same
        // tick, elapsed is 0, both radii are 0, and that pass changes nothing.
        ACTIVE.addLast(new ActiveSpread(
            level, player.m_20185_(), casterY, player.m_20189_(), level.m_46467_(), targetBiome,
            terrainBlock, buildingBlock, logReplacement, leafReplacement, vegetationReplacement, mobPool,
            radius, depth, alterBlocks
        ));

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_12554_, SoundSource.PLAYERS, 2.0F, 0.6F);
    }

    /** Immediately convert water to lava across the area the sweep will cover. Only runs for mappings with
     * waterToLava. Every water block is collected first, then all are set to air, then all to lava. */
    private static void convertWaterToLava(ServerLevel level, double px, int casterY, double pz, int radius, int depth) {
        // Bounding box of the full disk. floor and ceil make it cover the disk even when the
        // caster stands at a fractional position.
        int minX = (int) Math.floor(px - radius);
        int maxX = (int) Math.ceil(px + radius);
        int minZ = (int) Math.floor(pz - radius);
        int maxZ = (int) Math.ceil(pz + radius);
        double radiusSqr = (double) radius * radius;

        List<BlockPos> waterPositions = new ArrayList<>();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                double dx = x - px;
                double dz = z - pz;
                // Keeps only columns whose integer position lies within the radius of the caster's
                // exact X/Z.
                if (dx * dx + dz * dz > radiusSqr) continue;
                // Walk down from the capped surface (see effectiveSurfaceY) through the sweep's depth.
                int surfaceY = effectiveSurfaceY(level, casterY, x, z);
                // Inclusive bounds, so each column checks depth + 1 layers; with depth 10 that is
                // 11 blocks.
                for (int y = surfaceY; y >= surfaceY - depth; y--) {
                    mutable.m_122178_(x, y, z);
                    // Only blocks of exactly Blocks.f_49990_ are collected. Other blocks in the
                    // column are left alone.
                    if (level.m_8055_(mutable).m_60734_() == Blocks.f_49990_) {
                        waterPositions.add(mutable.m_7949_());
                    }
                }
            }
        }

        // Both loops go over the same list, so every collected position is written twice, once per
        // block.
        for (BlockPos pos : waterPositions) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }

        for (BlockPos pos : waterPositions) {
            level.m_7731_(pos, Blocks.f_49991_.m_49966_(), 2);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in more than one phase. Acting only in END advances each spread
        // once per tick. An empty queue exits early.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;

        // Process only the spreads queued at the start of this tick; unfinished ones go back to the end
        // of the queue.
        int pending = ACTIVE.size();
        // The size is taken before the loop, and each unfinished spread is appended back to the
        // tail, so every spread is handled exactly once per tick however many are queued.
        for (int i = 0; i < pending; i++) {
            ActiveSpread spread = ACTIVE.pollFirst();
            long elapsed = spread.level().m_46467_() - spread.startTick();
            // At elapsed 60 the outer radius reaches the full radius, and that last ring is still
            // swept. The spread finishes on the first tick with elapsed 61 or more.
            if (elapsed > SPREAD_DURATION_TICKS) {
                // Spread complete: spawn its mobs and drop it from the queue.
                spawnMobs(spread);
                continue;
            }
            // The radius grows linearly from zero to the full radius over SPREAD_DURATION_TICKS.
            double innerRadius = spread.radius() * Math.max(0L, elapsed - 1L) / (double) SPREAD_DURATION_TICKS;
            double outerRadius = spread.radius() * elapsed / (double) SPREAD_DURATION_TICKS;
            processRing(spread, innerRadius, outerRadius);
            ACTIVE.addLast(spread);
        }
    }

    /** Spawn a few random mobs from the biome's mob pool, scattered across the spread's disk. */
    private static void spawnMobs(ActiveSpread spread) {
        ServerLevel level = spread.level();
        List<EntityType<?>> pool = spread.mobPool();
        // A guard for an empty pool. The shown maps and the default all hold at least one type.
        if (pool.isEmpty()) return;
        net.minecraft.util.RandomSource random = level.m_213780_();
        for (int i = 0; i < MOB_SPAWN_ATTEMPTS; i++) {
            // Each attempt spawns only if a random draw falls below MOB_SPAWN_CHANCE, so the loop
            // may finish with no spawns.
            if (random.m_188501_() >= MOB_SPAWN_CHANCE) continue;
            double angle = random.m_188500_() * 2.0 * Math.PI;
            // The distance is uniform in [0, radius) rather than weighted by area, so spawns
            // cluster towards the centre.
            double dist = random.m_188500_() * spread.radius();
            int x = (int) Math.floor(spread.centerX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(spread.centerZ() + Math.sin(angle) * dist);
            // Spawns one block above the same capped surface the sweep used, so a mob is not
            // placed on top of terrain far above the caster.
            int y = effectiveSurfaceY(level, spread.centerY(), x, z) + 1;
            EntityType<?> type = pool.get(random.m_188503_(pool.size()));
            type.m_262496_(level, new BlockPos(x, y, z),
                net.minecraft.world.entity.MobSpawnType.MOB_SUMMONED);
        }
    }

    /** Whether chunk (cx, cz) may overlap the ring around (px, pz): its nearest point must lie inside the
     * outer disk and its farthest corner outside the inner disk. */
    private static boolean ringTouchesChunk(double px, double pz, double innerSqr, double outerSqr, int cx, int cz) {
        // Block bounds of the chunk: chunk cx covers X from 16·cx to 16·cx + 15.
        double x0 = cx * 16.0;
        double x1 = x0 + 15.0;
        double z0 = cz * 16.0;
        double z1 = z0 + 15.0;
        // Clamping the centre into the chunk's box gives the box's nearest point to the centre.
        double nx = Math.max(x0, Math.min(px, x1)) - px;
        double nz = Math.max(z0, Math.min(pz, z1)) - pz;
        // Example: centre (0.5, 0.5) and chunk (1, 0). The nearest point is (16, 0.5), at squared
        // distance 240.25. With an outer radius of 12 (144), the chunk is skipped.
        if (nx * nx + nz * nz > outerSqr) return false; // entirely outside the outer disk
        // The farthest corner lies on the side of each axis that is farther from the centre. If
        // even that corner is within the inner disk, the chunk was swept on earlier ticks.
        double fx = Math.max(Math.abs(x0 - px), Math.abs(x1 - px));
        double fz = Math.max(Math.abs(z0 - pz), Math.abs(z1 - pz));
        return fx * fx + fz * fz > innerSqr; // has a corner outside the inner disk
    }

    /**
     * Advance one spread by the ring between {@code innerRadius} and {@code outerRadius}: rewrite the
     * biome of quart cells in the ring within the depth band below the surface, convert blocks in the
     * ring when allowed, and show particles along the outer edge.
     */
    private static void processRing(ActiveSpread spread, double innerRadius, double outerRadius) {
        ServerLevel level = spread.level();
        double px = spread.centerX();
        double pz = spread.centerZ();

        // Bounding box of the outer disk only. The inner disk is removed per column and per cell
        // by the distance tests below.
        int minX = (int) Math.floor(px - outerRadius);
        int maxX = (int) Math.ceil(px + outerRadius);
        int minZ = (int) Math.floor(pz - outerRadius);
        int maxZ = (int) Math.ceil(pz + outerRadius);
        double innerSqr = innerRadius * innerRadius;
        double outerSqr = outerRadius * outerRadius;

        // Collect every loaded chunk the ring touches, rewrite their biomes, then resend them together.
        List<ChunkAccess> chunks = new ArrayList<>();
        // The box corners are turned into chunk coordinates so that every chunk overlapping the
        // box gets tested.
        int minChunkX = SectionPos.m_123171_(minX);
        int maxChunkX = SectionPos.m_123171_(maxX);
        int minChunkZ = SectionPos.m_123171_(minZ);
        int maxChunkZ = SectionPos.m_123171_(maxZ);
        for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                if (!ringTouchesChunk(px, pz, innerSqr, outerSqr, cx, cz)) continue;
                // A null chunk is skipped. Each ring is processed only once, so a part of the ring
                // that lies in such a chunk is never changed by this spread.
                ChunkAccess chunk = level.m_6522_(cx, cz, ChunkStatus.f_62326_, false);
                if (chunk == null) continue;
                chunks.add(chunk);
            }
        }

        for (ChunkAccess chunk : chunks) {
            // The visitor runs for every quart cell of the chunk; cells outside the ring or the depth band
            // keep their current biome.
            chunk.m_183442_((qx, qy, qz, sampler) -> {
                int x = QuartPos.m_175402_(qx);
                int y = QuartPos.m_175402_(qy);
                int z = QuartPos.m_175402_(qz);
                double dx = x - px;
                double dz = z - pz;
                double distSqr = dx * dx + dz * dz;
                // The ring is half-open, (inner, outer], which is the same test the block sweep
                // uses. A cell is therefore claimed by exactly one tick's ring.
                if (distSqr <= innerSqr || distSqr > outerSqr) return chunk.m_203495_(qx, qy, qz);

                int surfaceY = effectiveSurfaceY(level, spread.centerY(), x, z);
                // The same capped surface and depth band as the block sweep, so biome and block
                // changes cover the same vertical range.
                if (y > surfaceY || y < surfaceY - spread.depth()) return chunk.m_203495_(qx, qy, qz);

                return spread.targetBiome();
            }, level.m_7726_().m_214994_().m_224579_());

            // Called for every chunk whose biomes were just rewritten, before the batch below is
            // sent.
            chunk.m_8092_(true);
        }

        // The batch call is skipped when no loaded chunk was touched. On the first ticks the outer
        // radius is under one block, and this is common then.
        if (!chunks.isEmpty()) {
            level.m_7726_().f_8325_.m_274524_(chunks);
        }

        // Cursor reused for every position in the block sweep below.
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        // Without permission the whole column loop is skipped: no conversions, no candle lighting
        // and no fire. The biome pass above and the particles below still run.
        if (spread.alterBlocks()) for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                double dx = x - px;
                double dz = z - pz;
                double distSqr = dx * dx + dz * dz;
                // The same half-open ring as the biome pass, so every column in the disk is
                // converted on exactly one tick.
                if (distSqr <= innerSqr || distSqr > outerSqr) continue;

                // Capped against the caster's own elevation, same as the biome pass and convertWaterToLava —
                // see effectiveSurfaceY.
                int surfaceY = effectiveSurfaceY(level, spread.centerY(), x, z);
                // Columns are walked top down through depth + 1 layers, and the surface height is
                // taken before any block in the column changes.
                for (int y = surfaceY; y >= surfaceY - spread.depth(); y--) {
                    mutable.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(mutable);
                    Block block = state.m_60734_();

                    // Categories are tried in a fixed priority, and the first match wins: ores,
                    // the two ALWAYS sets, logs, leaves, building blocks, vegetation, then
                    // terrain. A block in none of them is left as it is.
                    Block oreReplacement = ORE_MAP.get(block);
                    if (oreReplacement != null) {
                        level.m_7731_(mutable, oreReplacement.m_49966_(), 2);
                    } else if (ALWAYS_NETHERRACK.contains(block)) {
                        // Replaced with a fixed block that does not depend on the spread's target.
                        level.m_7731_(mutable, Blocks.f_50134_.m_49966_(), 2);
                    } else if (ALWAYS_NETHER_BRICKS.contains(block)) {
                        level.m_7731_(mutable, Blocks.f_50197_.m_49966_(), 2);
                    } else if (block.m_204297_().m_203656_(net.minecraft.tags.BlockTags.f_13106_)) {
                        level.m_7731_(mutable, spread.logReplacement().m_49966_(), 2);
                    } else if (block.m_204297_().m_203656_(net.minecraft.tags.BlockTags.f_13035_)) {
                        level.m_7731_(mutable, spread.leafReplacement().m_49966_(), 2);
                    } else if (isBuildingSource(block)) {
                        level.m_7731_(mutable, spread.buildingBlock().m_49966_(), 2);
                    } else if (isVegetationSource(block)) {
                        level.m_7731_(mutable, spread.vegetationReplacement().m_49966_(), 2);
                    } else if (CONVERTIBLE_TERRAIN.contains(block)) {
                        level.m_7731_(mutable, spread.terrainBlock().m_49966_(), 2);
                    }
                }

                // Light candles just above the surface. An empty surfaceY cell lies above the top
                // block, so a candle standing on the ground is the block below it.
                boolean surfaceEmpty = level.m_8055_(new BlockPos(x, surfaceY, z)).m_60795_();
                com.allenia.goldswands.items.CandleIgnition.lightAt(level,
                    new BlockPos(x, surfaceEmpty ? surfaceY - 1 : surfaceY + 1, z));

                // Occasionally set fire in the air just above the surface, unless the block below is air,
                // water or lava.
                if (level.m_213780_().m_188501_() < FIRE_CHANCE) {
                    // Both the target cell and the block below use the surfaceY found before the
                    // column's conversions. Blocks.f_50083_ is placed only where that cell above
                    // is now empty.
                    int fireY = surfaceEmpty ? surfaceY : surfaceY + 1;
                    BlockPos abovePos = new BlockPos(x, fireY, z);
                    // The block below is read after conversion, so it is the converted surface
                    // block, not the original.
                    Block belowBlock = level.m_8055_(new BlockPos(x, fireY - 1, z)).m_60734_();
                    if (level.m_8055_(abovePos).m_60795_()
                            && belowBlock != Blocks.f_50016_
                            && belowBlock != Blocks.f_49990_
                            && belowBlock != Blocks.f_49991_) {
                        level.m_7731_(abovePos, Blocks.f_50083_.m_49966_(), 2);
                    }
                }
            }
        }

        // Sparse particle ring marking the expanding front.
        int samples = 12 + (int) outerRadius;
        // Particles for this ring are gathered into one batch and sent once at the end, instead of
        // one send per sample.
        com.allenia.goldswands.spells.ParticleBatch particleBatch =
            new com.allenia.goldswands.spells.ParticleBatch(level);
        // The sample count grows with the radius, keeping the spacing roughly steady. An outer
        // radius of 12 gives 24 samples, 15° apart.
        for (int i = 0; i < samples; i++) {
            double angle = (2.0 * Math.PI * i) / samples;
            double x = px + Math.cos(angle) * outerRadius;
            double z = pz + Math.sin(angle) * outerRadius;
            // The fractional front position is cast to int to look up the surface height, and the
            // particle sits one block above it.
            int y = effectiveSurfaceY(level, spread.centerY(), (int) x, (int) z);
            particleBatch.add(ParticleTypes.f_123755_, x, y + 1, z, 1, 0.2, 0.3, 0.2, 0.02);
        }
        // Sends the particles even when alterBlocks is false, so a spread that may not change
        // blocks still shows its front.
        particleBatch.send();
    }
}
