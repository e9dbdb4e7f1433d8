/*
 * Gives each ruined portal a seeded one-in-five chance of a hellish alter template beside it. When
 * a server chunk loads, onChunkLoad picks out the starts whose structure carries the ruined_portal
 * tag and skips those already in HellishAlterSavedData or already queued. It rolls once for each
 * remaining portal, either recording it as handled or queueing a PendingPlacement. The end of the
 * next server tick runs every queued placement: it puts the template at a random angle and
 * distance outside the portal's box, fills the columns beneath it, and marks the portal processed
 * whatever the outcome.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Places the hellish alter next to ruined portals as their chunks load.
 *
 * <p>Each portal is rolled once, seeded by the world seed and the portal's
 * chunk, and {@link HellishAlterSavedData} remembers which portals have been
 * handled. Placement is queued during the chunk load and carried out at the
 * end of the next server tick.</p>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class HellishAlterGenerationEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Tag in the Structure registry that isRuinedPortal tests each chunk start against.
     */
    private static final TagKey<Structure> RUINED_PORTAL_TAG =
            TagKey.m_203882_(Registries.f_256944_,
                    new ResourceLocation("minecraft", "ruined_portal"));

    /**
     * Template id looked up in the level's template manager when placing.
     */
    private static final ResourceLocation HELLISH_ALTER_ID =
            new ResourceLocation("goldswands", "hellish_alter");

    /** Chance a given ruined portal gets an alter. */
    static final float SPAWN_CHANCE = 0.2F;

    /** Gap, in blocks, between the portal's footprint and the alter. */
    static final int MIN_OFFSET = 8;
    /**
     * The gap is drawn from MIN_OFFSET..MAX_OFFSET inclusive, so 8..20 blocks.
     */
    static final int MAX_OFFSET = 20;

    /**
     * Carries the same RandomSource that made the roll, so angle, gap and template settings
     * continue that seeded stream. The result is repeatable per portal.
     */
    private record PendingPlacement(ServerLevel level, BoundingBox portalBox, RandomSource random, long key) {}

    /** Placements waiting to be carried out on the next server tick. */
    private static final Deque<PendingPlacement> PENDING = new ArrayDeque<>();

    /** Tracks which (dimension, chunk) keys are already queued this session, to avoid duplicates. */
    private static final Set<String> QUEUED = new HashSet<>();

    /**
     * Prefixes the dimension id because the same chunk key can occur in more than one dimension.
     * The saved data is per level and needs no prefix.
     */
    private static String queuedKey(ServerLevel level, long chunkKey) {
        return level.m_46472_().m_135782_() + "|" + chunkKey;
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        LevelAccessor levelAccessor = event.getLevel();
        if (!(levelAccessor instanceof ServerLevel level)) {
            return;
        }

        ChunkAccess chunk = event.getChunk();
        // A chunk with no structure starts cannot hold a portal.
        if (chunk.m_6633_().isEmpty()) {
            return;
        }

        // Collect the ruined-portal starts in this chunk.
        List<StructureStart> starts = new ArrayList<>();
        for (Map.Entry<Structure, StructureStart> entry : chunk.m_6633_().entrySet()) {
            if (isRuinedPortal(level, entry.getKey())) {
                starts.add(entry.getValue());
            }
        }
        if (starts.isEmpty()) {
            return;
        }

        HellishAlterSavedData data = HellishAlterSavedData.get(level);
        for (StructureStart start : starts) {
            // The start's chunk position as a long identifies the portal in both the saved data
            // and the queue.
            long key = start.m_163625_().m_45588_();
            if (data.hasProcessed(key) || QUEUED.contains(queuedKey(level, key))) {
                // Already rolled for and dealt with (or already queued this session).
                LOGGER.info("[HellishAlter] portal at chunk {} in {} already processed, skipping", start.m_163625_(), level.m_46472_().m_135782_());
                continue;
            }

            // Seeded by world seed and portal chunk, so the roll does not
            // depend on the order in which chunks load.
            RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ key);
            float roll = random.m_188501_();
            // Rolls below 0.2 win, so about one portal in five gets an alter. Losers are saved as
            // processed at once and are never rolled again.
            if (roll >= SPAWN_CHANCE) {
                data.markProcessed(key);
                LOGGER.info("[HellishAlter] portal at chunk {} in {} rolled {} (needed < {}) — no alter", start.m_163625_(), level.m_46472_().m_135782_(), roll, SPAWN_CHANCE);
                continue;
            }

            LOGGER.info("[HellishAlter] portal at chunk {} in {} rolled {} (needed < {}) — queuing placement", start.m_163625_(), level.m_46472_().m_135782_(), roll, SPAWN_CHANCE);
            // Marking the key as queued keeps a second load of the same chunk from queueing the
            // same portal before the next tick runs.
            QUEUED.add(queuedKey(level, key));
            PENDING.addLast(new PendingPlacement(level, start.m_73601_(), random, key));
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        PendingPlacement job;
        // Drains the whole queue in one tick, so every placement queued since the last tick runs
        // here.
        while ((job = PENDING.poll()) != null) {
            try {
                placeNearPortal(job.level(), job.portalBox(), job.random());
            } catch (Exception e) {
                LOGGER.error("[HellishAlter] placement near portal at chunk {} failed", job.key(), e);
            } finally {
                // Always mark processed even if placement itself blew up — otherwise
                // a persistent failure would re-attempt forever.
                HellishAlterSavedData.get(job.level()).markProcessed(job.key());
                QUEUED.remove(queuedKey(job.level(), job.key()));
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Only the in-memory queue is dropped. Portals queued but not yet placed were never marked
        // processed, so they are rolled again on a later load.
        PENDING.clear();
        QUEUED.clear();
    }

    private static boolean isRuinedPortal(ServerLevel level, Structure structure) {
        // Looks up the structure's holder in the level's registry access, because tags are checked
        // on holders.
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        Holder<Structure> holder = registry.m_263177_(structure);
        return holder.m_203656_(RUINED_PORTAL_TAG);
    }

    private static void placeNearPortal(ServerLevel level, BoundingBox portalBox, RandomSource random) {
        BlockPos center = portalBox.m_162394_();

        double angle = random.m_188500_() * Math.PI * 2;
        int offset = MIN_OFFSET + random.m_188503_(MAX_OFFSET - MIN_OFFSET + 1);
        // Start past the portal's own footprint so the alter does not overlap it.
        int portalRadius = Math.max(portalBox.m_71056_(), portalBox.m_71058_()) / 2;
        int dist = portalRadius + offset;

        BlockPos target = center.m_7918_(
                Mth.m_14107_(Math.cos(angle) * dist),
                0,
                Mth.m_14107_(Math.sin(angle) * dist)
        );

        StructureTemplateManager templateManager = level.m_215082_();
        StructureTemplate template = templateManager.m_230359_(HELLISH_ALTER_ID);
        // Settings are seeded from the same random, so the template's random choices also repeat
        // per portal.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_230324_(random);

        // The template is placed at target with flag 2, the same flag fillUnderneath uses.
        template.m_230328_(level, target, target, settings, random, 2);

        // placeInWorld only writes the template's own blocks, so fill straight
        // down under every column of its footprint until solid ground.
        fillUnderneath(level, target, template.m_163808_(settings.m_74404_()));

        // Stores the alter's position in the saved data; processed portals are tracked separately
        // by chunk key.
        HellishAlterSavedData.get(level).addPlaced(target);
        LOGGER.info("[HellishAlter] placed at {} in {} (template size {})", target, level.m_46472_().m_135782_(), template.m_163808_(settings.m_74404_()));
    }

    /**
     * For each footprint column, starts one block below origin and walks down, writing f_50134_
     * into every block until the first one that is not air and whose fluid state is empty. The
     * walk never goes below the level's minimum y, so a column over a void fills all the way to
     * the bottom.
     */
    private static void fillUnderneath(ServerLevel level, BlockPos origin, Vec3i size) {
        int minY = level.m_141937_();
        for (int dx = 0; dx < size.m_123341_(); dx++) {
            for (int dz = 0; dz < size.m_123343_(); dz++) {
                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                        origin.m_123341_() + dx, origin.m_123342_() - 1, origin.m_123343_() + dz);

                while (pos.m_123342_() >= minY) {
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                        break;
                    }
                    // Flag 2: update clients without neighbour updates.
                    level.m_7731_(pos, Blocks.f_50134_.m_49966_(), 2);
                    pos.m_122184_(0, -1, 0);
                }
            }
        }
    }
}
