/*
 * Lays a stone floor, switches to survival mode and summons a Wither 6 blocks away, then ticks up
 * to 100 times, scanning for skulls the Wither owns. The first skull that shows up while the
 * Wither is more than 4 blocks above the player is kept. The Wither's target must then be the
 * player, and the skull's motion must have length 1.2 and point downward, close to the line toward
 * the player.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A Wither summoned 6 blocks from a survival player on a stone floor takes the player as its target, rises above them and fires a Bedrock skull down at them. */
class BedrockWitherRiseAndFireTest {

    @Test
    void theWitherRisesAndFiresAtThePlayer() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-bedrock-wither").toFile());
        try {
            game.play("/gamemode survival");
            ServerPlayer player = game.player;
            // Stone from x -3 to 3 and z -1 to 9 one block below the player, covering the summon
            // point at x 2, z 6.
            for (int x = -3; x <= 3; x++) for (int z = -1; z <= 9; z++) player.m_9236_().m_46597_(player.m_20183_().m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            game.play("/summon minecraft:wither ~2 ~ ~6");
            // The same 40-block box serves the Wither search and every skull scan.
            AABB around = player.m_20191_().m_82377_(40.0, 40.0, 40.0);
            List<WitherBoss> withers = player.m_9236_().m_45976_(WitherBoss.class, around);
            assertEquals(1, withers.size());
            WitherBoss wither = withers.get(0);

            // Skulls fired before the Wither is 4 above the player are left out; the first one fired from up there is kept.
            java.util.Set<WitherSkull> earlier = new java.util.HashSet<>();
            WitherSkull fromAbove = null;
            for (int t = 0; t < 100 && fromAbove == null; t++) {
                // The height is read before the skulls are scanned, at the top of each loop pass.
                boolean above = wither.m_20186_() > player.m_20186_() + 4.0;
                for (WitherSkull skull : player.m_9236_().m_6443_(WitherSkull.class, around, s -> s.m_19749_() == wither)) {
                    // add is true only the first time a skull is seen, so a skull fired while the
                    // Wither was low and still flying once it has climbed is never taken.
                    if (earlier.add(skull) && above) fromAbove = skull;
                }
                // No tick follows a find, so the skull's motion is read on the very tick it was
                // first seen.
                if (fromAbove == null) game.play("tick");
            }
            assertSame(player, wither.m_5448_(), "the player is its target");
            assertNotNull(fromAbove, "a skull fired from 4 above the player; the Wither is at " + wither.m_20182_());
            Vec3 motion = fromAbove.m_20184_();
            // The aim point is the player's position raised by half of m_20192_(); the vector from
            // the skull to it is normalised.
            Vec3 toPlayer = player.m_20182_().m_82520_(0.0, player.m_20192_() * 0.5, 0.0).m_82546_(fromAbove.m_20182_()).m_82541_();
            assertEquals(1.2, motion.m_82553_(), 1.0E-6, "the Bedrock black skull's constant speed");
            // Both vectors are unit length, so a dot product above 0.95 means they are less than
            // about 18 degrees apart.
            assertTrue(motion.m_82541_().m_82526_(toPlayer) > 0.95 && motion.f_82480_ < 0.0, "down at the player: " + motion);
        } finally {
            game.close();
        }
    }
}
