/*
 * Places a waterlogged chest at (0, 1, 2), gives the player a Rune Chisel, tilts the view down and
 * uses it, then checks that the block there is still a chest. The failure message includes the
 * actual block state, which helps tell a removed chest apart from one that was changed into
 * something else.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import org.junit.jupiter.api.Test;

/** The Rune Chisel used while aiming at a waterlogged chest leaves the chest in place. */
class RuneChiselWaterloggedTest {

    @Test
    void chiselAimedAtWaterloggedChestLeavesIt() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-rune-chisel-waterlogged").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos chest = new BlockPos(0, 1, 2);
            // The chest's default state has its waterlogged property set to true before it is
            // placed, so the chisel meets the water and the chest together.
            level.m_7731_(chest, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51480_, true), 3);
            game.play("give goldswands:rune_chisel");
            // Pitch 30 aims downward toward the chest placed two blocks ahead.
            game.play("look 0 30");
            game.play("use");
            assertTrue(level.m_8055_(chest).m_60713_(Blocks.f_50087_), "the chest is still there: " + level.m_8055_(chest));
        } finally {
            game.close();
        }
    }
}
