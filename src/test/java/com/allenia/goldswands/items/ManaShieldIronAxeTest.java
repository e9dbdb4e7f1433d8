/*
 * Builds a stone strip in survival mode, has the player raise the shield facing +z, and summons a
 * skeleton with an iron axe 3 blocks ahead. One attack provokes it to swing. Its z is sampled
 * every tick for 40 ticks and the largest value is kept, so the check sees the peak of the throw
 * even if the skeleton walks back afterwards.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.monster.Skeleton;
import org.junit.jupiter.api.Test;

/** A skeleton's iron-axe blow blocked by the Mana-Ingrained shield throws it back past z 8. */
class ManaShieldIronAxeTest {

    @Test
    void blockedIronAxeBlowThrowsTheSkeletonBack() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-shield-iron-axe").toFile());
        try {
            game.play("/gamemode survival");
            game.play("give minecraft:stone 64");
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 19; z++) game.play("useon " + x + " 0 " + z);
            game.play("give goldswands:mana_ingrained_shield");
            game.play("slot 1");
            game.play("look 0 0");
            game.play("/summon minecraft:skeleton 0.5 1 3.5 {HandItems:[{id:\"minecraft:iron_axe\",Count:1b},{}]}");
            Skeleton skeleton = game.player.m_284548_().m_45976_(Skeleton.class, game.player.m_20191_().m_82400_(16)).get(0);
            game.play("attack minecraft:skeleton"); // it targets whoever hurt it
            game.play("use");
            // Sampling starts at the skeleton's summon z of about 3.5, and the peak must pass 8.
            double farthest = skeleton.m_20189_();
            for (int i = 0; i < 40; i++) {
                game.play("tick 1");
                farthest = Math.max(farthest, skeleton.m_20189_());
            }
            // The shield must still be raised after the 40 ticks, so the throw came from a blocked
            // blow.
            assertTrue(game.player.m_21254_());
            assertTrue(farthest > 8.0, "farthest z " + farthest);
        } finally {
            game.close();
        }
    }
}
