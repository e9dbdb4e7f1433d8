/*
 * Builds a stone strip, gives a Knockback II diamond sword, summons a skeleton holding a stone
 * sword 8 blocks away and lets it walk in. Once it is within 3 blocks and moving toward the
 * player, one attack lands; over the next 20 ticks the skeleton's highest z must be at least 1.5
 * past where it was hit, and it must end below that peak.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.monster.Skeleton;
import org.junit.jupiter.api.Test;

/** A skeleton walking at the player, hit with a Knockback II sword, slides back at least 1.5 blocks before it walks back. */
class ChasingMobKnockbackTest {

    @Test
    void aChasingSkeletonSlidesBackFromKnockback() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-chase-knockback").toFile());
        try {
            game.play("/gamemode survival");
            // Twelve stones for the twelve placements at z -1 through 10.
            game.play("give minecraft:stone 12");
            for (int z = -1; z <= 10; z++) game.play("useon 0 0 " + z);
            game.play("give minecraft:diamond_sword{Enchantments:[{id:\"minecraft:knockback\",lvl:2s}]}");
            // A sword in the main hand and an empty off hand give the skeleton a melee weapon to
            // chase with.
            game.play("/summon minecraft:skeleton 0.5 1 8.5 {HandItems:[{id:\"minecraft:stone_sword\",Count:1b},{}]}");
            List<Skeleton> found = game.player.m_284548_().m_45976_(Skeleton.class, game.player.m_20191_().m_82400_(16));
            assertEquals(1, found.size());
            Skeleton skeleton = found.get(0);
            // At most 40 ticks, stopping as soon as it is within 3 blocks.
            for (int i = 0; i < 40 && skeleton.m_20189_() > 3.0; i++) game.play("tick");
            // Negative z motion means it is heading toward the player, who stands near z 0.
            assertTrue(skeleton.m_20189_() <= 3.0 && skeleton.m_20184_().f_82481_ < 0.0, "walks at the player: " + skeleton.m_20182_());
            double hitAt = skeleton.m_20189_(), farthest = hitAt;
            game.play("attack minecraft:skeleton");
            for (int i = 0; i < 20; i++) {
                // The position is sampled before each tick, so the peak includes the spot right
                // after the hit.
                farthest = Math.max(farthest, skeleton.m_20189_());
                game.play("tick");
            }
            assertTrue(farthest - hitAt >= 1.5, "slid back from " + hitAt + " to " + farthest);
            // Ending below the peak shows it turned and came back after the slide.
            assertTrue(skeleton.m_20189_() < farthest, "walks back: " + skeleton.m_20182_());
        } finally {
            game.close();
        }
    }
}
