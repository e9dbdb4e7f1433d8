/*
 * Answers one exact locate command for the Hellish Alter by predicting, not placing, where one
 * would sit. onCommand matches and cancels the command, then calls findTheoreticalNearest, which
 * collects the random-spread placements of every structure in the ruined portal tag and walks
 * rings of placement cells outward from the caller's chunk. For each candidate cell, scanRing asks
 * getRealPortalStartAt whether a ruined portal start really exists in that chunk.
 * rollAlterPosition then decides from a per-portal seed whether an Alter belongs there and where.
 * The first position found is formatted into the vanilla locate reply.
 */
package com.allenia.goldswands.worldgen;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Intercepts {@code /locate structure goldswands:hellish_alter} and answers it with the nearest
 * point where a Hellish Alter would roll beside a ruined portal, without placing anything.
 *
 * <p>The search scans the ruined portal placements ring by ring outward from the caller's chunk;
 * for every real ruined portal start it finds, it rolls {@link #SPAWN_CHANCE} and an offset from a
 * seed built from the level seed and the portal's chunk, so repeated calls give the same result.
 * Vanilla's {@code commands.locate.structure.success} and {@code commands.locate.structure.not_found}
 * messages are used for the reply.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class HellishAlterLocateEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Compared case-insensitively against the trimmed raw command text, so any extra argument or
     * different spacing makes the handler step aside.
     */
    private static final String COMMAND = "locate structure goldswands:hellish_alter";
    /**
     * Used only as the name shown in the reply messages; it is never looked up in any registry.
     */
    private static final String STRUCTURE_NAME = "goldswands:hellish_alter";
    private static final TagKey<Structure> RUINED_PORTAL_TAG =
            TagKey.create(Registries.STRUCTURE, new ResourceLocation("minecraft", "ruined_portal"));
    /**
     * Fraction of real ruined portals that get an Alter: a roll in [0, 1) must fall below it, so
     * about one portal in five qualifies.
     */
    private static final float SPAWN_CHANCE = 0.20f;
    /**
     * Both offset bounds are inclusive and count blocks beyond the portal's own half-width; see
     * rollAlterPosition.
     */
    private static final int MIN_OFFSET = 8;
    private static final int MAX_OFFSET = 20;
    /**
     * Counted in rings of placement cells, each spacing chunks wide, not in chunks or blocks;
     * rings 0 to 100 cover 1 + 8 × (1 + … + 100) = 40401 cells per placement in the worst case.
     */
    private static final int MAX_SEARCH_RADIUS = 100;

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        String input = event.getParseResults().getReader().getString().trim();
        if (!input.equalsIgnoreCase(COMMAND)) {
            // Log inputs that look like this locate call but don't match it exactly.
            if (input.toLowerCase().startsWith("locate structure") && input.toLowerCase().contains("hellish_alter")) {
                LOGGER.info("[HellishAlter] near-miss, did not match interceptor: \"{}\" (expected \"{}\")", input, COMMAND);
            }
            return;
        }
        CommandSourceStack src = event.getParseResults().getContext().getSource();
        // A source below the locate command's permission level is left to normal handling.
        if (!src.hasPermission(2)) {
            return;
        }
        LOGGER.info("[HellishAlter] intercepted locate command: \"{}\"", input);

        // Cancelling stops the command from running through the normal dispatcher, so the vanilla
        // locate never runs for this input and only the reply below is sent.
        event.setCanceled(true);

        ServerLevel level = src.getLevel();
        // Rounds the source's exact position down to the containing block; the chunk holding it
        // becomes the centre of the search.
        BlockPos originPos = BlockPos.containing(src.getPosition());
        BlockPos nearest = findTheoreticalNearest(level, originPos);
        LOGGER.info("[HellishAlter] theoretical search in {} from {}: nearest = {}", level.dimension().location(), originPos, nearest);
        // Null covers a missing or empty tag, no random-spread placement, or no qualifying portal
        // within the radius.
        if (nearest == null) {
            src.sendFailure(Component.translatable("commands.locate.structure.not_found", STRUCTURE_NAME));
            return;
        }

        // Straight-line distance including the height difference, truncated toward zero; for
        // example 30 blocks east and 40 north at the same height give 50.
        int distance = (int) Math.sqrt(originPos.distSqr(nearest));
        // Green bracketed coordinates that suggest a teleport command when clicked, in the style
        // of the vanilla locate result.
        Component coordinates = ComponentUtils.wrapInSquareBrackets(
                Component.translatable("chat.coordinates", nearest.getX(), nearest.getY(), nearest.getZ())
        ).withStyle(style -> style.withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(
                        ClickEvent.Action.SUGGEST_COMMAND,
                        "/tp @s " + nearest.getX() + " " + nearest.getY() + " " + nearest.getZ()
                ))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("chat.coordinates.tooltip")))
        );
        // The false flag keeps the reply from being broadcast to other operators.
        src.sendSuccess(() -> Component.translatable("commands.locate.structure.success", STRUCTURE_NAME, coordinates, distance), false);
    }

    @Nullable
    public static BlockPos findTheoreticalNearest(ServerLevel level, BlockPos origin) {
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Optional<HolderSet.Named<Structure>> tag = registry.getTag(RUINED_PORTAL_TAG);
        if (tag.isEmpty()) {
            return null;
        }
        // Copies the tag into an insertion-ordered set so each structure is checked once and
        // always in the same order, which keeps results repeatable.
        Set<Holder<Structure>> ruinedPortals = new LinkedHashSet<>();
        for (Holder<Structure> holder : tag.get()) {
            ruinedPortals.add(holder);
        }
        if (ruinedPortals.isEmpty()) {
            return null;
        }

        ChunkGeneratorStructureState structureState = level.getChunkSource().getGeneratorState();
        List<RandomSpreadStructurePlacement> placements = new ArrayList<>();
        // Several ruined portal variants can share one placement; the seen set lets each placement
        // be scanned once. Only random-spread placements are kept because scanRing needs their
        // spacing and cell-to-chunk mapping.
        Set<StructurePlacement> seen = new LinkedHashSet<>();
        for (Holder<Structure> structure : ruinedPortals) {
            for (StructurePlacement placement : structureState.getPlacementsForStructure(structure)) {
                if (seen.add(placement) && placement instanceof RandomSpreadStructurePlacement random) {
                    placements.add(random);
                }
            }
        }
        if (placements.isEmpty()) {
            return null;
        }

        StructureManager structureManager = level.structureManager();
        int originChunkX = SectionPos.blockToSectionCoord(origin.getX());
        int originChunkZ = SectionPos.blockToSectionCoord(origin.getZ());
        long seed = structureState.getLevelSeed();

        // Every placement finishes a ring before the next ring starts, so a hit in a nearer ring
        // always wins over a farther one; within a ring the first hit in scan order is returned.
        for (int ringRadius = 0; ringRadius <= MAX_SEARCH_RADIUS; ringRadius++) {
            for (RandomSpreadStructurePlacement placement : placements) {
                BlockPos hit = scanRing(level, structureManager, ruinedPortals, placement, originChunkX, originChunkZ, ringRadius, seed);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * Visits only the border cells of the square ring ringRadius cells from the origin, since
     * smaller rings were covered earlier: ring 0 is the origin cell alone, ring 1 the 8 cells
     * around it. Returns the first Alter position rolled from a real portal, or null.
     */
    @Nullable
    private static BlockPos scanRing(
            ServerLevel level,
            StructureManager structureManager,
            Set<Holder<Structure>> ruinedPortals,
            RandomSpreadStructurePlacement placement,
            int originChunkX,
            int originChunkZ,
            int ringRadius,
            long seed
    ) {
        int spacing = placement.spacing();
        for (int i = -ringRadius; i <= ringRadius; i++) {
            boolean onVerticalEdge = i == -ringRadius || i == ringRadius;
            for (int j = -ringRadius; j <= ringRadius; j++) {
                boolean onHorizontalEdge = j == -ringRadius || j == ringRadius;
                if (!onVerticalEdge && !onHorizontalEdge) {
                    continue; // only the ring's border, interior already checked on a previous iteration
                }
                // Steps a whole spacing per cell so each placement cell is visited once, and lets
                // the placement map that cell to the one chunk where its structure could start.
                ChunkPos candidate = placement.getPotentialStructureChunk(seed, originChunkX + spacing * i, originChunkZ + spacing * j);
                StructureStart portalStart = getRealPortalStartAt(level, structureManager, ruinedPortals, candidate);
                if (portalStart == null) {
                    continue;
                }
                BlockPos target = rollAlterPosition(level, portalStart);
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Returns the start of the first tagged portal structure that has a valid start in the chunk,
     * or null when none does.
     */
    @Nullable
    private static StructureStart getRealPortalStartAt(ServerLevel level, StructureManager structureManager, Set<Holder<Structure>> ruinedPortals, ChunkPos chunkPos) {
        for (Holder<Structure> structure : ruinedPortals) {
            StructureCheckResult check = structureManager.checkStructurePresence(chunkPos, structure.value(), false);
            // The presence check is cheap; the chunk is loaded only when that check does not
            // already rule a start out.
            if (check == StructureCheckResult.START_NOT_PRESENT) {
                continue;
            }
            // Loads or generates the chunk only up to structure starts, which is enough to read
            // the start without building terrain.
            ChunkAccess chunk = level.getChunk(chunkPos.x, chunkPos.z, ChunkStatus.STRUCTURE_STARTS);
            StructureStart start = structureManager.getStartForStructure(SectionPos.bottomOf(chunk), structure.value(), chunk);
            // isValid drops starts that hold no pieces.
            if (start != null && start.isValid()) {
                return start;
            }
        }
        return null;
    }

    /**
     * Rolls the per-portal Alter decision from a seed built from the level seed and the portal's
     * chunk, returning the would-be Alter position, or {@code null} for the ~80% of portals that
     * get no Alter.
     */
    @Nullable
    private static BlockPos rollAlterPosition(ServerLevel level, StructureStart portalStart) {
        // XOR of the level seed and the packed chunk position makes each portal chunk roll the
        // same way on every call. The draws below must keep their order (float, then double, then
        // int), or every result shifts.
        long posLong = portalStart.getChunkPos().toLong();
        RandomSource random = RandomSource.create(level.getSeed() ^ posLong);
        float chance = random.nextFloat();
        if (chance >= SPAWN_CHANCE) {
            return null;
        }

        BoundingBox portalBox = portalStart.getBoundingBox();
        BlockPos portalCenter = portalBox.getCenter();
        double angle = random.nextDouble() * 2 * Math.PI;
        // nextInt(13) yields 0 to 12, so the offset runs from 8 to 20.
        int offset = MIN_OFFSET + random.nextInt(MAX_OFFSET - MIN_OFFSET + 1);
        // Worked example: a portal box 11 wide and 7 deep gives a radius of 5 by integer division.
        // An offset of 8 makes 13, and an angle of 0 lands 13 blocks east of the centre at the
        // centre's height.
        int portalRadius = Math.max(portalBox.getXSpan(), portalBox.getZSpan()) / 2;
        int totalRadius = offset + portalRadius;
        return portalCenter.offset(
                Mth.floor(Math.cos(angle) * totalRadius),
                0,
                Mth.floor(Math.sin(angle) * totalRadius)
        );
    }
}
