package com.allenia.goldswands.raid;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A vanilla raid boss is summoned in the arena; its death ends the raid and pays the party. Tools do not wear in the arena. */
class RaidBossTest {

    @Test
    void witherRaidEndsAndPays() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-raidboss").toFile());
        try {
            say(game, "/raid start minecraft:wither 1");
            say(game, "/raid join");
            String begun = say(game, "/raid begin");
            assertTrue(begun.contains("Raid I has begun with 1 player(s)!"), begun);
            // In the arena neither a mace nor a sword at its last point of durability wears on a hit.
            say(game, "give goldswands:ironbark_mace{Damage:499}");
            say(game, "give minecraft:diamond_sword{Damage:1560}");
            say(game, "/summon minecraft:zombie ~ ~ ~1");
            say(game, "attack minecraft:zombie");
            say(game, "slot 1");
            say(game, "tick 20");
            say(game, "/summon minecraft:zombie ~ ~ ~1");
            say(game, "attack minecraft:zombie");
            ItemStack mace = game.player.m_150109_().m_8020_(0), sword = game.player.m_150109_().m_8020_(1);
            assertEquals(499, mace.m_41773_(), mace.toString());
            assertEquals(1560, sword.m_41773_(), sword.toString());
            String killed = say(game, "/kill @e[type=minecraft:wither]");
            assertTrue(killed.contains("Raid I is defeated!"), killed);
            assertTrue(killed.contains("Raid reward (split 1 way): $10,000.00 added to your balance, 6000 XP"), killed);
            assertTrue(say(game, "/raid status").contains(" - ending, 1 player(s)"));
        } finally {
            game.close();
        }
    }
}
