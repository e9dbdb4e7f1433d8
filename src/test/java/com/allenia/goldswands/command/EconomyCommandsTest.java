/*
 * Turns the economy on and moves money by command: an admin grant of 12.5 to Player, then a
 * payment of 5 to a joined player. Balance and ranking checks follow. Amounts print with two
 * decimals, so 12.5 shows as $12.50 and 12.5 − 5 as $7.50.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static com.allenia.goldswands.GameChat.told;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /setServerEco, /bal, /eco, /pay and /baltop as players type them. */
class EconomyCommandsTest {

    @Test
    void balancesMoveByPayAndAdminCommands() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-eco").toFile());
        try {
            assertFalse(say(game, "/bal").contains("Balance:"), "no economy commands while the economy is off");
            assertTrue(say(game, "/setServerEco true").contains("Server economy enabled."));
            assertTrue(say(game, "/bal").contains("Balance: $0.00"));
            assertTrue(say(game, "/eco give Player 12.5").contains("Player's balance is now $12.50."));

            ServerPlayer other = GameChat.join(game, "Other");
            // This drains Other's earlier messages, so the next told holds only the payment
            // notice.
            told(other);
            assertTrue(say(game, "/pay Other 5").contains("Paid Other $5.00. Balance: $7.50"));
            assertTrue(told(other).contains("Player paid you $5.00."));
            assertTrue(say(game, "/bal Other").contains("Other's balance: $5.00"));
            String top = say(game, "/baltop");
            // Player must appear as rank 1 and come before Other's rank-2 line in the output.
            assertTrue(top.indexOf("1. Player - $7.50") >= 0 && top.indexOf("1. Player - $7.50") < top.indexOf("2. Other - $5.00"), top);
        } finally {
            game.close();
        }
    }
}
