/*
 * Places a chest at 2 65 2, gives a stick and the transmutation wand, picks slot 1 and uses the
 * wand on the chest twice: once standing, once sneaking. Only the sneaking use may report
 * "Auto-sell on". The standing use comes first, so it is the sneaking one that turns auto-sell on.
 */
package com.allenia.goldswands.economy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The transmutation wand, chosen in the hotbar, toggles auto-sell on a chest the player placed only while the player sneaks. */
class AutoSellSneakTest {

    @Test
    void aSneakingWandUseOnAChestTurnsAutoSellOn() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-autosell-sneak").toFile());
        try {
            game.play("/setServerEco true");
            game.play("give minecraft:chest");
            game.play("useon 2 65 2");
            assertTrue(game.player.m_9236_().m_8055_(new BlockPos(2, 65, 2)).m_60713_(Blocks.f_50087_));
            game.play("give minecraft:stick");
            game.play("give goldswands:transmutation_wand");
            game.play("slot 1");
            assertFalse(GameChat.say(game, "useon 2 65 2").contains("Auto-sell on"));
            game.play("sneak on");
            // Confirms the sneak took effect before the second use, so a failure below points at
            // the wand rather than at the sneak command.
            assertTrue(game.player.m_6047_());
            assertTrue(GameChat.say(game, "useon 2 65 2").contains("Auto-sell on"));
        } finally {
            game.close();
        }
    }
}
