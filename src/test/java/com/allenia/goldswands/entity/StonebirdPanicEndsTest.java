package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** A Stonebird hit by the player panics while it remembers the hit, forgets its attacker more than 100 ticks after it, then charges the player again. */
class StonebirdPanicEndsTest {

    @Test
    void aHitStonebirdForgetsItsAttackerAndComesBack() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-stonebird-panic").toFile());
        try {
            game.play("/gamemode survival"); // a creative player is never a target
            game.play("give minecraft:stone 64");
            for (int x = -3; x <= 3; x++) for (int z = 0; z <= 8; z++) game.play("useon " + x + " 0 " + z);
            game.play("/summon goldswands:stonebird 0.5 1 4.5");
            List<StonebirdEntity> birds = game.player.m_284548_().m_45976_(StonebirdEntity.class, game.player.m_20191_().m_82400_(16));
            assertEquals(1, birds.size());
            StonebirdEntity bird = birds.get(0);
            game.play("tick 40");
            assertSame(game.player, bird.m_5448_(), "charges the player");

            game.play("attack goldswands:stonebird");
            assertSame(game.player, bird.m_21188_(), "the hit landed");
            int hitAt = bird.m_21213_();
            while (bird.f_19797_ - hitAt < 100) game.tick(1);
            assertSame(game.player, bird.m_21188_(), "remembered 100 ticks after the hit");
            game.tick(1);
            assertNull(bird.m_21188_(), "forgotten more than 100 ticks after the hit");

            // its panic ends once its flight to a spot within 5 blocks does, then it charges again
            boolean hurt = false;
            for (int t = 0; t < 400 && !hurt; t++) {
                float health = game.player.m_21223_();
                game.tick(1);
                hurt = game.player.m_21223_() < health;
            }
            assertTrue(hurt, "came back and hit the player; bird at " + bird.m_20182_());
        } finally {
            game.close();
        }
    }
}
