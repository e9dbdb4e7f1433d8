package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** A creative player's own Powder Keg blast on the floor beside it leaves its health whole. */
class PowderKegCreativeTest {

    @Test
    void creativePlayerKeepsItsHealth() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-keg-creative").toFile());
        try {
            game.play("/gamemode creative");
            game.play("give minecraft:stone 3");
            for (int z = 0; z <= 2; z++) game.play("useon 0 0 " + z);
            // The wand is ready 200 ticks after tick 0.
            game.play("tick 220");
            game.play("slot 1");
            game.play("give goldswands:powder_keg_wand");
            game.play("look 0 45");
            game.play("use");
            assertTrue(game.player.m_6084_());
            assertEquals(20.0F, game.player.m_21223_());
        } finally {
            game.close();
        }
    }
}
