/*
 * Forms an alliance between the local player and a joined player named Other, closes the game and
 * reopens it on the same directory. The reopened game must list Other by name and end the alliance
 * by name, although Other has not joined again.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.join;
import static com.allenia.goldswands.GameChat.say;
import static com.allenia.goldswands.GameChat.sayAs;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The names of players met are kept in usercache.json: after a restart an offline ally is listed and removed by name. */
class AllianceRestartTest {

    @Test
    void offlineAllyIsNamedAfterARestart() throws Exception {
        File dir = Files.createTempDirectory("goldswands-alliance-restart").toFile();
        LocalGame game = LocalGame.open(dir);
        try {
            ServerPlayer other = join(game, "Other");
            say(game, "/alliance Other");
            assertTrue(sayAs(game, other, "/alliance accept Player").contains("You are now allied with Player."));
        } finally {
            game.close();
        }
        // Reopening on the same dir with Other offline means his name can come only from data the
        // first session wrote.
        game = LocalGame.open(dir);
        try {
            assertTrue(say(game, "/alliance list").contains("Allies (1): Other"));
            assertTrue(say(game, "/alliance remove Other").contains("Your alliance with Other has ended."));
        } finally {
            game.close();
        }
    }
}
