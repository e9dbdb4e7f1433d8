/*
 * Toggles the Holiday and New Year's seasons with /season in a temporary local game. It checks the
 * announcements, the list of seasons that are on, and SeasonState.clientHoliday, the flag the
 * client gets. Both seasons can be on together. /season off with no name ends every season that is
 * on. Starting or ending a season that is already in that state is refused.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.season.SeasonState;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** /season turns the Holiday and New Year's seasons on and off, announces it and tells the client; repeats are refused. */
class SeasonCommandTest {

    @Test
    void seasonsStartAndEndOnce() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-season").toFile());
        try {
            assertTrue(say(game, "/season").contains("Seasons on: none"));
            assertTrue(say(game, "/season holiday").contains("The Holiday season has begun!"));
            assertTrue(SeasonState.clientHoliday, "the client is told");
            assertTrue(say(game, "/season holiday").contains("The Holiday season is already on."));
            assertTrue(say(game, "/season new years").contains("The New Year's season has begun! Watch the countdown."));
            assertTrue(say(game, "/season").contains("Seasons on: Holiday New Year's"));

            String off = say(game, "/season off");
            // Both end messages come in one reply, because off with no name ends all seasons at
            // once.
            assertTrue(off.contains("The Holiday season is over.") && off.contains("The New Year's season is over."), off);
            assertFalse(SeasonState.clientHoliday);
            assertTrue(say(game, "/season off holiday").contains("The Holiday season isn't on."));
        } finally {
            game.close();
        }
    }
}
