package com.allenia.goldswands.fluid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.block.ModBlocks;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Soul lava poured past water to meet it turns to obsidian, and milk beside water turns to water: water is #minecraft:water to Forge's fluid interactions. */
class SoulLavaWaterTest {

    @Test
    void waterMeetsSoulLavaAndMilk() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-soul-lava").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos feet = game.player.m_20183_();
            level.m_7731_(feet, Blocks.f_49990_.m_49966_(), 3);
            level.m_7731_(feet.m_6625_(2), Blocks.f_50069_.m_49966_(), 3);
            game.player.m_146926_(90.0F);
            game.play("give goldswands:soul_lava_bucket");
            game.play("use"); // the bucket's ray passes the water and pours below it
            assertTrue(level.m_8055_(feet).m_60713_(Blocks.f_49990_));
            assertTrue(level.m_8055_(feet.m_7495_()).m_60713_(Blocks.f_50080_));

            BlockPos milk = feet.m_122030_(4);
            level.m_7731_(milk, ModBlocks.MILK_BLOCK.get().m_49966_(), 3);
            level.m_7731_(milk.m_122029_(), Blocks.f_49990_.m_49966_(), 3);
            assertTrue(level.m_8055_(milk).m_60713_(Blocks.f_49990_));
        } finally {
            game.close();
        }
    }
}
