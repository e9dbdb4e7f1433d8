/*
 * One test runs three rounds between the player and a second joined player, Other, standing one
 * block away. While they are allied, an attack leaves Other's health unchanged. In a 1v1, a lethal
 * hit on Other at half a heart turns into a heal to full and a win message. With the server
 * economy on, a real kill moves a quarter of Other's 200 Coins to the attacker.
 */
package com.allenia.goldswands.pvp;

import static com.allenia.goldswands.GameChat.say;
import static com.allenia.goldswands.GameChat.sayAs;
import static com.allenia.goldswands.GameChat.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.economy.EcoBalances;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Allies can't hurt each other, a lethal hit in a 1v1 ends the duel instead of killing, and a real kill takes a quarter of the victim's Coins. */
class PvpRulesTest {

    @Test
    void alliesAreSparedDuelsDontKillAndKillsPay() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-pvp-rules").toFile());
        try {
            ServerPlayer other = GameChat.join(game, "Other");
            other.m_6034_(game.player.m_20185_() + 1, game.player.m_20186_(), game.player.m_20189_());
            say(game, "/alliance Other");
            sayAs(game, other, "/alliance accept Player");
            float full = other.m_21223_();
            game.play("attack Other");
            assertEquals(full, other.m_21223_(), "an ally takes no hit");
            // The alliance is removed here so the later hits can land.
            say(game, "/alliance remove Other");

            say(game, "/1v1 Other");
            sayAs(game, other, "/1v1 accept Player");
            told(other);
            // At half a heart the next hit is lethal, which the duel rule must turn into a loss
            // instead of a death.
            other.m_21153_(0.5f);
            game.play("attack minecraft:player");
            assertTrue(other.m_6084_());
            assertEquals(other.m_21233_(), other.m_21223_(), "the loser is healed");
            assertTrue(told(other).contains("Player won the 1v1 against Other!"));

            say(game, "/setServerEco true");
            say(game, "/eco set Other 200");
            other.f_19802_ = 0;
            other.m_21153_(0.5f);
            String took = say(game, "attack minecraft:player");
            assertFalse(other.m_6084_());
            assertTrue(took.contains("You took $50.00 from Other."), took);
            // Balances are kept in cents: 200 dollars is 20000, a quarter of it (5000, the $50.00
            // in the message) goes to the attacker, and 15000 is left.
            assertEquals(15000, EcoBalances.get(game.server, other.m_20148_()));
            assertEquals(5000, EcoBalances.get(game.server, game.player.m_20148_()));
        } finally {
            game.close();
        }
    }
}
