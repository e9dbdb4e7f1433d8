/*
 * Places one sugar cane block two blocks from the player and uses one of two bone meals on it
 * through the game's use command. It then checks that the column grew exactly one block and that
 * one bone meal was spent.
 */
package com.allenia.goldswands.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Bone meal on sugar cane grows the column by one block and is used up. */
class SugarCaneBonemealTest {

    @Test
    void boneMealGrowsSugarCaneByOne() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-cane").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos cane = game.player.m_20183_().m_122030_(2);
            level.m_7731_(cane, Blocks.f_50130_.m_49966_(), 3);
            game.play("give minecraft:bone_meal 2");
            game.play("useon " + cane.m_123341_() + " " + cane.m_123342_() + " " + cane.m_123343_());

            assertTrue(level.m_8055_(cane.m_7494_()).m_60713_(Blocks.f_50130_));
            // Air two above the base shows growth stopped after a single block.
            assertTrue(level.m_8055_(cane.m_6630_(2)).m_60795_());
            // Starting with 2 leaves a stack in hand, so the item check here still works after one
            // is spent.
            assertEquals(Items.f_42499_, game.player.m_21205_().m_41720_());
            // 2 given minus 1 used leaves 1.
            assertEquals(1, game.player.m_21205_().m_41613_());
        } finally {
            game.close();
        }
    }
}
