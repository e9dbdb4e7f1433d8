/*
 * Places a cauldron, fills it from a water bucket, then uses red dye on it, checking the block and
 * the held item after each step. The water step is vanilla behaviour; the dye step must swap in
 * the mod's dyed water cauldron.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import org.junit.jupiter.api.Test;

/** A placed cauldron filled from a water bucket takes a dye through the vanilla water cauldron map and becomes the mod's dyed water cauldron. */
class DyedWaterCauldronTest {

    @Test
    void dyeTurnsAWaterCauldronIntoADyedOne() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-cauldron").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos pos = game.player.m_20183_().m_122030_(3);
            String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            hold(game, "minecraft:cauldron");
            game.play("useon " + at);
            assertTrue(level.m_8055_(pos).m_60713_(Blocks.f_50256_));

            hold(game, "minecraft:water_bucket");
            game.play("useon " + at);
            // Three is the vanilla water cauldron's level after one bucket.
            assertEquals(3, level.m_8055_(pos).m_61143_(LayeredCauldronBlock.f_153514_));
            assertTrue(game.player.m_21205_().m_150930_(Items.f_42446_));

            hold(game, "minecraft:red_dye");
            game.play("useon " + at);
            assertTrue(level.m_8055_(pos).m_60713_(ModBlocks.DYED_WATER_CAULDRON.get()));
            // The mod's block counts six levels, so the three vanilla levels read as 6 after the
            // swap.
            assertEquals(6, level.m_8055_(pos).m_61143_(SixLevelCauldronBlock.LEVEL));
            // The single dye is used up, leaving the hand empty.
            assertTrue(game.player.m_21205_().m_41619_());
        } finally {
            game.close();
        }
    }

    private static void hold(LocalGame game, String item) {
        // Empties the main hand so the following give puts the new item there.
        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        game.play("give " + item);
    }
}
