/*
 * Names Dracosis's tricks and tracks which ones he knows. The five in CANON are always known; any
 * other trick becomes known once learned into the shared memory store under global|trick|<name>.
 * say broadcasts a purple chat line to players near the entity.
 */
package com.allenia.goldswands.entity;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class DracosisTricks {

    public static final String HOP = "HOP";
    public static final String DECOY_SWARM = "DECOY_SWARM";
    public static final String SNARE = "SNARE";
    public static final String DRAIN = "DRAIN";
    public static final String BLINDSIDE = "BLINDSIDE";
    public static final String PUNISH_BEAM_PHYS = "PUNISH_BEAM_PHYS";
    public static final String PUNISH_BEAM_MAGIC = "PUNISH_BEAM_MAGIC";
    public static final String PUNISH_DETONATION = "PUNISH_DETONATION";
    public static final String PUNISH_MEDITATION = "PUNISH_MEDITATION";

    private DracosisTricks() {}

    public static final Set<String> CANON = Set.of(HOP, DECOY_SWARM, SNARE, DRAIN, BLINDSIDE);

    public static final Set<String> DRAIN_SPELLS = Set.of(
            "goldswands:vampiric_greed", "goldswands:life_steal",
            "goldswands:soul_drainage", "goldswands:spinal_siphon");

    /**
     * A trick outside CANON counts as known once the first value of its stored stat reaches 1.
     */
    public static boolean knows(String trick) {
        return CANON.contains(trick)
                || DracosisMemoryStore.get().stat("global|trick|" + trick, 1)[0] >= 1.0;
    }

    /**
     * Returns true only when the trick is newly recorded; canonical or already-known tricks are
     * left alone.
     */
    public static boolean learn(String trick) {
        if (knows(trick)) return false;
        DracosisMemoryStore.get().add("global|trick|" + trick, 1.0);
        return true;
    }

    public static void say(Entity dracosis, String line) {
        if (!(dracosis.m_9236_() instanceof ServerLevel level)) return;
        Component msg = Component.m_237113_("<Dracosis> ")
                .m_130940_(ChatFormatting.DARK_PURPLE)
                .m_7220_(Component.m_237113_(line).m_130940_(ChatFormatting.LIGHT_PURPLE));
        for (ServerPlayer player : level.m_6907_()) {
            // Compares squared distance against 128², so players in the same level within 128
            // blocks get the line.
            if (player.m_20280_(dracosis) <= 128.0 * 128.0) {
                player.m_213846_(msg);
            }
        }
    }
}
