/*
 * Checks vanilla skeleton behaviour as it runs in this game. A summoned skeleton must hold a bow,
 * and after the player hits it, it must target the player and fire an arrow within 60 ticks.
 * Arrows are found by owner in a 30-block box around the player, and the first arrow's z velocity
 * must be below -1, that is, moving toward the player.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A skeleton summoned 8 blocks away gets its bow, takes the player who hit it as its target, draws and shoots an arrow at them. */
class SkeletonBowTest {

    @Test
    void aSummonedSkeletonShootsItsTarget() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-skeleton-bow").toFile());
        try {
            ServerPlayer player = game.player;
            AABB around = player.m_20191_().m_82377_(30.0, 30.0, 30.0);
            // Ground for the skeleton, knocked back by the player's hit.
            for (int x = -3; x <= 3; x++) for (int z = 0; z <= 16; z++) player.m_9236_().m_46597_(player.m_20183_().m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            // The skeleton is summoned 8 blocks along +z, so an arrow flying toward the player
            // moves in -z.
            game.play("/summon minecraft:skeleton ~ ~ ~8");
            List<Skeleton> skeletons = player.m_9236_().m_45976_(Skeleton.class, around);
            assertEquals(1, skeletons.size());
            Skeleton skeleton = skeletons.get(0);
            assertTrue(skeleton.m_21205_().m_150930_(Items.f_42411_), "a bow from finalize-spawn");

            // The hit makes the player the skeleton's attacker, which is what should make it take
            // the player as target.
            game.play("attack minecraft:skeleton");
            List<Arrow> arrows = List.of();
            for (int t = 0; t < 60 && arrows.isEmpty(); t++) {
                game.play("tick");
                // Only arrows owned by this skeleton count, and the loop stops on the first tick
                // one appears.
                arrows = player.m_9236_().m_6443_(Arrow.class, around, a -> a.m_19749_() == skeleton);
            }
            assertSame(player, skeleton.m_5448_());
            assertEquals(1, arrows.size(), "the skeleton shot");
            assertTrue(arrows.get(0).m_20184_().f_82481_ < -1.0, "toward the player: " + arrows.get(0).m_20184_());
        } finally {
            game.close();
        }
    }
}
