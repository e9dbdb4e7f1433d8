/*
 * Checks that the /kill command ends a Spirit Guard in one go. A guard is summoned standing on a
 * placed stone block, killed with a type selector, and must no longer be alive 5 ticks later.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** One /kill ends a full-health Spirit Guard: the game's kill damage bypasses its shields and its health thresholds. */
class SpiritGuardKillTest {

    @Test
    void oneKillEndsTheGuard() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-spirit-guard-kill").toFile());
        try {
            game.play("give minecraft:stone");
            // The stone placed at 3 0 3 gives the guard, summoned at 3.5 1 3.5, a block to stand
            // on.
            game.play("useon 3 0 3");
            game.play("/summon goldswands:spirit_guard 3.5 1 3.5");
            List<SpiritGuardEntity> guards = game.player.m_9236_().m_45976_(SpiritGuardEntity.class, game.player.m_20191_().m_82400_(8.0));
            assertEquals(1, guards.size());
            game.play("/kill @e[type=goldswands:spirit_guard]");
            // Five ticks let the death finish before the alive check.
            game.tick(5);
            assertFalse(guards.get(0).m_6084_());
        } finally {
            game.close();
        }
    }
}
