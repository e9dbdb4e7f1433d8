/*
 * Writes a two-witch kill bounty worth 1000 cents straight into the server's bounty data, then
 * kills witches through the kill helper before and after accepting it. Progress is kept per player
 * UUID. The reward lands in the balance in the same cents as rewardCents, and the finished bounty
 * must be gone from the list.
 */
package com.allenia.goldswands.bounty;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.economy.EcoBalances;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A kill bounty on one of the villagers' targets (witches, summoned with /summon) counts only the kills of a hunter who accepted it, and pays its reward on the last one. */
class KillBountyTest {

    @Test
    void acceptedKillBountyCountsKillsAndPays() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-bounty").toFile());
        try {
            ServerPlayer player = game.player;
            BountyData.Bounty b = new BountyData.Bounty();
            b.type = BountyData.Type.KILL_MOBS;
            b.objectId = "minecraft:witch";
            b.count = 2;
            b.rewardCents = 1000;
            BountyData.get(game.server).add(b);

            kill(game);
            // A kill before acceptance may leave no entry for the player, so a missing one counts
            // as zero.
            assertEquals(0, b.progress.getOrDefault(player.m_20148_(), 0), "kills before accepting don't count");

            Bounties.toggleAccepted(game.server, b, player);   // the board's accept button
            kill(game);
            assertEquals(1, b.progress.get(player.m_20148_()));
            // The second counted kill reaches count 2, so the chat reply to that attack carries
            // the completion message.
            assertTrue(kill(game).contains("Bounty complete: "));
            assertEquals(1000, EcoBalances.get(game.server, player.m_20148_()));
            assertTrue(BountyData.get(game.server).all().isEmpty());
        } finally {
            game.close();
        }
    }

    private static String kill(LocalGame game) {
        // With 0.01 health one attack kills the witch. The summon reply is checked so that a
        // failed summon fails here rather than showing up as a missing kill.
        assertTrue(say(game, "/summon minecraft:witch ~1 ~ ~ {Health:0.01f}").contains("Summoned new"));
        game.tick(20);
        return say(game, "attack minecraft:witch");
    }
}
