/*
 * Covers two ways that milk meets lava. First, lava poured from a bucket lands next to a milk
 * block and the milk must become cheese at once. Second, lava set directly above milk must turn it
 * to cheese after enough ticks for the lava to spread.
 */
package com.allenia.goldswands.fluid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.block.ModBlocks;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Lava poured beside milk turns it to cheese through Forge's fluid interactions; lava falling onto milk does through the lava spread mixin. */
class MilkAndLavaTest {

    @Test
    void lavaMakesCheeseOfMilk() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-milk").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos feet = game.player.m_20183_();
            // A solid block under the feet keeps the poured lava at foot level.
            level.m_7731_(feet.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
            level.m_7731_(feet.m_122029_(), ModBlocks.MILK_BLOCK.get().m_49966_(), 3);
            // Pitch 90 looks straight down, so the bucket pours at the player's own block.
            game.player.m_146926_(90.0F);
            game.play("give minecraft:lava_bucket");
            game.play("use");
            assertTrue(level.m_8055_(feet).m_60713_(Blocks.f_49991_));
            assertTrue(level.m_8055_(feet.m_122029_()).m_60713_(ModBlocks.CHEESE.get()));

            // Four blocks away, so the first lava cannot reach the second setup.
            BlockPos milk = feet.m_122030_(4);
            level.m_7731_(milk, ModBlocks.MILK_BLOCK.get().m_49966_(), 3);
            level.m_7731_(milk.m_7494_(), Blocks.f_49991_.m_49966_(), 3);
            // Checked before any tick: placing lava above does not convert the milk by itself, so
            // the change seen later comes from the lava spreading.
            assertTrue(level.m_8055_(milk).m_60713_(ModBlocks.MILK_BLOCK.get()));
            game.tick(31);
            assertTrue(level.m_8055_(milk).m_60713_(ModBlocks.CHEESE.get()));
        } finally {
            game.close();
        }
    }
}
