/*
 * Lays the same block at 5 69 5 in both levels, strikes a summoned bolt at 5 70 5 in each and
 * looks for fire 3 ticks later. In the overworld, fire must stand on top of the block. For the
 * shop world, the player is first moved there so that the level ticks. No fire may then appear in
 * the 5 by 5 by 5 box around the spot, covering x and z from 3 to 7 and y from 68 to 72. The
 * summon runs where the player stands, so the teleport decides which level the second bolt falls
 * in.
 */
package com.allenia.goldswands.economy.pwarp;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A lightning bolt leaves fire where it strikes in the overworld, and none in the shop world. */
class ShopWorldLightningTest {

    @Test
    void lightningLightsFireButNotInTheShopWorld() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-shop-lightning").toFile());
        try {
            BlockPos ground = new BlockPos(5, 69, 5);
            ServerLevel overworld = game.server.m_129783_();
            ServerLevel shops = game.server.m_129880_(ShopWorld.KEY);
            overworld.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);
            shops.m_7731_(ground, Blocks.f_50069_.m_49966_(), 3);

            assertTrue(say(game, "/summon minecraft:lightning_bolt 5 70 5").contains("Summoned new Lightning Bolt"));
            // Three ticks pass between the strike and the check, giving the bolt time to light its
            // fire.
            game.tick(3);
            assertTrue(overworld.m_8055_(ground.m_7494_()).m_60713_(Blocks.f_50083_), "fire in the overworld");

            // An idle level does not tick (the mod's idle skip): the player goes along.
            say(game, "/execute in goldswands:shop_world run tp 5 75 9");
            assertTrue(say(game, "/summon minecraft:lightning_bolt 5 70 5").contains("Summoned new Lightning Bolt"));
            game.tick(3);
            // Confirms the player really is in the shop level, so the empty box below is not read
            // from a level the bolt never reached.
            assertSame(shops, game.player.m_9236_());
            for (BlockPos p : BlockPos.m_121940_(ground.m_7918_(-2, -1, -2), ground.m_7918_(2, 3, 2)))
                assertFalse(shops.m_8055_(p).m_60713_(Blocks.f_50083_), "fire in the shop world at " + p);
        } finally {
            game.close();
        }
    }
}
