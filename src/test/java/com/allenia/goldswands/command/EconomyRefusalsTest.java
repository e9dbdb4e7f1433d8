/*
 * Drives a temporary local game through chat commands and checks that the economy turns down a
 * payment above the balance, a payment to oneself and a payment to a name that never joined,
 * clamps a take at zero, and ignores admin commands sent by a second player who joined without
 * operator rights. After each refusal the balances are read straight from EcoBalances to show that
 * no money moved.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static com.allenia.goldswands.GameChat.sayAs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.economy.EcoBalances;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** What the economy refuses: paying more than the balance, oneself or a stranger; taking below zero; admin commands without permission. */
class EconomyRefusalsTest {

    @Test
    void refusesWhatTheRulesForbid() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-eco-no").toFile());
        try {
            say(game, "/setServerEco true");
            say(game, "/eco set Player 3");
            ServerPlayer other = GameChat.join(game, "Other");

            assertTrue(say(game, "/pay Other 3.01").contains("You don't have $3.01."));
            assertTrue(say(game, "/pay Player 1").contains("You can't pay yourself."));
            assertTrue(say(game, "/pay Nobody 1").contains("Nobody has never joined this server (or is banned)."));
            // Balances are stored in cents, so the $3 set above reads back as 300, unchanged by
            // the three refused payments.
            assertEquals(300, EcoBalances.get(game.server, game.player.m_20148_()));
            assertEquals(0, EcoBalances.get(game.server, other.m_20148_()));

            // The balance is $3 here, so taking $5 would give -$2. The reply shows the balance
            // stops at $0.00 instead.
            assertTrue(say(game, "/eco take Player 5").contains("Player's balance is now $0.00."), "take stops at zero");
            assertTrue(say(game, "/eco set Player 10").contains("Player's balance is now $10.00."));

            // A player without operator rights can't give money nor turn the economy off.
            sayAs(game, other, "/eco give Other 100");
            sayAs(game, other, "/setServerEco false");
            assertEquals(0, EcoBalances.get(game.server, other.m_20148_()));
            // The $10.00 set before the joined player's commands is unchanged, and /bal still
            // answers with it.
            assertTrue(say(game, "/bal").contains("Balance: $10.00"));
        } finally {
            game.close();
        }
    }
}
