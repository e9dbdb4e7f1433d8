/*
 * Queues floating-island cells for a settlement when the chunk holding a cell's centre loads in
 * one of two dimensions, then builds them at the end of a server tick. A seeded roll decides
 * whether a cell gets anything at all. A miss or a finished build is recorded in
 * FloatingIslandSettlementData, so the cell is not considered again. Building resolves the cell's
 * islands, places templates on column surfaces found by downward scans, spawns villagers and
 * golems, and joins the first island to the others with bridges. PENDING and QUEUED are static
 * state shared by the chunk, tick and stopping handlers.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.entity.SkyVillageIceGolems;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.JigsawReplacementProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Places settlements on floating island cells: a hermit house on haven cells, and a small
 * village with bridges between its islands on cluster cells. Cells are queued when the chunk
 * holding their centre loads and built at the end of the next server tick.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class FloatingIslandSettlements {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used alone on haven cells, and once per village on the island picked in buildVillage.
     */
    private static final ResourceLocation HERMIT_HOUSE =
            new ResourceLocation("goldswands", "hermit_house");

    /**
     * Ids without a namespace, so they resolve in the default namespace; buildVillage picks one
     * uniformly by index per house, and an id with no template only logs a warning in
     * placeTemplate.
     */
    private static final String[] PLAINS_HOUSES = {
            "village/plains/houses/plains_small_house_1", "village/plains/houses/plains_small_house_2",
            "village/plains/houses/plains_small_house_3", "village/plains/houses/plains_small_house_4",
            "village/plains/houses/plains_small_house_5", "village/plains/houses/plains_small_house_6",
            "village/plains/houses/plains_small_house_7", "village/plains/houses/plains_small_house_8",
            "village/plains/houses/plains_medium_house_1", "village/plains/houses/plains_medium_house_2",
            "village/plains/houses/plains_big_house_1", "village/plains/houses/plains_library_1",
            "village/plains/houses/plains_armorer_house_1", "village/plains/houses/plains_butcher_shop_1",
            "village/plains/houses/plains_cartographer_1", "village/plains/houses/plains_fletcher_house_1",
            "village/plains/houses/plains_masons_house_1", "village/plains/houses/plains_shepherds_house_1",
            "village/plains/houses/plains_tannery_1", "village/plains/houses/plains_tool_smith_1",
            "village/plains/houses/plains_weaponsmith_1", "village/plains/houses/plains_temple_3",
            "village/plains/houses/plains_small_farm_1", "village/plains/houses/plains_large_farm_1"
    };

    /**
     * Placed only on the top centre of island 0 of a village.
     */
    private static final String PLAINS_WELL = "village/plains/town_centers/plains_fountain_01";

    /** upper bound on vegetation blocks removed around one placed template */
    private static final int MAX_GROWTH_CLEAR = 4096;

    /** a settlement waiting to be built on the server thread */
    private record PendingSettlement(ServerLevel level, long cellX, long cellZ, int kind, long seed) {}

    /**
     * First-in first-out jobs, filled by queueIfCentre and drained completely by onServerTick.
     */
    private static final Deque<PendingSettlement> PENDING = new ArrayDeque<>();
    /**
     * Keys of cells now waiting in PENDING. hasBuilt is only set after the build, so this stops a
     * chunk that loads twice before the next tick from queueing its cell twice.
     */
    private static final Set<Long> QUEUED = new HashSet<>();

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only server levels are handled; chunk loads in any other level return here.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Chunks in any other dimension never lead to settlements.
        if (level.m_46472_() != Level.f_46428_ && level.m_46472_() != ModDimensions.SKY_REALM) return;
        // Under the level's own layout
        FloatingIslandRegions.with(FloatingIslandRegions.layoutFor(level.m_46472_()),
                () -> queueIfCentre(level, event.getChunk()));
    }

    /**
     * Considers the cell owning this chunk, but only from the one chunk that holds the cell's
     * cluster centre, so a cell is weighed once per load of that chunk rather than once for every
     * chunk in it.
     */
    private static void queueIfCentre(ServerLevel level, ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        long cellX = FloatingIslandRegions.cellOf(chunkPos.m_45604_());
        long cellZ = FloatingIslandRegions.cellOf(chunkPos.m_45605_());

        int centreX = FloatingIslandRegions.clusterCentreX(cellX, cellZ);
        int centreZ = FloatingIslandRegions.clusterCentreZ(cellX, cellZ);
        // Compares the chunk containing the centre block with this chunk; for example, a centre at
        // block x 37 lies in chunk x 2, so only that chunk column of the cell goes on.
        if (new ChunkPos(new BlockPos(centreX, 0, centreZ)).m_45588_() != chunkPos.m_45588_()) return;

        int kind = FloatingIslandRegions.kindOf(cellX, cellZ);
        // Only kinds 2 and 3 go on: build places a hermit house for kind 2 and a village
        // otherwise.
        if (kind != 2 && kind != 3) return;

        FloatingIslandSettlementData data = FloatingIslandSettlementData.get(level);
        long key = FloatingIslandSettlementData.key(cellX, cellZ);
        // hasBuilt covers both finished builds and declined rolls, while QUEUED covers jobs still
        // waiting for the tick.
        if (data.hasBuilt(key) || QUEUED.contains(key)) return;

        // The seed is stored in the job; build adds 1 to it, so its random stream differs from the
        // one the roll drew.
        long seed = settlementSeed(level.m_7328_(), cellX, cellZ);
        if (!rollsSettlement(level.m_7328_(), cellX, cellZ)) {
            // an empty cell must not re-roll every time its chunk reloads - decline by marking
            data.markBuilt(key);
            LOGGER.debug("[IslandSettlement] cell {},{} kind {} rolled a miss - nothing built",
                    cellX, cellZ, kind);
            return;
        }
        // The key is added to QUEUED together with the job, and onServerTick removes it only after
        // marking the cell built, so the cell stays covered the whole time.
        QUEUED.add(key);
        PENDING.addLast(new PendingSettlement(level, cellX, cellZ, kind, seed));
    }

    /** seed shared by the roll and the build, mixed from the world seed and the cell */
    public static long settlementSeed(long worldSeed, long cellX, long cellZ) {
        // Multiplies each cell coordinate by a fixed constant and XORs the sum into the world
        // seed; long overflow wraps as Java defines it, so large cell indices still give a seed.
        return worldSeed ^ (cellX * 341873128712L + cellZ * 132897987541L);
    }

    /**
     * Whether this cell carries a settlement at all: never for kind 5, otherwise a seeded
     * roll against the layout's settlement chance.
     */
    public static boolean rollsSettlement(long worldSeed, long cellX, long cellZ) {
        if (FloatingIslandRegions.kindOf(cellX, cellZ) == 5) {
            return false;
        }
        // Takes the first float in [0,1) from a fresh source seeded with the settlement seed, so
        // the same world seed and cell always give the same answer. The chance comes from
        // FloatingIslandRegions.layout(), which in queueIfCentre runs inside the with call for the
        // level's layout.
        return RandomSource.m_216335_(settlementSeed(worldSeed, cellX, cellZ)).m_188501_()
                < FloatingIslandRegions.layout().settlementChance();
    }

    /** builds every queued settlement at the end of the server tick; each cell is marked
     *  built afterwards, whether or not the build succeeded */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase builds, and an empty queue returns at once.
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        PendingSettlement job;
        // Polls until the queue is empty, so a job added while this loop runs is also built in
        // this tick.
        while ((job = PENDING.poll()) != null) {
            long key = FloatingIslandSettlementData.key(job.cellX(), job.cellZ());
            try {
                // A separate local is needed because job is reassigned by the loop condition, and
                // a lambda may only capture effectively final variables.
                PendingSettlement current = job;
                // Each job is built under its own level's layout, the same one onChunkLoad used
                // when it was queued.
                FloatingIslandRegions.with(FloatingIslandRegions.layoutFor(job.level().m_46472_()),
                        () -> build(current));
            } catch (Exception e) {
                LOGGER.error("[IslandSettlement] failed to build cell {},{}",
                        job.cellX(), job.cellZ(), e);
            } finally {
                // Marking in finally means a failing cell is never retried on later loads; the
                // mark is set before the key leaves QUEUED.
                FloatingIslandSettlementData.get(job.level()).markBuilt(key);
                QUEUED.remove(key);
            }
        }
    }

    /** an unfulfilled job must not survive into the next world */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Jobs hold ServerLevel references, so both collections are emptied and no job from this
        // server is built later.
        PENDING.clear();
        QUEUED.clear();
    }

    /** the build itself, with its own RandomSource derived from the settlement seed */
    private static void build(PendingSettlement job) {
        ServerLevel level = job.level();
        // seed + 1 keeps this stream apart from the one rollsSettlement drew. The order of the
        // random draws below fixes every settlement's layout, so reordering calls changes all
        // cells not yet built.
        RandomSource random = RandomSource.m_216335_(job.seed() + 1L);
        List<FloatingIslandFeature.ResolvedIsland> islands =
                FloatingIslandFeature.resolvedIslands(level, job.cellX(), job.cellZ());
        // With no resolved islands nothing is placed, though onServerTick still marks the cell
        // built.
        if (islands.isEmpty()) return;

        // A haven gets only a hermit house on the first island's top centre; a column with no
        // ground there gives null, and placeTemplate then places nothing.
        if (job.kind() == 2) {
            placeTemplate(level, HERMIT_HOUSE, topCentreOf(level, islands.get(0)),
                    rotationOf(random), random);
            LOGGER.info("[IslandSettlement] hermit house on haven cell {},{}", job.cellX(), job.cellZ());
            return;
        }

        buildVillage(level, random, islands, job);
    }

    /**
     * Walks the islands in order, placing the well on island 0, the hermit on one chosen island,
     * then houses, villagers and golems on each, and then lays bridges; placements are counted
     * only for the log line.
     */
    private static void buildVillage(ServerLevel level, RandomSource random,
                                     List<FloatingIslandFeature.ResolvedIsland> islands,
                                     PendingSettlement job) {
        // Drawn before any placement, so exactly one island is chosen for the hermit even if its
        // template later fails to place.
        int hermitIsland = random.m_188503_(islands.size());
        int buildings = 0;
        for (int i = 0; i < islands.size(); i++) {
            FloatingIslandFeature.ResolvedIsland island = islands.get(i);
            // Tells the later house spots whether index 0, the top centre, is already used on this
            // island.
            boolean centreTaken = false;

            // the primary pod keeps the square
            if (i == 0) {
                // centreTaken is set only when the well was actually placed.
                if (placeTemplate(level, new ResourceLocation(PLAINS_WELL), topCentreOf(level, island),
                        rotationOf(random), random)) { buildings++; centreTaken = true; }
            }
            // exactly one hermit in the archipelago
            if (i == hermitIsland) {
                // If the well holds the centre, the hermit gets a random spot; otherwise it takes
                // the centre. For example, a missing well template on island 0 leaves the centre
                // free, so the hermit lands there.
                BlockPos hermitSpot = centreTaken
                        ? spotOnIsland(level, island, random, 1) : topCentreOf(level, island);
                if (placeTemplate(level, HERMIT_HOUSE, hermitSpot, rotationOf(random), random)) {
                    buildings++; centreTaken = true;
                }
            }
            // one house per pod, pods of radius 24 or more may get a second
            int wanted = island.radius() >= 24 ? 1 + random.m_188503_(2) : 1;
            // wanted is 1, or 1 or 2 on islands of radius 24 and up, and houses that fail to place
            // are not replaced.
            for (int b = 0; b < wanted; b++) {
                // spotOnIsland only tells 0 from non-zero: with a free centre, the first house
                // takes the top centre and any second one a random spot, while a taken centre
                // sends every house to random spots.
                BlockPos spot = spotOnIsland(level, island, random, centreTaken ? b + 1 : b);
                // A column with no ground in range gives null, and that house is skipped.
                if (spot == null) continue;
                ResourceLocation house = new ResourceLocation(
                        PLAINS_HOUSES[random.m_188503_(PLAINS_HOUSES.length)]);
                if (placeTemplate(level, house, spot, rotationOf(random), random)) {
                    buildings++;
                    // Villagers follow only houses that were placed: two or three of them around
                    // the house's surface spot.
                    spawnVillagers(level, random, spot, 2 + random.m_188503_(2));
                }
            }
            // a golem on every pod, plus two ice golems in the sky realm
            BlockPos golemSpot = spotOnIsland(level, island, random, 1);
            // The golem spot is a fresh random direction, independent of the houses, and no golem
            // appears when that column has no ground.
            if (golemSpot != null) {
                EntityType.f_20460_.m_262496_(level, golemSpot, MobSpawnType.STRUCTURE);
            }
            // Only in SKY_REALM: two ice golems per island, each on its own random spot.
            if (level.m_46472_() == ModDimensions.SKY_REALM) {
                for (int g = 0; g < 2; g++) {
                    BlockPos iceSpot = spotOnIsland(level, island, random, 1 + g);
                    if (iceSpot != null) {
                        SkyVillageIceGolems.spawn(level, iceSpot);
                    }
                }
            }
        }

        // a bridge from the first pod to each other pod
        int bridges = 0;
        // Bridges form a star from island 0; the other islands are never joined to each other.
        for (int i = 1; i < islands.size(); i++) {
            if (buildBridge(level, islands.get(0), islands.get(i))) bridges++;
        }
        LOGGER.info("[IslandSettlement] village on isles cell {},{}: {} buildings, {} bridges, {} islands",
                job.cellX(), job.cellZ(), buildings, bridges, islands.size());
    }

    /**
     * One draw per call, uniform over all Rotation values.
     */
    private static Rotation rotationOf(RandomSource random) {
        return Rotation.values()[random.m_188503_(Rotation.values().length)];
    }

    /**
     * Places one structure template centred on the given surface spot, sunk one block so
     * its floor sits in the ground. Returns false when there is no spot or no template.
     */
    private static boolean placeTemplate(ServerLevel level, ResourceLocation id, @Nullable BlockPos surface,
                                         Rotation rotation, RandomSource random) {
        // A null surface comes from a column where surfaceAt found no ground.
        if (surface == null) return false;
        // Looked up in the level's structure template manager; an empty result becomes null.
        StructureTemplate template = level.m_215082_().m_230407_(id).orElse(null);
        if (template == null) {
            LOGGER.warn("[IslandSettlement] missing template {}", id);
            return false;
        }
        // Uses the chosen rotation, no mirroring and the two processors; the random source is
        // handed on to placement.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74379_(rotation)
                .m_74377_(Mirror.NONE)
                .m_74392_(false)
                .m_74383_(JigsawReplacementProcessor.f_74122_)
                .m_74383_(BlockIgnoreProcessor.f_74046_);
        // The size is taken for the rotation, so the centring offset matches the rotated
        // footprint.
        Vec3i size = template.m_163808_(rotation);
        // Integer halving centres the footprint on the surface: a 9 by 11 footprint puts the
        // corner 4 and 5 blocks back, and y minus one sets the template's bottom layer in the
        // ground block.
        BlockPos corner = surface.m_7918_(-size.m_123341_() / 2, -1, -size.m_123343_() / 2);
        // remove vegetation so it does not grow through the building
        clearGrowthIn(level, corner, size);
        // The rotation pivots at the placement origin, so the origin is shifted to keep the
        // rotated footprint starting at the corner.
        BlockPos origin = corner.m_7918_(
                rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.CLOCKWISE_180 ? size.m_123341_() - 1 : 0,
                0,
                rotation == Rotation.COUNTERCLOCKWISE_90 || rotation == Rotation.CLOCKWISE_180 ? size.m_123343_() - 1 : 0);
        // Returns the template's own success result, placing with block flag 2.
        return template.m_230328_(level, origin, origin, settings, random, 2);
    }

    /**
     * Removes vegetation in the footprint (one block wider on each side and two blocks
     * higher), then follows connected vegetation outward through all 26 neighbours,
     * stopping after MAX_GROWTH_CLEAR blocks.
     */
    private static void clearGrowthIn(ServerLevel level, BlockPos corner, Vec3i size) {
        // frontier is a breadth-first queue, and seen holds every position ever queued, so each
        // block is removed at most once.
        Deque<BlockPos> frontier = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        // Seeds from the footprint widened by one on x and z, up to two above the template height:
        // a 9 by 5 by 9 template checks 11 by 11 columns over 8 layers from the corner.
        for (int x = -1; x <= size.m_123341_(); x++) {
            for (int z = -1; z <= size.m_123343_(); z++) {
                for (int y = 0; y <= size.m_123342_() + 2; y++) {
                    BlockPos pos = corner.m_7918_(x, y, z);
                    BlockState contact = level.m_8055_(pos);
                    if (isVegetation(contact) && seen.add(pos)) {
                        frontier.add(pos);
                    }
                }
            }
        }
        int cleared = 0;
        // The cap counts removals only: once it is reached, blocks still in frontier are left
        // standing. Seeding the queue is not capped.
        while (!frontier.isEmpty() && cleared < MAX_GROWTH_CLEAR) {
            BlockPos pos = frontier.poll();
            // Replaced with air using flag 2.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            cleared++;
            // All 26 neighbours, so growth joined only at an edge or a corner is followed too.
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -1; z <= 1; z++) {
                        if (x == 0 && y == 0 && z == 0) continue;
                        BlockPos next = pos.m_7918_(x, y, z);
                        BlockState contact = level.m_8055_(next);
                        if (isVegetation(contact) && seen.add(next)) frontier.add(next);
                    }
                }
            }
        }
    }

    /**
     * Walk inward from the rim along a direction to the first real ground.
     */
    @Nullable
    private static BlockPos rimSurface(ServerLevel level, FloatingIslandFeature.ResolvedIsland island,
                                       double ux, double uz, int sign) {
        // Tries distances from radius-1 down to 1 along the direction, so the first hit is the
        // outermost column with ground, and the centre column is never tried. For example, radius
        // 10 tries offsets 9, 8 and so on down to 1, while radius 1 tries nothing and returns
        // null.
        for (int inset = 1; inset < island.radius(); inset++) {
            int distance = island.radius() - inset;
            // sign flips the direction; buildBridge always passes 1 and negates the vector
            // instead.
            int x = island.centre().m_123341_() + (int) Math.round(ux * distance * sign);
            int z = island.centre().m_123343_() + (int) Math.round(uz * distance * sign);
            // Every column is searched with the island's centre height and radius, not the rim's
            // own height.
            BlockPos found = surfaceAt(level, x, z, island.centre().m_123342_(), island.radius());
            if (found != null) return found;
        }
        return null;
    }

    /** the spot above the highest non-vegetation solid in a column, searched within the island's body */
    @Nullable
    private static BlockPos surfaceAt(ServerLevel level, int x, int z, int centreY, int radius) {
        // The bounds scale with the radius and reach further down than up: for radius 20 the scan
        // runs from centreY+10 down to centreY-25.
        int top = centreY + (int) Math.ceil(radius * 0.4) + 2;
        int bottom = centreY - (int) Math.floor(radius * 1.15) - 2;
        for (int y = top; y >= bottom; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            // Air, and states failing the solidity check at this position, are passed over.
            if (state.m_60795_() || !state.m_60804_(level, pos)) continue;
            // Vegetation is not taken as ground, so the scan goes on below it.
            if (isVegetation(state)) continue;
            return pos.m_7494_();   // stand on top of the solid
        }
        return null;
    }

    /**
     * True for two block tags and three specific blocks; surfaceAt skips these as ground, while
     * clearGrowthIn and buildBridge may remove or overwrite them.
     */
    private static boolean isVegetation(BlockState state) {
        return state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_)
                || state.m_60713_(Blocks.f_50182_) || state.m_60713_(Blocks.f_50181_)
                || state.m_60713_(Blocks.f_50180_);
    }

    /** only air and vegetation give way to the bridge */
    private static boolean isReplaceableForBridge(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60795_() || isVegetation(state);
    }

    @Nullable
    private static BlockPos topCentreOf(ServerLevel level, FloatingIslandFeature.ResolvedIsland island) {
        // The same spot spotOnIsland gives for index 0; null when the centre column has no ground.
        return surfaceAt(level, island.centre().m_123341_(), island.centre().m_123343_(),
                island.centre().m_123342_(), island.radius());
    }

    /** index 0 is the top centre; any other index is a random direction at half the
     *  radius (at least 6 blocks) from the centre */
    @Nullable
    private static BlockPos spotOnIsland(ServerLevel level, FloatingIslandFeature.ResolvedIsland island,
                                         RandomSource random, int index) {
        if (index == 0) return topCentreOf(level, island);
        // Each call draws a new angle, so repeated calls with the same index give different spots.
        double angle = random.m_188500_() * Math.PI * 2.0;
        // Half the radius with a floor of 6: radius 10 gives 6 and radius 30 gives 15.
        int distance = Math.max(6, island.radius() / 2);
        int x = island.centre().m_123341_() + (int) Math.round(Math.cos(angle) * distance);
        int z = island.centre().m_123343_() + (int) Math.round(Math.sin(angle) * distance);
        return surfaceAt(level, x, z, island.centre().m_123342_(), island.radius());
    }

    private static void spawnVillagers(ServerLevel level, RandomSource random, BlockPos near, int count) {
        for (int i = 0; i < count; i++) {
            // Bound 7 gives 0 to 6, so each villager lands within three blocks of the spot on each
            // axis.
            int x = near.m_123341_() + random.m_188503_(7) - 3;
            int z = near.m_123343_() + random.m_188503_(7) - 3;
            // highest two-block air gap over a floor within six blocks of the doorstep
            BlockPos ground = null;
            // Scans 13 heights from the top down, so the first match is the highest; a column with
            // none skips this villager, so fewer than count may appear.
            for (int y = near.m_123342_() + 6; y >= near.m_123342_() - 6; y--) {
                BlockPos candidate = new BlockPos(x, y, z);
                if (level.m_8055_(candidate).m_60795_()
                        && level.m_8055_(candidate.m_7494_()).m_60795_()
                        && !level.m_8055_(candidate.m_7495_()).m_60795_()) {
                    ground = candidate;
                    break;
                }
            }
            if (ground == null) continue;
            Villager villager = EntityType.f_20492_.m_262496_(level, ground, MobSpawnType.STRUCTURE);
            // A null spawn result just leaves that villager out.
            if (villager != null) {
                // Sets a fixed type and profession on the villager's current data, keeping the
                // rest of it.
                villager.m_34375_(villager.m_7141_()
                        .m_35567_(VillagerType.f_35821_)
                        .m_35565_(VillagerProfession.f_35585_));
            }
        }
    }

    /**
     * Lays a two-wide deck with an edge block and rail on each side, from the rim of one
     * island to the facing rim of the other, following the height between the two ends.
     */
    private static boolean buildBridge(ServerLevel level,
                                       FloatingIslandFeature.ResolvedIsland from,
                                       FloatingIslandFeature.ResolvedIsland to) {
        double dx = to.centre().m_123341_() - from.centre().m_123341_();
        double dz = to.centre().m_123343_() - from.centre().m_123343_();
        double length = Math.sqrt(dx * dx + dz * dz);
        // Two islands sharing a centre column give no direction, so no bridge is laid and false is
        // returned.
        if (length < 1.0) return false;
        double ux = dx / length;
        double uz = dz / length;

        // start is the outermost ground of from on the side facing to, and end mirrors it on to's
        // side facing back.
        BlockPos start = rimSurface(level, from, ux, uz, 1);
        BlockPos end = rimSurface(level, to, -ux, -uz, 1);   // approach from the other rim
        if (start == null || end == null) return false;

        BlockState deck = Blocks.f_50705_.m_49966_();
        BlockState rail = Blocks.f_50132_.m_49966_();
        // offset across the deck, perpendicular to the dominant travel axis
        boolean travelsAlongX = Math.abs(dx) >= Math.abs(dz);
        int px = travelsAlongX ? 0 : 1;
        int pz = travelsAlongX ? 1 : 0;

        List<BlockPos> path = deckPath(start, end);
        for (BlockPos step : path) {
            int x = step.m_123341_(), y = step.m_123342_(), z = step.m_123343_();
            for (int w = 0; w <= 1; w++) {
                // Path points are standing spots, so the deck sits one lower on the ground layer,
                // and existing solid blocks there are kept.
                BlockPos deckPos = new BlockPos(x + px * w, y - 1, z + pz * w);
                if (isReplaceableForBridge(level, deckPos)) {
                    level.m_7731_(deckPos, deck, 2);
                }
                // headroom: clear two blocks above the deck
                for (int h = 0; h < 2; h++) {
                    // Headroom clearing removes any non-air block, terrain included, one and two
                    // above the deck.
                    BlockPos clear = deckPos.m_6630_(1 + h);
                    if (!level.m_8055_(clear).m_60795_()) {
                        level.m_7731_(clear, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
            // edge block and rail on both sides
            for (int side : new int[]{-1, 2}) {
                BlockPos edgePos = new BlockPos(x + px * side, y - 1, z + pz * side);
                if (isReplaceableForBridge(level, edgePos)) {
                    level.m_7731_(edgePos, deck, 2);
                }
                BlockPos railPos = edgePos.m_7494_();
                if (isReplaceableForBridge(level, railPos)) {
                    level.m_7731_(railPos, rail, 2);
                }
            }
        }
        // True once both ends were found, however many blocks were changed.
        return true;
    }

    /** horizontal march from start to end with the height interpolated between the endpoints */
    private static List<BlockPos> deckPath(BlockPos start, BlockPos end) {
        List<BlockPos> path = new ArrayList<>();
        int x = start.m_123341_(), z = start.m_123343_();
        int stepX = Integer.signum(end.m_123341_() - x);
        int stepZ = Integer.signum(end.m_123343_() - z);
        int remX = Math.abs(end.m_123341_() - x);
        int remZ = Math.abs(end.m_123343_() - z);
        int spanX = remX, spanZ = remZ;
        int total = remX + remZ;
        // The start point is always included, so equal start and end columns give just that point.
        path.add(new BlockPos(x, start.m_123342_(), z));
        if (total == 0) return path;
        int done = 0;
        // Each step moves one block on one axis only, so consecutive points share a face and the
        // deck has no diagonal gaps; the path holds total+1 points.
        while (remX > 0 || remZ > 0) {
            // step along the axis with the larger share of remaining distance
            boolean moveX = remZ == 0 || (remX > 0
                    && (long) remX * spanZ >= (long) remZ * spanX);
            // X moves when its remaining share remX/spanX is at least remZ/spanZ, compared by
            // cross-multiplying in long so large spans cannot overflow; ties go to X.
            if (moveX) { x += stepX; remX--; } else { z += stepZ; remZ--; }
            done++;
            // Height follows the fraction of steps done, rounded: start (0,64,0) to end (3,68,1)
            // gives (1,65,0), (1,66,1), (2,67,1), (3,68,1).
            int y = start.m_123342_() + Math.round((end.m_123342_() - start.m_123342_()) * (float) done / total);
            path.add(new BlockPos(x, y, z));
        }
        return path;
    }

}
