/*
 * Adds rare ruined portal frames to the larger floating islands of the sky realm and answers
 * locate commands for them. When a chunk holding a cell's cluster centre loads, every island in
 * that cell that passes rolls() is queued as a Job, and the cell is recorded in Data so it is
 * never queued again. One job is built per server tick on a random stream seeded from the world
 * seed, cell and island index. Data also records finished islands, so a job is skipped if that
 * island was already handled. findNearest repeats the same rolls() check, so it finds the same
 * islands the builder picks.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "goldswands")
public class RuinedAetherPortalGeneration {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String ID = "goldswands:ruined_aether_portal";
    public static final ResourceLocation LOOT = new ResourceLocation("goldswands", "chests/ruined_aether_portal");

    private static final float CHANCE = 0.15f;
    private static final int MIN_ISLAND_RADIUS = 7;
    private static final long SALT = 1_380_009_296L;
    private static final int SPOT_TRIES = 8;
    private static final int MAX_UNEVEN = 2;
    private static final float MISSING_EDGE = 0.3f;
    private static final float MISSING_CORNER = 0.5f;
    private static final float WEATHERED = 0.15f;
    private static final int SEARCH_RINGS = 12;

    /**
     * One island waiting to be built; centre and radius are copied from the resolved island when
     * it is queued.
     */
    private record Job(ServerLevel level, long cellX, long cellZ, int index, BlockPos centre, int radius) {}

    /**
     * Filled by chunk loads and drained one job per tick; it is not saved, and it is emptied when
     * the server stops.
     */
    private static final Deque<Job> PENDING = new ArrayDeque<>();

    /**
     * The settlement seed for the cell is mixed with SALT and the index times a fixed constant, so
     * each island in a cell gets its own stream. The same arguments always give the same sequence,
     * which rolls() and build() both depend on.
     */
    private static RandomSource random(long worldSeed, long cellX, long cellZ, int index) {
        return RandomSource.m_216335_(FloatingIslandSettlements.settlementSeed(worldSeed, cellX, cellZ)
                ^ SALT
                ^ (long) index * 0x9E3779B97F4A7C15L);
    }

    /** An island is a portal island when it is big enough, is not the first island of a settled cell,
     *  and gets past the rarity roll. */
    private static boolean rolls(long worldSeed, long cellX, long cellZ, int index, int radius) {
        if (radius < MIN_ISLAND_RADIUS) {
            return false;
        }
        if (index == 0 && FloatingIslandSettlements.rollsSettlement(worldSeed, cellX, cellZ)) {
            return false;
        }
        return random(worldSeed, cellX, cellZ, index).m_188501_() < CHANCE;
    }

    /**
     * Multiplying the cell key by 31 and adding the island index gives one long per island, used
     * in the portals set.
     */
    private static long islandKey(long cellX, long cellZ, int index) {
        return FloatingIslandSettlementData.key(cellX, cellZ) * 31L + index;
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client-side levels are ignored; only server levels generate.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != ModDimensions.SKY_REALM) {
            return;
        }

        // The cell and centre lookups in queueIfCentre run inside FloatingIslandRegions.with for
        // the sky realm layout.
        FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> queueIfCentre(level, event.getChunk()));
    }

    /**
     * Only the chunk holding the cell's cluster centre queues the cell, and each cell is queued once:
     * every island in it that rolls a portal becomes a pending job.
     */
    private static void queueIfCentre(ServerLevel level, ChunkAccess chunk) {
        ChunkPos chunkPos = chunk.m_7697_();
        long cellX = FloatingIslandRegions.cellOf(chunkPos.m_45604_());
        long cellZ = FloatingIslandRegions.cellOf(chunkPos.m_45605_());

        int centreX = FloatingIslandRegions.clusterCentreX(cellX, cellZ);
        int centreZ = FloatingIslandRegions.clusterCentreZ(cellX, cellZ);
        // The block position of the cluster centre is turned into its chunk, and that chunk is
        // compared with the loaded one. All other chunks of the cell return here.
        if (new ChunkPos(new BlockPos(centreX, 0, centreZ)).m_45588_() != chunkPos.m_45588_()) {
            return;
        }

        long cellKey = FloatingIslandSettlementData.key(cellX, cellZ);
        Data data = Data.get(level);
        // Reloading the centre chunk later does nothing once the cell is recorded.
        if (data.cells.contains(cellKey)) {
            return;
        }

        List<FloatingIslandFeature.ResolvedIsland> islands = FloatingIslandFeature.resolvedIslands(level, cellX, cellZ);
        long seed = level.m_7328_();
        for (int i = 0; i < islands.size(); i++) {
            FloatingIslandFeature.ResolvedIsland island = islands.get(i);
            if (rolls(seed, cellX, cellZ, i, island.radius())) {
                PENDING.addLast(new Job(level, cellX, cellZ, i, island.centre(), island.radius()));
            }
        }

        // The cell is marked even when no island rolled, so cells without portals are not resolved
        // again.
        data.markCell(cellKey);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each tick builds at most one job.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Job job = PENDING.poll();
        if (job == null) {
            return;
        }

        long key = islandKey(job.cellX(), job.cellZ(), job.index());
        Data data = Data.get(job.level());
        // An island can be queued twice if its cell is rolled again, and this check makes sure
        // only one build happens.
        if (data.portals.contains(key)) {
            return;
        }

        try {
            build(job);
        } catch (Exception e) {
            LOGGER.error("[RuinedAetherPortal] failed on cell {},{} island {}", job.cellX(), job.cellZ(), job.index(), e);
        } finally {
            // Marked in finally, so an island whose build threw, or found no spot, is never tried
            // again.
            data.markPortal(key);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Cells with jobs still waiting are unmarked, so their centre chunk queues them again on
        // the next load; islands already handled are skipped through the portals set.
        for (Job job : PENDING) {
            Data data = Data.get(job.level());
            if (data.cells.remove(FloatingIslandSettlementData.key(job.cellX(), job.cellZ()))) {
                data.m_77762_();
            }
        }
        PENDING.clear();
    }

    private static void build(Job job) {
        ServerLevel level = job.level();
        RandomSource random = random(level.m_7328_(), job.cellX(), job.cellZ(), job.index());

        // The first draw of this stream is the one rolls() compared against CHANCE. Consuming it
        // keeps the shape draws from starting on that value.
        random.m_188501_();

        // The inner opening is 2–3 by 3–4, so the full frame w×h is 4–5 by 5–6.
        int innerW = 2 + random.m_188503_(2);
        int innerH = 3 + random.m_188503_(2);
        int w = innerW + 2;
        int h = innerH + 2;
        Direction along = random.m_188499_() ? Direction.EAST : Direction.SOUTH;
        Direction facing = along.m_122427_();

        BlockPos base = null;
        for (int t = 0; t < SPOT_TRIES && base == null; t++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            // The spot is 0.15 to 0.5 of the radius from the centre. For example, radius 10 puts
            // it 1.5 to 5 blocks out, which keeps it away from the island's rim.
            double dist = job.radius() * (0.15 + random.m_188500_() * 0.35);
            int x = job.centre().m_123341_() + (int) Math.round(Math.cos(angle) * dist);
            int z = job.centre().m_123343_() + (int) Math.round(Math.sin(angle) * dist);
            base = tryBase(level, x, z, along, w);
        }
        // No level spot in SPOT_TRIES attempts means nothing is placed at all.
        if (base == null) {
            return;
        }
        int groundY = base.m_123342_();

        // Ground patch around the frame's middle. spread is 3–5, and a cell is kept when its
        // distance is within spread×(0.7…1.15). For spread 4 the cutoff is 2.8 to 4.6, which
        // always fits inside the scanned square of half-width 5.
        int spread = 3 + random.m_188503_(3);
        BlockPos mid = base.m_5484_(along, w / 2);
        for (int dx = -spread - 1; dx <= spread + 1; dx++) {
            for (int dz = -spread - 1; dz <= spread + 1; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > spread * (0.7 + random.m_188500_() * 0.45)) {
                    continue;
                }
                int x = mid.m_123341_() + dx;
                int z = mid.m_123343_() + dz;
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                // Only surface blocks within 2 of the frame's ground row are changed, so the patch
                // does not spill onto lower or higher terrain.
                if (Math.abs(top - (groundY - 1)) > 2) {
                    continue;
                }
                BlockPos at = new BlockPos(x, top, z);
                if (!level.m_8055_(at).m_60804_(level, at)) {
                    continue;
                }
                float r = random.m_188501_();
                // 45% get the first state, 25% the second and 15% the third; the remaining 15% are
                // left as they are.
                BlockState s = r < 0.45f ? Blocks.f_152497_.m_49966_()
                        : r < 0.7f ? Blocks.f_50470_.m_49966_()
                        : r < 0.85f ? Blocks.f_152544_.m_49966_()
                        : null;
                if (s != null) {
                    level.m_7731_(at, s, 2);
                }
            }
        }

        // Runs before the frame is placed. Heights base.y through base.y+h-1 are overwritten
        // across w+2 columns and three blocks of thickness, which is the same footprint that
        // inFrameSlab checks.
        for (int i = -1; i <= w; i++) {
            for (int y = 0; y <= h; y++) {
                for (int side = -1; side <= 1; side++) {
                    if (y == 0) {
                        continue;
                    }
                    BlockPos p = base.m_5484_(along, i).m_5484_(facing, side).m_6630_(y - 1);
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }

        int ruined = 0;
        BlockPos firstEdge = null;
        // Walks only the rim of the w×h rectangle. Row y sits at base.y+y-1, so the bottom row
        // replaces the ground block of the lowest column.
        for (int i = 0; i < w; i++) {
            for (int y = 0; y < h; y++) {
                boolean edgeX = i == 0 || i == w - 1;
                boolean edgeY = y == 0 || y == h - 1;
                if (!edgeX && !edgeY) {
                    continue;
                }
                BlockPos p = base.m_5484_(along, i).m_6630_(y - 1);
                boolean corner = edgeX && edgeY;
                // Because i is the outer loop, this records position i=1 on the top row, the first
                // non-corner top edge.
                if (!corner && firstEdge == null && y == h - 1) {
                    firstEdge = p;
                }
                float r = random.m_188501_();
                if (r < (corner ? MISSING_CORNER : MISSING_EDGE)) {
                    // Missing bottom pieces get a different state from missing pieces higher up.
                    // Corners can go missing but are not counted in ruined.
                    level.m_7731_(p, y == 0 ? Blocks.f_50546_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
                    if (!corner) {
                        ruined++;
                    }
                } else if (!corner && random.m_188501_() < WEATHERED) {
                    level.m_7731_(p, Blocks.f_152497_.m_49966_(), 2);
                    ruined++;
                } else {
                    level.m_7731_(p, Blocks.f_50141_.m_49966_(), 2);
                }
            }
        }
        // When no edge went missing or weathered, one top-edge block is knocked out, so every
        // frame shows some damage.
        if (ruined == 0 && firstEdge != null) {
            level.m_7731_(firstEdge, Blocks.f_50016_.m_49966_(), 2);
        }

        // 2–5 extra frame-block pieces and 3–7 flowers are placed on open surface around the
        // frame. Picks that land in the cleared slab are skipped.
        int chunks = 2 + random.m_188503_(4);
        for (int k = 0; k < chunks; k++) {
            BlockPos p = surfaceNear(level, mid, spread + 1, random);
            if (p != null && !inFrameSlab(p, base, along, facing, w)) {
                level.m_7731_(p, Blocks.f_50141_.m_49966_(), 2);
            }
        }
        int flowers = 3 + random.m_188503_(5);
        for (int k = 0; k < flowers; k++) {
            BlockPos p = surfaceNear(level, mid, spread + 2, random);
            if (p != null && !inFrameSlab(p, base, along, facing, w)) {
                // The flower state has its DOWN face set, so it rests on the block below.
                level.m_7731_(p, ModBlocks.SKY_FLOWERS.get().m_49966_().m_61124_(MultifaceBlock.m_153933_(Direction.DOWN), true), 2);
            }
        }

        // The chest is placed two blocks out on the facing side, just outside the slab's ±1
        // thickness, at a random position along the frame. It goes on the surface found there and
        // is only placed when that height is within 2 of the frame ground.
        BlockPos chest = base.m_5484_(along, random.m_188503_(w)).m_5484_(facing, 2);
        chest = new BlockPos(chest.m_123341_(),
                level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, chest.m_123341_(), chest.m_123343_()),
                chest.m_123343_());
        if (Math.abs(chest.m_123342_() - groundY) <= 2) {
            level.m_7731_(chest,
                    Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing.m_122424_()),
                    2);
            RandomizableContainerBlockEntity.m_222766_(level, random, chest, LOOT);
        }
    }

    @Nullable
    private static BlockPos tryBase(ServerLevel level, int x, int z, Direction along, int w) {
        BlockPos start = new BlockPos(x, 0, z);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = -1; i <= w; i++) {
            BlockPos c = start.m_5484_(along, i);
            // Shifting by 4 gives the chunk coordinates, so the column's chunk is loaded before
            // its heightmap is read.
            level.m_6325_(c.m_123341_() >> 4, c.m_123343_() >> 4);
            int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, c.m_123341_(), c.m_123343_());
            // A column at or just above the level's minimum height is treated as void and
            // rejected.
            if (top <= level.m_141937_() + 1) {
                return null;
            }
            BlockPos ground = new BlockPos(c.m_123341_(), top - 1, c.m_123343_());
            BlockState g = level.m_8055_(ground);
            if (!(g.m_60804_(level, ground) && g.m_60819_().m_76178_())) {
                return null;
            }
            min = Math.min(min, top);
            max = Math.max(max, top);
        }
        // The spot is rejected when column heights differ by more than MAX_UNEVEN, or when there
        // is less than 8 blocks of room below the height limit for the frame.
        if (max - min > MAX_UNEVEN || max + 8 >= level.m_151558_()) {
            return null;
        }
        return new BlockPos(x, min, z);
    }

    /**
     * Projects p onto the frame axis and the facing axis, both measured from base. It matches the
     * cleared footprint: i from -1 to w, side within ±1.
     */
    private static boolean inFrameSlab(BlockPos p, BlockPos base, Direction along, Direction facing, int w) {
        int i = along.m_122434_() == Direction.Axis.X
                ? p.m_123341_() - base.m_123341_()
                : p.m_123343_() - base.m_123343_();
        int side = facing.m_122434_() == Direction.Axis.X
                ? p.m_123341_() - base.m_123341_()
                : p.m_123343_() - base.m_123343_();
        return i >= -1 && i <= w && Math.abs(side) <= 1;
    }

    @Nullable
    private static BlockPos surfaceNear(ServerLevel level, BlockPos mid, int range, RandomSource random) {
        // Picks a point uniformly in the square ±range around mid.
        int x = mid.m_123341_() + random.m_188503_(range * 2 + 1) - range;
        int z = mid.m_123343_() + random.m_188503_(range * 2 + 1) - range;
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos p = new BlockPos(x, y, z);
        // Accepts the point only within 3 of mid's height, where the block there passes the first
        // state check and the block below passes the solid check. Otherwise it returns null and
        // that pick is dropped.
        if (Math.abs(y - mid.m_123342_()) <= 3
                && level.m_8055_(p).m_60795_()
                && level.m_8055_(p.m_7495_()).m_60804_(level, p.m_7495_())) {
            return p;
        }
        return null;
    }

    /**
     * Intercepts {@code /locate structure} for the ruined portal and answers it by walking the cells
     * with the same {@link #rolls} the builder uses.
     */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Matching is done on the trimmed, lower-cased text. Any command that starts with "locate
        // structure" and contains ID anywhere is handled here.
        String input = event.getParseResults().getReader().getString().trim().toLowerCase();
        if (!input.startsWith("locate structure") || !input.contains(ID)) {
            return;
        }
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Sources below the locate command's permission level go to normal handling.
        if (!source.m_6761_(2)) {
            return;
        }
        // Cancelling stops normal command handling from running.
        event.setCanceled(true);

        BlockPos origin = BlockPos.m_274446_(source.m_81371_());
        BlockPos nearest = findNearest(source.m_81372_(), origin);
        if (nearest == null) {
            source.m_81352_(Component.m_237110_("commands.locate.structure.not_found", ID));
            return;
        }

        // The distance is measured to the island centre, not to the frame, and is truncated to
        // whole blocks.
        int distance = (int) Math.sqrt(origin.m_123331_(nearest));
        // The coordinates are shown green and, when clicked, suggest a teleport command to that
        // spot.
        Component posText = ComponentUtils.m_130748_(Component.m_237110_("chat.coordinates", nearest.m_123341_(), nearest.m_123342_(), nearest.m_123343_()))
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + nearest.m_123341_() + " " + nearest.m_123342_() + " " + nearest.m_123343_()))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237115_("chat.coordinates.tooltip"))));
        source.m_288197_(() -> Component.m_237110_("commands.locate.structure.success", ID, posText, distance), false);
    }

    /**
     * The closest portal island centre, searched outward ring by ring up to {@link #SEARCH_RINGS} and
     * stopped one ring after the first hit, since the next ring can still hold a closer centre.
     */
    @Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos origin) {
        // Returns null outside the sky realm, and also when no portal island turns up within 12
        // rings.
        if (level.m_46472_() != ModDimensions.SKY_REALM) {
            return null;
        }
        long seed = level.m_7328_();
        return FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
            long baseX = FloatingIslandRegions.cellOf(origin.m_123341_());
            long baseZ = FloatingIslandRegions.cellOf(origin.m_123343_());

            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            int foundRing = -1;

            for (int ring = 0; ring <= SEARCH_RINGS; ring++) {
                // If the first hit is in ring 2, ring 3 is still searched and the loop stops at
                // ring 4.
                if (foundRing >= 0 && ring > foundRing + 1) {
                    break;
                }
                for (long dx = -ring; dx <= ring; dx++) {
                    for (long dz = -ring; dz <= ring; dz++) {
                        // Only cells on the border of the square at Chebyshev distance ring are
                        // visited. Ring 0 is the origin's own cell, and ring 12 is the outer edge
                        // of a 25×25 cell area.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                            continue;
                        }
                        long cellX = baseX + dx;
                        long cellZ = baseZ + dz;
                        List<FloatingIslandFeature.ResolvedIsland> islands =
                                FloatingIslandFeature.resolvedIslands(level, cellX, cellZ);
                        for (int i = 0; i < islands.size(); i++) {
                            if (!rolls(seed, cellX, cellZ, i, islands.get(i).radius())) {
                                continue;
                            }
                            BlockPos c = islands.get(i).centre();
                            double ddx = c.m_123341_() - origin.m_123341_();
                            double ddz = c.m_123343_() - origin.m_123343_();
                            // Squared horizontal distance; height is ignored.
                            double d = ddx * ddx + ddz * ddz;
                            if (d < bestDist) {
                                bestDist = d;
                                best = c;
                                if (foundRing < 0) {
                                    foundRing = ring;
                                }
                            }
                        }
                    }
                }
            }
            return best;
        });
    }

    /**
     * Saved per level under NAME. cells holds cell keys that were already queued, and portals
     * holds island keys that were already handled.
     */
    public static class Data extends SavedData {
        private static final String NAME = "goldswands_ruined_aether_portals";

        final Set<Long> cells = new HashSet<>();
        final Set<Long> portals = new HashSet<>();

        static Data get(ServerLevel level) {
            // Loads the saved data for this level, or creates an empty one if none exists.
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        void markCell(long key) {
            // The data is marked dirty only when the key was new, so repeat marks trigger no save.
            if (cells.add(key)) {
                m_77762_();
            }
        }

        void markPortal(long key) {
            if (portals.add(key)) {
                m_77762_();
            }
        }

        static Data load(CompoundTag tag) {
            Data data = new Data();
            // Both sets are read back from the long arrays that the save method writes under the
            // same tag names.
            for (long l : tag.m_128467_("Cells")) {
                data.cells.add(l);
            }
            for (long l : tag.m_128467_("Portals")) {
                data.portals.add(l);
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128388_("Cells", cells.stream().mapToLong(Long::longValue).toArray());
            tag.m_128388_("Portals", portals.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }
}
