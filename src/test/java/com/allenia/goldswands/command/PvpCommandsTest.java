/*
 * Uses two players in one temporary local game, the first speaking with say and the joined one
 * answering with sayAs, to check the request-and-accept flow of /alliance and /1v1. An alliance or
 * duel only exists after the other player accepts. Once it exists, repeating the request is
 * refused. Ending it with remove or forfeit brings back the replies given when there is none.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static com.allenia.goldswands.GameChat.sayAs;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /alliance and /1v1 between two players: request, accept, list, end; requests that don't exist are refused. */
class PvpCommandsTest {

    @Test
    void alliancesAndDuelsNeedTheOtherPlayersYes() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-pvp").toFile());
        try {
            ServerPlayer other = GameChat.join(game, "Other");
            assertTrue(say(game, "/alliance Player").contains("You can't do that with yourself."));
            // Accepting before any request was sent is refused, which shows an accept needs a
            // matching request.
            assertTrue(sayAs(game, other, "/alliance accept Player").contains("Player hasn't sent you an alliance request (or it expired)."));
            assertTrue(say(game, "/alliance Other").contains("Alliance request sent to Other. It expires in 60 seconds."));
            // The request text is checked on the receiving player's side, not only in the sender's
            // reply.
            String asked = GameChat.told(other);
            assertTrue(asked.contains("Player wants to form an alliance."), asked);
            assertTrue(sayAs(game, other, "/alliance accept Player").contains("You are now allied with Player."));
            assertTrue(say(game, "/alliance Other").contains("You're already allied with Other."));
            assertTrue(say(game, "/alliance list").contains("Allies (1): Other"));
            assertTrue(say(game, "/alliance remove Other").contains("Your alliance with Other has ended."));
            assertTrue(say(game, "/alliance list").contains("You have no allies."));

            assertTrue(say(game, "/1v1 forfeit").contains("You aren't in a 1v1."));
            assertTrue(sayAs(game, other, "/1v1 deny Player").contains("There's no request from Player to deny."));
            assertTrue(say(game, "/1v1 Other").contains("1v1 challenge sent to Other."));
            assertTrue(sayAs(game, other, "/1v1 accept Player").contains("1v1 started: Player vs Other!"));
            assertTrue(say(game, "/1v1 Other").contains("You're already in a 1v1."));
            // The first forfeit ends the duel. The second one then finds no 1v1, which is how the
            // ending is checked.
            say(game, "/1v1 forfeit");
            assertTrue(say(game, "/1v1 forfeit").contains("You aren't in a 1v1."));
        } finally {
            game.close();
        }
    }
}
