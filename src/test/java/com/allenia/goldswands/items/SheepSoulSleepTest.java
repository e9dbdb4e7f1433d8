/*
 * Sets the level's day time to 14000, gives the player a sheep soul through
 * SoulAbsorptionEvents.absorb, and runs a single tick. Afterwards the time must fall within the
 * first 5 ticks of a new day and the player must no longer be sleeping. Both the feet block and
 * the block one step ahead must be air again.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** With a sheep's soul a player sleeps through the night anywhere; the bed laid for it is gone when they wake. */
class SheepSoulSleepTest {

    @Test
    void theTemporaryBedIsTakenAwayOnWaking() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-sheep-soul").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos feet = game.player.m_20183_();
            // The head position is one step from the feet in the direction the player faces; the
            // test expects the bed's second half there.
            BlockPos head = feet.m_121945_(game.player.m_6350_());
            level.m_8615_(14000L);
            SoulAbsorptionEvents.absorb(game.player, "minecraft:sheep");
            game.play("tick");

            // Starting at 14000, a slept night ends at 24000. The modulo check allows up to 4
            // ticks past the start of any later day.
            assertTrue(level.m_46468_() >= 24000L && level.m_46468_() % 24000L < 5L, "the night was slept through");
            assertFalse(game.player.m_5803_());
            assertTrue(level.m_8055_(feet).m_60795_());
            assertTrue(level.m_8055_(head).m_60795_());
        } finally {
            game.close();
        }
    }
}
