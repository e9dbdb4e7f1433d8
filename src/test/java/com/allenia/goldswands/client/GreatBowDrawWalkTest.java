package com.allenia.goldswands.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** On foot the forward key walks the player along its look; while a Great Bow is drawn the same walk goes less far in the same ticks. */
class GreatBowDrawWalkTest {

    private static double walk(LocalGame game) {
        double x = game.player.m_20185_(), z = game.player.m_20189_();
        game.play("hold key.forward");
        game.play("tick 20");
        game.play("release key.forward");
        assertEquals(x, game.player.m_20185_(), 1.0E-9);
        double went = game.player.m_20189_() - z;
        game.play("tick 60"); // until the player stands still
        return went;
    }

    @Test
    void drawingAGreatBowSlowsTheWalk() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-great-bow-walk").toFile());
        try {
            game.play("look 0 0");
            double free = walk(game);
            assertTrue(free > 1.0, "walks forward: " + free);
            game.play("give goldswands:great_bow");
            game.play("give minecraft:arrow 4");
            game.play("use");
            double drawing = walk(game);
            assertTrue(game.player.m_6117_(), "still drawing");
            assertTrue(drawing > 0.0 && drawing < free * 0.6, "slower while drawing: " + drawing + " of " + free);
        } finally {
            game.close();
        }
    }
}
