/*
 * Builds the memory command that reads Dracosis's learned statistics for one player and prints
 * them as chat lines, or dumps the whole store as pretty-printed JSON. Every statistic is a double
 * array fetched from the shared store by a pipe-separated key: a per-player scope ("opp:" plus the
 * opponent key) or "global". show reads move mix, failure reasons, threats, tells and fingerprints
 * in turn. Each section builds a comma list, passes it through trim, then sends it with line.
 * Nearby live bosses then add their own summaries.
 */
package com.allenia.goldswands.command;

import com.google.gson.GsonBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.entity.DracosisMemoryStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * {@code memory} — prints Dracosis's memory of a player to chat: his move mix
 * on them and on everyone, why his moves failed on them, what hurts him from
 * them, the tells he reads on them, and their strategy fingerprints.
 * {@code memory export} writes the whole store as JSON.
 */
public final class DracosisMemoryCommand {
    /**
     * Fixed print order for both move lines; each name is also the key segment read under "|move|"
     * and "|eff|".
     */
    private static final String[] MOVES = {"BARRAGE", "WHIP", "JUMP", "SLAM", "BLAST", "BEAM", "DETONATION"};

    private DracosisMemoryCommand() {}

    /**
     * Both display forms go through show and differ only in where the target player comes from;
     * export is a separate branch.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> node() {
        return Commands.m_82127_("memory")
            .executes(ctx -> show(ctx.getSource(), ctx.getSource().m_81375_()))
            // needs no player, so it works from the console too
            .then(Commands.m_82127_("export").executes(ctx -> export(ctx.getSource())))
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> show(ctx.getSource(),
                    EntityArgument.m_91474_(ctx, "player"))));
    }

    private static void line(CommandSourceStack src, String text, ChatFormatting color) {
        src.m_288197_(() -> Component.m_237113_(text).m_130940_(color), false);
    }

    /**
     * Always returns 1, even when every section falls back to its "none yet" text.
     */
    private static int show(CommandSourceStack src, ServerPlayer who) {
        DracosisMemoryStore s = DracosisMemoryStore.get();
        // Every per-player key below starts with this prefix, so all sections read the same
        // player's rows.
        String scope = "opp:" + DracosisMemoryStore.opponentKey(who);

        line(src, "Dracosis's memory of " + who.m_36316_().getName()
                + " (fights: " + (int) s.stat(scope + "|meta|fights", 1)[0]
                + "; all-time fights: " + (int) s.stat("global|meta|fights", 1)[0]
                + ", deaths: " + (int) s.stat("global|meta|deaths", 1)[0]
                + ", strategies known: " + s.fingerprintsView().size() + ")",
            ChatFormatting.DARK_PURPLE);

        // his move mix on you vs against everyone, with damage per use where recorded
        StringBuilder mine = new StringBuilder("His moves on you: "), all = new StringBuilder("His moves on everyone: ");
        for (String m : MOVES) {
            // Move rows are read with width 3 but only slots 0 (uses) and 1 feed pct; a move is
            // listed only once it has at least one use.
            double[] p = s.stat(scope + "|move|" + m, 3);
            double[] g = s.stat("global|move|" + m, 3);
            double[] pe = s.stat(scope + "|eff|" + m, 2);   // uses, total dmg
            double[] ge = s.stat("global|eff|" + m, 2);
            if (p[0] > 0) {
                mine.append(m).append(' ').append(pct(p)).append(" (").append((int) p[0]).append(")")
                    .append(perUse(pe)).append(", ");
            }
            if (g[0] > 0) {
                all.append(m).append(' ').append(pct(g)).append(" (").append((int) g[0]).append(")")
                    .append(perUse(ge)).append(", ");
            }
        }
        line(src, trim(mine, "His moves on you: none scored yet"), ChatFormatting.GRAY);
        line(src, trim(all, "His moves on everyone: none scored yet"), ChatFormatting.GRAY);

        // why his moves failed on you (top-level reasons only)
        StringBuilder why = new StringBuilder("Why his moves failed on you: ");
        for (Map.Entry<String, double[]> e : s.rowsStartingWith(scope + "|why|").entrySet()) {
            String reason = e.getKey().substring((scope + "|why|").length());
            // A key with another "|" after the reason is a sub-reason, so only the first level is
            // counted.
            if (reason.contains("|")) continue;
            why.append(reason).append(" x").append((int) e.getValue()[0]).append(", ");
        }
        line(src, trim(why, "Why his moves failed on you: nothing recorded yet"), ChatFormatting.GRAY);

        // what hurts him most from you, by total damage (top 8)
        List<Map.Entry<String, double[]>> threats = new ArrayList<>();
        for (Map.Entry<String, double[]> e : s.rowsStartingWith(scope + "|threat|").entrySet()) {
            String sig = e.getKey().substring((scope + "|threat|").length());
            // Rows prefixed "dmg:" or "delivery:" are skipped, so only per-signature rows are
            // ranked.
            if (sig.startsWith("dmg:") || sig.startsWith("delivery:")) continue;
            threats.add(Map.entry(sig, e.getValue()));
        }
        // Sorts by slot 1 (total damage), largest first; for example rows [2, 30] and [5, 12] list
        // as 30 then 12 even though the second was seen more often.
        threats.sort((a, b) -> Double.compare(b.getValue()[1], a.getValue()[1]));
        StringBuilder t = new StringBuilder("What hurts him from you: ");
        for (int i = 0; i < Math.min(8, threats.size()); i++) {
            Map.Entry<String, double[]> e = threats.get(i);
            t.append(e.getKey()).append(" x").append((int) e.getValue()[0])
                .append(String.format(" (%.0f dmg), ", e.getValue()[1]));
        }
        line(src, trim(t, "What hurts him from you: nothing stored yet"), ChatFormatting.GRAY);
        StringBuilder c = new StringBuilder("Tells he reads on you: ");
        for (Map.Entry<String, double[]> e : s.rowsStartingWith(scope + "|cuehit|").entrySet()) {
            String rest = e.getKey().substring((scope + "|cuehit|").length());
            // The cue name is the text before the first "|"; the remainder after it is shown as
            // what the cue predicts.
            String cue = rest.substring(0, rest.indexOf('|'));
            double seen = s.stat(scope + "|cue|" + cue, 1)[0];
            // Skipping unseen cues avoids dividing by zero, and rows without a "|class:" segment
            // are not shown. For example 3 hits over 4 sightings prints 75%.
            if (seen <= 0 || !rest.contains("|class:")) continue;
            c.append(cue).append(" -> ").append(rest.substring(rest.indexOf('|') + 1))
                .append(String.format(" %.0f%%, ", 100.0 * e.getValue()[0] / seen));
        }
        line(src, trim(c, "Tells he reads on you: none yet"), ChatFormatting.GRAY);
        StringBuilder f = new StringBuilder("Your strategies: ");
        for (Map.Entry<String, DracosisMemoryStore.Fingerprint> e : s.fingerprintsView().entrySet()) {
            // A fingerprint can be shared by several players; it is listed when this player's key
            // is among them, with the total count of sharers.
            if (e.getValue().players.contains(DracosisMemoryStore.opponentKey(who))) {
                f.append(e.getKey()).append(" ").append(e.getValue().features)
                    .append(" (").append(e.getValue().players.size()).append(" player(s)), ");
            }
        }
        line(src, trim(f, "Your strategies: none recorded yet"), ChatFormatting.GRAY);
        // live summaries from any Dracosis within 128 blocks of the player
        for (DracosisBossEntity d : who.m_9236_().m_6443_(DracosisBossEntity.class,
                new AABB(who.m_20183_()).m_82400_(128.0), k -> !k.isLineupDummy())) {
            String live = d.brain().liveSummary(who.m_20148_());
            // A null summary means that boss has nothing to say about this player, so no line is
            // sent.
            if (live != null) line(src, live, ChatFormatting.DARK_GRAY);
        }
        return 1;
    }

