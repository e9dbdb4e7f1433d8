/*
 * Places a dragon egg three blocks from the player, then uses dragon bonemeal on it. It checks
 * that the egg block is still there and that the reply mentions feeding. The egg staying in place
 * shows the bonemeal use reached the mod's handling and not the vanilla egg interaction.
 */
package com.allenia.goldswands.dragons;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A dragon egg from the inventory is placed as a block, and dragon bonemeal on it reaches the mod's hatching (vanilla would teleport the egg). */
class DragonEggPlacingTest {

    @Test
    void placedEggTakesDragonBonemeal() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-egg").toFile());
        try {
            BlockPos egg = game.player.m_20183_().m_122030_(3);
            String at = egg.m_123341_() + " " + egg.m_123342_() + " " + egg.m_123343_();
            game.play("give minecraft:dragon_egg");
            game.play("useon " + at);
            // The egg is found as a block at the target position, so using the item placed it.
            assertTrue(game.player.m_284548_().m_8055_(egg).m_60713_(Blocks.f_50260_));

            // The main hand is emptied first so the bonemeal given next lands there and is what
            // the following useon uses.
            game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            game.play("give goldswands:dragon_bonemeal");
            String said = GameChat.say(game, "useon " + at);
            assertTrue(game.player.m_284548_().m_8055_(egg).m_60713_(Blocks.f_50260_));
            assertTrue(said.contains("Fed 1"), said);
        } finally {
            game.close();
        }
    }
}
