package com.allenia.goldswands.raid;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** A vanilla raid boss is summoned in the arena; its death ends the raid and pays the party. */
class RaidBossTest {

    @Test
    void witherRaidEndsAndPays() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-raidboss").toFile());
        try {
            say(game, "/raid start minecraft:wither 1");
            say(game, "/raid join");
            String begun = say(game, "/raid begin");
            assertTrue(begun.contains("Raid I has begun with 1 player(s)!"), begun);
            String killed = say(game, "/kill @e[type=minecraft:wither]");
            assertTrue(killed.contains("Raid I is defeated!"), killed);
            assertTrue(killed.contains("Raid reward (split 1 way): $10,000.00 added to your balance, 6000 XP"), killed);
            assertTrue(say(game, "/raid status").contains(" - ending, 1 player(s)"));
        } finally {
            game.close();
        }
    }
}