    /** Per-use damage annotation, empty when no observed uses yet. */
    private static String perUse(double[] eff) {
        // Slot 0 is uses and slot 1 is total damage; for example [5, 42] gives " ~8.4 dmg/use".
        return eff[0] > 0 ? String.format(" ~%.1f dmg/use", eff[1] / eff[0]) : "";
    }

    private static String pct(double[] row) {
        // Slot 1 over slot 0 as a whole percent; Math.max keeps a zero-use row from dividing by
        // zero, for example [4, 3] gives "75%".
        return String.format("%.0f%%", 100.0 * row[1] / Math.max(1.0, row[0]));
    }

    /**
     * A builder still ending in ": " had nothing appended, so the fallback text is used; otherwise
     * the trailing ", " from the last item is dropped.
     */
    private static String trim(StringBuilder b, String empty) {
        String s = b.toString();
        if (s.endsWith(": ")) return empty;
        return s.endsWith(", ") ? s.substring(0, s.length() - 2) : s;
    }

    /** Writes the full store, pretty-printed as JSON, to the store's export path. */
    private static int export(CommandSourceStack src) {
        DracosisMemoryStore s = DracosisMemoryStore.get();
        try {
            String json = new GsonBuilder().setPrettyPrinting().create()
                .toJson(s.exportJson());
            // The parent directories are created first so the write does not fail on a fresh
            // install.
            Files.createDirectories(s.exportPath().getParent());
            Files.writeString(s.exportPath(), json,
                StandardCharsets.UTF_8);
            line(src, "Exported Dracosis's memory to " + s.exportPath().toAbsolutePath(),
                ChatFormatting.DARK_PURPLE);
            return 1;
        } catch (Exception e) {
            src.m_81352_(Component.m_237113_("Export failed: " + e.getMessage()));
            return 0;
        }
    }
}
