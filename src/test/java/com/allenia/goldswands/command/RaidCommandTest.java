/*
 * Steps one player through a raid lobby's states with a temporary local game: nothing open, opened
 * by /raid start with a boss id, joined, left and cancelled. Only one raid runs at a time. A
 * player who left can't return to the same raid. A start is refused for an entity that is not a
 * raid boss.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** /raid opens a lobby that players join, leave for good and that an operator cancels. */
class RaidCommandTest {

    @Test
    void lobbyJoinLeaveAndCancel() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-raid").toFile());
        try {
            assertTrue(say(game, "/raid join").contains("There's no raid open right now."));
            assertTrue(say(game, "/raid start minecraft:wither 1").contains("Player opened a "));
            assertTrue(say(game, "/raid start minecraft:wither 2").contains("A raid is already running: "));
            assertTrue(say(game, "/raid join").contains("Player joined the raid (1/8)"));
            assertTrue(say(game, "/raid join").contains("You're already in."));
            assertTrue(say(game, "/raid status").contains(" - lobby, 1 player(s), started by Player"));
            assertTrue(say(game, "/raid leave").contains("You left the raid."));
            // Leaving is remembered for this raid, so a new join is refused instead of adding the
            // player back.
            assertTrue(say(game, "/raid join").contains("You can't rejoin this raid."));
            assertTrue(say(game, "/raid cancel").contains("The raid was cancelled."));
            assertTrue(say(game, "/raid cancel").contains("No raid is running."));
            // The raid was cancelled, so the refusal here comes from the pig not being a raid
            // boss, not from a raid already running.
            assertTrue(say(game, "/raid start minecraft:pig 1").contains("Not a raid boss: minecraft:pig"));
        } finally {
            game.close();
        }
    }
}
