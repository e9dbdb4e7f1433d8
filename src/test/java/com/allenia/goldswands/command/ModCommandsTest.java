/*
 * Runs the operator commands in a temporary local game as its first player and checks both each
 * reply and the state it changes: mana and max mana through ManaEvents, the cooldown speed through
 * CooldownSpeed, and corruption through EssenceOfSilverPrinceState. A second player then joins and
 * sends similar commands. Because that player's state and the shared cooldown speed stay as they
 * were, the commands need rights that the first player has and the joined one lacks.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static com.allenia.goldswands.GameChat.sayAs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.items.CooldownSpeed;
import com.allenia.goldswands.spells.EssenceOfSilverPrinceState;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The operator commands /setmana, /mana, /cooldown and /corruption change what they say, and only for operators; /contract with no offer waiting says so. */
class ModCommandsTest {

    @Test
    void operatorCommandsSetManaCooldownsAndCorruption() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-modcmd").toFile());
        try {
            ServerPlayer player = game.player;
            assertTrue(say(game, "/setmana 40").contains("Max mana set to 40."));
            assertEquals(40, ManaEvents.getMaxMana(player));
            // Setting max mana also fills current mana to the new maximum of 40.
            assertEquals(40, ManaEvents.getMana(player));
            // Mana is drained to 3 so the following /mana shows a real refill back to 40.
            ManaEvents.setMana(player, 3);
            assertTrue(say(game, "/mana").contains("Mana refilled."));
            assertEquals(40, ManaEvents.getMana(player));
            assertTrue(say(game, "/mana unlocked 2").contains("Mana Burst set to level 2 (blasts and beam)."));
            assertTrue(say(game, "/cooldown speed 3").contains("Cooldowns now tick down 3x faster."));
            assertEquals(3, CooldownSpeed.get());
            assertTrue(say(game, "/corruption set 5").contains("Corruption set to 5."));
            assertEquals(5, EssenceOfSilverPrinceState.getCorruption(player));
            assertTrue(say(game, "/contract accept").contains("You have no contract offer waiting."));

            ServerPlayer other = GameChat.join(game, "Other");
            sayAs(game, other, "/setmana 99");
            sayAs(game, other, "/corruption set 9");
            sayAs(game, other, "/cooldown speed 1");
            assertTrue(ManaEvents.getMaxMana(other) != 99);
            assertEquals(0, EssenceOfSilverPrinceState.getCorruption(other));
            // CooldownSpeed holds one value for the whole game. It is still the 3 set by the first
            // player, not the 1 the joined player asked for.
            assertEquals(3, CooldownSpeed.get());
        } finally {
            game.close();
        }
    }
}
