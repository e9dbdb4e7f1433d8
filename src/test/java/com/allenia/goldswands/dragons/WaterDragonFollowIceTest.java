/*
 * Places ice at 0 1 8, between the player and a grown water dragon summoned at z 12.5 whose Owner
 * is the player. After 5 ticks the dragon's motion on z must be below -0.05, that is, toward
 * smaller z and the owner. Forty ticks later the ice block must be gone.
 */
package com.allenia.goldswands.dragons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A water dragon flying to its owner moves by its motion toward the owner, and so breaks the ice in its path. */
class WaterDragonFollowIceTest {

    @Test
    void followingDragonHasMotionTowardItsOwnerAndBreaksIce() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-dragon-ice").toFile());
        try {
            game.play("give minecraft:ice");
            game.play("useon 0 1 8");
            BlockPos ice = new BlockPos(0, 1, 8);
            assertEquals(Blocks.f_50126_, game.player.m_9236_().m_8055_(ice).m_60734_());
            UUID id = game.player.m_20148_();
            long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
            // Each long of the UUID is split into two 32-bit ints, the high half first: (int) (m
            // >> 32) and (int) m, then the same for l. Together they form the four-int array the
            // Owner tag takes.
            game.play("/summon goldswands:tame_dragon 0.5 1 12.5 {Kind:\"water\",Grown:1b,Owner:[I;" + (int) (m >> 32) + "," + (int) m + "," + (int) (l >> 32) + "," + (int) l + "]}");
            List<TameDragon> dragons = game.player.m_284548_().m_45976_(TameDragon.class, game.player.m_20191_().m_82400_(16));
            assertEquals(1, dragons.size());
            game.play("tick 5");
            assertTrue(dragons.get(0).m_20184_().f_82481_ < -0.05, "motion toward the owner: " + dragons.get(0).m_20184_());
            game.play("tick 40");
            assertTrue(game.player.m_9236_().m_8055_(ice).m_60795_(), "the ice in its path is broken");
        } finally {
            game.close();
        }
    }
}
