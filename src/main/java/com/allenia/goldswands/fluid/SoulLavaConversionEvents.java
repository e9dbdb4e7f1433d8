/*
 * Turns vanilla lava in Nether soul sand valleys into soul lava, and seals the valley rim with a
 * border block. Chunk loads and lava neighbour notifications only add Pending entries to one
 * static FIFO queue. The END phase of the server tick drains that queue in bounded batches and
 * does all the block writes. Each entry carries its own ServerLevel, so one queue serves every
 * level, and server stop clears it. Every entry is checked again when it is drained, so duplicates
 * and lava that has changed since are skipped.
 */
package com.allenia.goldswands.fluid;

import com.allenia.goldswands.block.ModBlocks;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class SoulLavaConversionEvents {

    // Max queued conversions processed per server tick, so a large fill is
    // spread over several ticks rather than freezing the server.
    private static final int MAX_CONVERSIONS_PER_TICK = 4096;

    /** Lava tile to convert; {@code border} = valley rim (-&gt; border block next to soul lava), else soul lava. */
    private record Pending(ServerLevel level, BlockPos pos, boolean border) {}
    /**
     * Entries are added at the tail and polled from the head, so conversions run in the order they
     * were found.
     */
    private static final Deque<Pending> QUEUE = new ArrayDeque<>();

    // Queues the lava of Nether chunk sections that contain the soul sand valley
    // biome, plus the rim columns of sections bordering a loaded neighbour
    // section that does.
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only server-side Nether levels are scanned; client chunk loads and other dimensions
        // return at once.
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.m_46472_() != Level.f_46429_) return;

        ChunkAccess chunk = event.getChunk();
        int cx = chunk.m_7697_().f_45578_;
        int cz = chunk.m_7697_().f_45579_;
        int minX = chunk.m_7697_().m_45604_();
        int minZ = chunk.m_7697_().m_45605_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        LevelChunkSection[] sections = chunk.m_7103_();
        for (int si = 0; si < sections.length; si++) {
            LevelChunkSection section = sections[si];
            // Empty sections, and sections whose block container check finds no lava, are skipped
            // before any per-block work.
            if (section.m_188008_()) continue;
            if (!section.m_63019_().m_63109_(st -> st.m_60713_(Blocks.f_49991_))) continue;

            // baseY is the world Y of the section's lowest layer, taken from the chunk's section Y
            // for this index.
            int baseY = SectionPos.m_123223_(chunk.m_151568_(si));
            boolean valleyHere = hasValley(section);
            // The neighbour checks only matter when this section has no valley. They look at the
            // same section index in the four adjacent chunks, so a valley just across a chunk line
            // still gets its rim sealed.
            boolean west  = !valleyHere && neighbourHasValley(level, cx - 1, cz, si);
            boolean east  = !valleyHere && neighbourHasValley(level, cx + 1, cz, si);
            boolean north = !valleyHere && neighbourHasValley(level, cx, cz - 1, si);
            boolean south = !valleyHere && neighbourHasValley(level, cx, cz + 1, si);

            if (!valleyHere && !west && !east && !north && !south) continue;

            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // Example: if only the west neighbour holds valley, edge is true only for x ==
                    // 0, so just that one-block-wide strip of the section is queued; a corner
                    // column needs only one matching side.
                    boolean edge = (x == 0 && west) || (x == 15 && east)
                            || (z == 0 && north) || (z == 15 && south);
                    if (!valleyHere && !edge) continue;
                    for (int dy = 0; dy < 16; dy++) {
                        if (!section.m_62982_(x, dy, z).m_60713_(Blocks.f_49991_)) continue;
                        cursor.m_122178_(minX + x, baseY + dy, minZ + z);
                        // Inside a valley section the biome is checked per block, because a
                        // section can mix valley and other biomes, and lava outside the valley
                        // becomes a border entry. When valleyHere is false, every queued block is
                        // a border entry.
                        boolean inValley = valleyHere && level.m_204166_(cursor).m_203565_(Biomes.f_48199_);
                        // The cursor keeps moving, so each entry must hold its own position rather
                        // than the cursor.
                        QUEUE.add(new Pending(level, cursor.m_7949_(), !inValley));
                    }
                }
            }
        }
    }

    private static boolean hasValley(LevelChunkSection section) {
        return section.m_187996_().m_63109_(h -> h.m_203565_(Biomes.f_48199_));
    }

    private static boolean neighbourHasValley(ServerLevel level, int cx, int cz, int sectionIndex) {
        LevelChunk other = level.m_7726_().m_7131_(cx, cz);
        if (other == null) return false; // not loaded
        LevelChunkSection[] s = other.m_7103_();
        // The index bound guards against a neighbour chunk that has fewer sections.
        return sectionIndex < s.length && hasValley(s[sectionIndex]);
    }

    // Drop pending work on server stop so the static queue never leaks a dead
    // ServerLevel into the next world load.
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        QUEUE.clear();
    }

    // Lava that changes inside a Nether soul sand valley is queued to become
    // soul lava.
    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        BlockState state = event.getState();
        // Only lava changes count here, so the soul lava this class writes does not queue itself
        // again.
        if (!state.m_60713_(Blocks.f_49991_)) return;
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46429_) return;

        BlockPos pos = event.getPos();
        // Unlike the chunk-load path, this path never creates border entries; lava outside the
        // valley is ignored.
        if (!level.m_204166_(pos).m_203565_(Biomes.f_48199_)) return;

        QUEUE.add(new Pending(level, pos.m_7949_(), false));
    }

    // Whether any loaded face neighbour is soul lava.
    private static boolean touchesSoulLava(ServerLevel level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            if (level.m_46749_(n) && level.m_8055_(n).m_60713_(ModBlocks.SOUL_LAVA_BLOCK.get())) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (QUEUE.isEmpty()) return;
        // processed counts every polled entry, skipped ones included, so one tick never polls more
        // than MAX_CONVERSIONS_PER_TICK entries.
        int processed = 0;
        while (!QUEUE.isEmpty() && processed < MAX_CONVERSIONS_PER_TICK) {
            Pending p = QUEUE.poll();
            processed++;

            // Entries whose chunk has since unloaded are dropped; the chunk-load scan queues them again.
            if (!p.level().m_46749_(p.pos())) continue;
            BlockState current = p.level().m_8055_(p.pos());
            if (!current.m_60713_(Blocks.f_49991_)) continue; // already converted, or irrelevant

            ServerLevel level = p.level();
            // Border entries never become soul lava. If no loaded face neighbour is soul lava yet,
            // the entry is dropped and that lava stays, with no retry.
            if (p.border()) {
                // Border block only where soul lava touches (the valley edge).
                if (touchesSoulLava(level, p.pos())) {
                    level.m_7731_(p.pos(), Blocks.f_50723_.m_49966_(), 3);
                }
                continue;
            }

            // The fluid level property is copied from the lava, so a flowing lava tile at level 3
            // becomes soul lava at level 3, not a source.
            BlockState soulLava = ModBlocks.SOUL_LAVA_BLOCK.get().m_49966_()
                    .m_61124_(LiquidBlock.f_54688_, current.m_61143_(LiquidBlock.f_54688_));
            // Flag 3 sends a block update and syncs the change to clients.
            level.m_7731_(p.pos(), soulLava, 3);

            // Rim rule: loaded lava face neighbours outside any soul sand valley
            // become the border block right away.
            for (Direction d : Direction.values()) {
                BlockPos n = p.pos().m_121945_(d);
                // Unloaded neighbours are skipped, so a conversion never forces a chunk to load.
                if (!level.m_46749_(n)) continue;
                if (level.m_8055_(n).m_60713_(Blocks.f_49991_)
                        && !level.m_204166_(n).m_203565_(Biomes.f_48199_)) {
                    level.m_7731_(n, Blocks.f_50723_.m_49966_(), 3);
                }
            }
        }
    }
}
