/*
 * Answers the locate structure command for the Baabee Hive itself instead of letting the game
 * search for it. onCommand reads the raw command text and cancels the event when it names the
 * hive. It then calls findNearest and builds a reply in the same form as the game's own locate
 * result. findNearest scans a 25 by 25 block of cells around the player's cell in the Sky Realm
 * and skips cells that roll a settlement or fail the hive roll. It takes the first resolved island
 * centre of each remaining cell and keeps the one horizontally closest to the player.
 */
package com.allenia.goldswands.worldgen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Intercepts {@code /locate structure} for the Baabee Hive and answers it from the procedural
 * rule: scan the cells around the player and return the nearest island centre of a cell that
 * rolls a hive (and no settlement), using the same {@link BaabeeHiveGeneration#rollsHive} test
 * as generation. Everything else falls through to vanilla untouched.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class BaabeeHiveLocateEvents {
    /**
     * The input is lowercased before it is matched, so this id must stay all lowercase or it will
     * never match.
     */
    public static final String HIVE_ID = "goldswands:baabee_hive";
    /** Cells out from the origin cell to search in each direction. */
    private static final int SEARCH_CELLS = 12;

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Trimming and lowercasing mean that extra outer spaces or a typed "LOCATE STRUCTURE
        // GOLDSWANDS:BAABEE_HIVE" are still caught.
        String input = event.getParseResults().getReader().getString().trim().toLowerCase();
        // The test is a prefix check plus a substring check, so any locate structure command that
        // contains the id anywhere in its text is claimed here, provided the source may run locate.
        if (!input.startsWith("locate structure") || !input.contains(HIVE_ID)) return;
        if (!event.getParseResults().getContext().getSource().hasPermission(2)) return;

        // Cancelling keeps the normal locate command from also running and sending its own reply.
        event.setCanceled(true);
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        ServerLevel level = source.getLevel();
        // BlockPos.containing floors the exact source position to the block that holds it.
        BlockPos here = BlockPos.containing(source.getPosition());

        BlockPos found = findNearest(level, here);
        if (found == null) {
            source.sendFailure(Component.translatable(
                    "commands.locate.structure.not_found", HIVE_ID));
            return;
        }
        // The reported distance includes the Y difference and is truncated to an int. For example,
        // 300 blocks across and 40 down gives about 302.6, shown as 302.
        int distance = (int) Math.sqrt(here.distSqr(found));
        // The coordinates are shown green and in brackets. Clicking them places a /tp to the spot
        // in the chat box, and hovering shows the coordinates tooltip.
        Component coords = ComponentUtils.wrapInSquareBrackets(
                Component.translatable("chat.coordinates", found.getX(), found.getY(), found.getZ()))
                .withStyle(style -> style.applyFormat(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND,
                                "/tp @s " + found.getX() + " " + found.getY() + " " + found.getZ()))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable("chat.coordinates.tooltip"))));
        // The false flag keeps the message from also being broadcast to operators.
        source.sendSuccess(() -> Component.translatable(
                "commands.locate.structure.success", HIVE_ID, coords, distance), false);
    }

    /** Nearest hive-bearing island centre to {@code origin} in the Sky Realm — null elsewhere,
     *  or if no hive is found within {@link #SEARCH_CELLS} of the player. */
    @Nullable
    public static BlockPos findNearest(ServerLevel level, BlockPos origin) {
        // Outside the Sky Realm this returns null, which onCommand reports as not found.
        if (level.dimension() != ModDimensions.SKY_REALM) return null;
        long seed = level.getSeed();
        // The scan runs as a lambda passed to FloatingIslandRegions.with along with the Sky Realm
        // layout, and its result is returned from here.
        return FloatingIslandRegions.with(FloatingIslandRegions.SKY_REALM_LAYOUT, () -> {
            long ox = FloatingIslandRegions.cellOf(origin.getX());
            long oz = FloatingIslandRegions.cellOf(origin.getZ());
            BlockPos best = null;
            double bestDist = Double.MAX_VALUE;
            // Fixed square of cells around the origin cell; keep the closest hit.
            for (long dx = -SEARCH_CELLS; dx <= SEARCH_CELLS; dx++) {
                // With SEARCH_CELLS at 12 this covers 25 × 25 = 625 cells centred on the origin
                // cell.
                for (long dz = -SEARCH_CELLS; dz <= SEARCH_CELLS; dz++) {
                    long cx = ox + dx;
                    long cz = oz + dz;
                    // The settlement roll is checked before the hive roll, so a cell that rolls
                    // both counts as no hive.
                    if (FloatingIslandSettlements.rollsSettlement(seed, cx, cz)) continue;
                    if (!BaabeeHiveGeneration.rollsHive(seed, cx, cz)) continue;
                    List<FloatingIslandFeature.ResolvedIsland> islands =
                            FloatingIslandFeature.resolvedIslands(level, cx, cz);
                    // A cell can pass both rolls and still resolve no islands; such cells are
                    // skipped.
                    if (islands.isEmpty()) continue;
                    // Point at the island centre.
                    BlockPos pos = islands.get(0).centre();
                    // This is the horizontal squared distance only. The casts to double keep a
                    // large offset from overflowing int, since a gap of 60000 squares to 3.6e9.
                    double d = ((double) pos.getX() - origin.getX()) * (pos.getX() - origin.getX())
                            + ((double) pos.getZ() - origin.getZ()) * (pos.getZ() - origin.getZ());
                    // Strict less-than means that on a tie the cell met first in the loop, with
                    // the lowest dx and then dz, wins.
                    if (d < bestDist) {
                        bestDist = d;
                        best = pos;
                    }
                }
            }
            return best;
        });
    }
}
