package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** Killing a butterfly in a hermit's sight is gossip against the player: the hermit's prices go up. */
class HermitButterflyGossipTest {
    private static final Pattern FIRST_TRADE = Pattern.compile("\\[trade\\] 1: (\\d+ )?(\\S+)");

    @Test
    void aButterflyKillRaisesTheHermitsPrices() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-gossip").toFile());
        try {
            game.play("/summon minecraft:villager ~1 ~ ~ {VillagerData:{profession:\"goldswands:hermit\",level:2}}");
            Matcher before = FIRST_TRADE.matcher(GameChat.say(game, "useentity minecraft:villager"));
            assertTrue(before.find());
            game.play("close");

            game.play("/summon goldswands:butterfly ~2 ~ ~");
            game.play("give minecraft:diamond_sword");
            for (int i = 0; i < 10 && butterflyAlive(game); i++) game.play("attack goldswands:butterfly");

            Matcher after = FIRST_TRADE.matcher(GameChat.say(game, "useentity minecraft:villager"));
            assertTrue(after.find());
            // 25 minor-negative gossip at the hermit's 0.05 price multiplier: two more of the first cost.
            assertEquals(before.group(2), after.group(2));
            assertEquals(count(before) + 2, count(after));
        } finally {
            game.close();
        }
    }

    /** A price of one item is shown without its count. */
    private static int count(Matcher m) { return m.group(1) == null ? 1 : Integer.parseInt(m.group(1).trim()); }

    private static boolean butterflyAlive(LocalGame game) {
        for (Entity e : game.player.m_9236_().getAllEntities()) if (e instanceof ButterflyEntity b && b.m_6084_()) return true;
        return false;
    }
}
