/*
 * Each test runs one boss spell by calling its action method on a new inner goal instance,
 * skipping the goal selector, and checks the effects at once. Dripstone Rain is cast with the
 * player as target and must leave a stone block ten above the player in place. Soul Drainage is
 * cast against a creative player and must change neither the player's health nor the researcher's.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The researcher bosses' spells: Dripstone Rain leaves the blocks above its target standing; Soul Drainage heals only by what it drained. */
class ResearcherSpellsTest {

    @Test
    void dripstoneRainKeepsTheBlocksAboveItsTarget() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dripstone-rain").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            // The roof block sits ten blocks straight above the player, inside the space the spell
            // aims at.
            BlockPos roof = game.player.m_20183_().m_7918_(0, 10, 0);
            level.m_7731_(roof, Blocks.f_50069_.m_49966_(), 3);
            game.play("/summon goldswands:psycho_researcher ~4 ~ ~");
            List<PsychoResearcher> found = level.m_45976_(PsychoResearcher.class, game.player.m_20191_().m_82400_(16));
            assertEquals(1, found.size());
            PsychoResearcher psycho = found.get(0);
            // The goal works from the boss's current target, so the player is set as target before
            // the goal runs.
            psycho.m_6710_(game.player);

            psycho.new PsychoDripstoneRainGoal().m_8130_();
            assertTrue(level.m_8055_(roof).m_60713_(Blocks.f_50069_), "the stone above the target is still there");
        } finally {
            game.close();
        }
    }

    @Test
    void soulDrainageDoesNotHealFromACreativePlayer() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-soul-drainage").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            // Creative mode is set first, so the drain has a target it cannot take health from.
            game.play("/gamemode creative");
            game.play("/summon goldswands:hellish_researcher ~4 ~ ~");
            List<HellishResearcherEntity> found = level.m_45976_(HellishResearcherEntity.class, game.player.m_20191_().m_82400_(16));
            assertEquals(1, found.size());
            HellishResearcherEntity researcher = found.get(0);
            // Halving the researcher's health leaves room to heal, so any healing from the drain
            // would show as a rise from the recorded value.
            researcher.m_21153_(researcher.m_21233_() / 2);
            float health = researcher.m_21223_();

            researcher.new SoulDrainageGoal().m_8130_();
            assertEquals(game.player.m_21233_(), game.player.m_21223_(), 1.0E-6, "the creative player lost nothing");
            assertEquals(health, researcher.m_21223_(), 1.0E-6, "nothing drained, nothing healed");
            // Absorption must also stay at zero, so no drained amount turns up as extra health
            // either.
            assertEquals(0.0F, researcher.m_6103_(), 1.0E-6);
        } finally {
            game.close();
        }
    }
}
