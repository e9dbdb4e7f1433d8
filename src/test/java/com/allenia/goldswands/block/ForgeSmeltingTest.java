/*
 * Drives the Forge through chat-like commands. It places and opens the block, clicks raw iron and
 * coal into it, and checks the output slot before and after the 100-tick mark.
 */
package com.allenia.goldswands.block;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Forge placed and used opens its screen; raw iron over coal smelts in 100 ticks, half the game's furnace time, and the ingot is clicked into the inventory. */
class ForgeSmeltingTest {

    @Test
    void forgeSmeltsInHalfTheGamesTime() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-forge-smelting").toFile());
        try {
            game.play("give goldswands:forge");
            game.play("useon 2 0 0");
            assertTrue(say(game, "useon 2 0 0").contains("[screen] Forge (FurnaceScreen)"));
            game.play("give minecraft:raw_iron");
            game.play("give minecraft:coal");
            game.play("click 30");
            game.play("click 0");
            game.play("click 31");
            game.play("click 1");

            game.play("tick 60");
            // After 60 ticks, short of the 100 a smelt takes, output slot 2 is still empty.
            assertTrue(game.player.f_36096_.m_38853_(2).m_7993_().m_41619_());
            // Another 40 ticks bring the total to 100, and the ingot appears in slot 2.
            assertTrue(say(game, "tick 40").contains("[slots] 2: minecraft:iron_ingot"));

            // Picking up the output and clicking again must leave the ingot in inventory slot 0.
            game.play("click 2");
            game.play("click 30");
            assertEquals(Items.f_42416_, game.player.m_150109_().m_8020_(0).m_41720_());
        } finally {
            game.close();
        }
    }
}
