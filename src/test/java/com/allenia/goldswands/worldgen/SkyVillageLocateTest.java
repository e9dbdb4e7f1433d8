/*
 * Each test opens its own fresh world in a new temporary folder, sends a locate command through
 * GameChat.say and inspects the text it returns: once as the game's own player, once as a second
 * player, Bob, logged in first.
 */
package com.allenia.goldswands.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import java.util.regex.Pattern;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** /locate structure goldswands:sky_village tells, in the game's words, where the nearest sky village is and how far. */
class SkyVillageLocateTest {

    @Test
    void locateShowsPlaceAndDistance() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-locate").toFile());
        try {
            String said = GameChat.say(game, "/locate structure goldswands:sky_village");
            // The pattern pins the message's shape: coordinates may be negative (-?), the distance
            // may not, and find() lets other chat lines surround it; said doubles as the failure
            // message.
            assertTrue(Pattern.compile("The nearest goldswands:sky_village is at \\[-?\\d+, -?\\d+, -?\\d+\\] \\(\\d+ blocks away\\)").matcher(said).find(), said);
        } finally {
            game.close();
        }
    }

    @Test
    void locateTellsNothingToAPlayerWithoutPermission() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-locate-perm").toFile());
        try {
            game.play("login Bob");
            String said = GameChat.say(game, "as Bob /locate structure goldswands:sky_village");
            assertFalse(said.contains("The nearest"), said);
        } finally {
            game.close();
        }
    }
}
