/*
 * Two separate games test effects given by command. The first gives Resistance at amplifier 4
 * (level V), hurts the player for 10, expects a loss of exactly 10 times
 * ResistanceCurve.damageMultiplier(4), then clears every effect and expects none left. The second
 * gives Hunger at amplifier 100 and expects food below 20 after 100 ticks.
 */
package com.allenia.goldswands.effects;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /effect give applies Resistance V, which the mod's curve lets through part of a hit (vanilla would block all of it); /effect clear removes it; hunger lowers food. */
class EffectCommandTest {

    @Test
    void givenResistanceFollowsTheCurveAndClears() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-effect").toFile());
        try {
            ServerPlayer player = game.player;
            assertTrue(say(game, "/effect give @s minecraft:resistance 30 4").contains("Applied effect"));
            float before = player.m_21223_();
            player.m_6469_(player.m_269291_().m_269264_(), 10.0F);
            // Only the loss is compared, so the check holds whatever health the player starts
            // with.
            assertEquals(10.0F * ResistanceCurve.damageMultiplier(4), before - player.m_21223_(), 1.0E-4F);
            assertTrue(say(game, "/effect clear Player").contains("Removed every effect from Player"));
            assertTrue(player.m_21220_().isEmpty());
        } finally {
            game.close();
        }
    }

    @Test
    void hungerLowersFood() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hunger").toFile());
        try {
            assertTrue(say(game, "/effect give @s minecraft:hunger 30 100").contains("Applied effect"));
            game.tick(100);
            // 20 is a full food bar, so any drop within the 100 ticks passes.
            assertTrue(game.player.m_36324_().m_38702_() < 20);
        } finally {
            game.close();
        }
    }
}
