/*
 * Replaces the vanilla biome locate for the Dracosian Forest with a grid search over 512-block
 * cells. onCommand matches the exact command text and cancels it, then checks the generator's
 * biome source before any search. It hands findNearest to a background executor. findNearest walks
 * square rings of cells outward from the caller's cell. scanCellRing keeps the closest hit within
 * one ring, and sampleCellForDracosianForest probes a single cell on a 32-block lattice. The
 * result comes back to the server thread through thenAcceptAsync, where reply sends either the
 * not-found failure or the success message with clickable coordinates.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;

import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Intercepts {@code /locate biome goldswands:dracosian_forest}, cancels the
 * vanilla command and runs its own search over the Dracosian cell grid off the
 * server thread, then replies with the same messages vanilla uses for any
 * other biome.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class DracosianForestLocateEvents {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Compared against the whole trimmed command string, ignoring case; any extra argument or
     * different spacing fails the match and leaves the command to vanilla.
     */
    private static final String COMMAND = "locate biome goldswands:dracosian_forest";

    /** Size of one grid cell in blocks. */
    private static final int CELL_SIZE_BLOCKS = 512;

    /** Max Chebyshev ring radius (in cells) to scan before giving up, ~30 720
     *  blocks. */
    private static final int MAX_CELL_RING_RADIUS = 60;

    /** Sample step (in blocks) when scanning inside a candidate cell. Larger
     *  is faster but may miss small pockets of the forest, smaller is more
     *  thorough but more expensive. */
    private static final int SAMPLE_STEP_BLOCKS = 32;

    /** Block Y used for the biome samples. */
    private static final int SAMPLE_Y = 80;

    /**
     * Called for every command Forge dispatches; everything except the exact forest locate returns
     * at once untouched.
     */
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Reads the full input held by the parse reader, so only the complete command as typed is
        // compared, not a parsed argument.
        String raw = event.getParseResults().getReader().getString().trim();
        if (!raw.equalsIgnoreCase(COMMAND)) {
            return;
        }
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // A source below the locate command's permission level is left to normal handling.
        if (!source.m_6761_(2)) {
            return;
        }

        LOGGER.info("[DracosianForest] intercepted locate command: \"{}\"", raw);
        // Cancelling stops vanilla from running its own locate, so the only reply is the one
        // produced here.
        event.setCanceled(true);

        ServerLevel level = source.m_81372_();
        // The search centre is the block containing the source's position, captured now because
        // the background task runs after this method returns.
        BlockPos originPos = BlockPos.m_274446_(source.m_81371_());

        // Returns early with the not-found failure when no holder in the biome source's possible
        // biomes matches the key tested here, so no background search is started.
        boolean canHoldForest = level.m_7726_().m_8481_().m_62218_().m_207840_()
                .stream()
                .anyMatch(holder -> holder.m_203565_(ModBiomes.DRACOSIAN_FOREST));

        if (!canHoldForest) {
            source.m_81352_(Component.m_237110_(
                    "commands.locate.biome.not_found",
                    "goldswands:dracosian_forest"
            ));
            return;
        }

        MinecraftServer server = level.m_7654_();
        // findNearest runs on the executor from Util so the ring scan does not block ticks;
        // passing the server as the executor for thenAcceptAsync runs reply back on the server
        // thread.
        CompletableFuture
                .supplyAsync(() -> findNearest(level, originPos), Util.m_183991_())
                .thenAcceptAsync(nearest -> reply(source, originPos, nearest), server);
    }

    /**
     * A null nearest means findNearest found nothing within the last ring and produces the same
     * failure text as the early exit in onCommand.
     */
    private static void reply(CommandSourceStack source, BlockPos originPos, @Nullable BlockPos nearest) {
        if (nearest == null) {
            source.m_81352_(Component.m_237110_(
                    "commands.locate.biome.not_found",
                    "goldswands:dracosian_forest"
            ));
            return;
        }
        // Straight-line distance including Y, truncated: origin (0, 64, 0) and hit (300, 80, 400)
        // give sqrt(90000 + 256 + 160000) = 500.25, shown as 500.
        int distance = (int) Math.sqrt(originPos.m_123331_(nearest));
        // Coordinates are bracketed and green, with a click that suggests a /tp to the exact
        // sample point and a hover tooltip.
        Component posText = ComponentUtils.m_130748_(
                Component.m_237110_("chat.coordinates", nearest.m_123341_(), nearest.m_123342_(), nearest.m_123343_())
        ).m_130938_(style -> style
                .m_131140_(ChatFormatting.GREEN)
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                        "/tp @s " + nearest.m_123341_() + " " + nearest.m_123342_() + " " + nearest.m_123343_()))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237115_("chat.coordinates.tooltip")))
        );
        // The supplier builds the message only when it is sent, and false keeps it from being
        // broadcast to other operators.
        source.m_288197_(
                () -> Component.m_237110_(
                        "commands.locate.biome.success",
                        "goldswands:dracosian_forest",
                        posText,
                        distance
                ),
                false
        );
    }

    /**
     * Spiral outward in concentric Chebyshev rings over the cell grid,
     * sampling each cell via {@link #sampleCellForDracosianForest}. A hit is
     * only returned once the whole ring is finished, so if two cells in the
     * same ring both have the forest the one closer to the query origin wins
     * rather than an arbitrary {@code (dx, dz)} order.
     */
    @Nullable
    private static BlockPos findNearest(ServerLevel level, BlockPos origin) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        BiomeSource biomeSource = generator.m_62218_();
        // The climate sampler from the chunk source's random state is what the biome source needs
        // to evaluate a biome at any position.
        Climate.Sampler sampler = level.m_7726_().m_214994_().m_224579_();

        // floorDiv puts negative coordinates in the right cell: x = -1 is cell -1, where plain
        // division would give 0.
        int originCellX = Math.floorDiv(origin.m_123341_(), CELL_SIZE_BLOCKS);
        int originCellZ = Math.floorDiv(origin.m_123343_(), CELL_SIZE_BLOCKS);

        // Ring 0 is the origin cell alone; after ring 60 the search stops and returns null, so a
        // forest farther out reports as not found.
        for (int ring = 0; ring <= MAX_CELL_RING_RADIUS; ring++) {
            BlockPos hit = scanCellRing(biomeSource, sampler, originCellX, originCellZ, ring, origin);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * Visits only the border cells of the (2r+1) by (2r+1) square around the origin cell. It
     * samples those the grid marks as Dracosian and returns the hit with the smallest squared
     * distance to origin, or null.
     */
    @Nullable
    private static BlockPos scanCellRing(
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int originCellX, int originCellZ,
            int ringRadius,
            BlockPos origin
    ) {
        BlockPos best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (int j = -ringRadius; j <= ringRadius; j++) {
            boolean onZBorder = j == -ringRadius || j == ringRadius;
            for (int k = -ringRadius; k <= ringRadius; k++) {
                boolean onXBorder = k == -ringRadius || k == ringRadius;
                // j is the z offset and k the x offset; for ring 2 the square is 5 by 5 = 25
                // cells, and the inner 3 by 3 = 9 are skipped, leaving 16 border cells.
                if (ringRadius != 0 && !onZBorder && !onXBorder) {
                    continue;
                }
                int cellX = originCellX + k;
                int cellZ = originCellZ + j;
                // The grid test runs first so only cells it accepts pay for the 256 biome lookups
                // of sampling.
                if (!isDracosianCell(cellX, cellZ)) {
                    continue;
                }
                BlockPos found = sampleCellForDracosianForest(biomeSource, sampler, cellX, cellZ);
                if (found == null) {
                    continue;
                }
                double distSqr = origin.m_123331_(found);
                // Squared distance is enough for ranking; with strict less-than, a tie keeps the
                // cell visited first, starting from the lowest z offset.
                if (distSqr < bestDistSqr) {
                    bestDistSqr = distSqr;
                    best = found;
                }
            }
        }
        return best;
    }

    @Nullable
    private static BlockPos sampleCellForDracosianForest(
            BiomeSource biomeSource,
            Climate.Sampler sampler,
            int cellX, int cellZ
    ) {
        // Bounds are half-open, so cell 1 covers x from 512 to 1023 and cell -1 covers -512 to -1.
        int minX = cellX * CELL_SIZE_BLOCKS;
        int minZ = cellZ * CELL_SIZE_BLOCKS;
        int maxX = minX + CELL_SIZE_BLOCKS;
        int maxZ = minZ + CELL_SIZE_BLOCKS;

        // At step 32 a 512-block cell gets 16 by 16 = 256 samples; the first match in x-then-z
        // order is returned, not the sample nearest the origin.
        for (int x = minX; x < maxX; x += SAMPLE_STEP_BLOCKS) {
            for (int z = minZ; z < maxZ; z += SAMPLE_STEP_BLOCKS) {
                // QuartPos converts block coordinates to the 4-block biome grid before the biome
                // source is queried with the sampler.
                Holder<Biome> biomeHolder = biomeSource.m_203407_(
                        QuartPos.m_175400_(x),
                        QuartPos.m_175400_(SAMPLE_Y),
                        QuartPos.m_175400_(z),
                        sampler
                );
                if (biomeHolder.m_203565_(ModBiomes.DRACOSIAN_FOREST)) {
                    // The hit is reported at the fixed sample height, not at the ground surface.
                    return new BlockPos(x, SAMPLE_Y, z);
                }
            }
        }
        return null;
    }

    /** Delegates to {@link BiomeCellGrid#isDracosianCell}. */
    private static boolean isDracosianCell(int cellX, int cellZ) {
        return BiomeCellGrid.isDracosianCell(cellX, cellZ);
    }
}
