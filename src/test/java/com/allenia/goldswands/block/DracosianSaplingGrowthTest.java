package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** Bone meal grows a Dracosian sapling into a tree of Dracosian logs with Dracosian leaves round its top; with stone right above, the sapling stays. */
class DracosianSaplingGrowthTest {

    @Test
    void boneMealGrowsADracosianTree() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-sapling").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            game.play("give minecraft:dirt 2");
            game.play("useon 0 0 2");
            game.play("useon 4 0 2");
            game.play("give minecraft:stone");
            game.play("useon 4 2 2");
            game.play("give goldswands:dracosian_sapling 2");
            game.play("useon 0 0 2");
            game.play("useon 4 0 2");
            game.play("give minecraft:bone_meal 64");
            // Each use advances the sapling 45% of the time and it grows on its second advance: 50 uses all but surely grow it.
            BlockPos sapling = new BlockPos(0, 1, 2);
            for (int i = 0; i < 50 && level.m_8055_(sapling).m_60713_(ModBlocks.DRACOSIAN_SAPLING.get()); i++) game.play("useon 0 1 2");
            int height = 0;
            while (level.m_8055_(sapling.m_6630_(height)).m_60713_(ModBlocks.DRACOSIAN_LOG.get())) height++;
            assertTrue(height >= 3, "a trunk of Dracosian logs at least 3 high from y 1: " + height);
            BlockPos top = sapling.m_6630_(height - 1);
            boolean leaves = false;
            for (BlockPos p : BlockPos.m_121940_(top.m_7918_(-2, -1, -2), top.m_7918_(2, 1, 2)))
                leaves |= level.m_8055_(p).m_60713_(ModBlocks.DRACOSIAN_LEAVES.get());
            assertTrue(leaves, "Dracosian leaves round the trunk's top");
            for (int i = 0; i < 10; i++) game.play("useon 4 1 2");
            assertTrue(level.m_8055_(new BlockPos(4, 1, 2)).m_60713_(ModBlocks.DRACOSIAN_SAPLING.get()), "the sapling under stone stays");
        } finally {
            game.close();
        }
    }
}
