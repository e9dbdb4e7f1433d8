package com.allenia.goldswands.effects;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The inventory screen names an amplifier-10 effect as EffectLevelDisplayCapMixin builds it; the holiday's endless spirit reads as endless on the HUD. */
class EffectDisplayTest {

    @Test
    void highLevelEffectNamedByTheModAndEndlessEffectShown() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-effect-display").toFile());
        try {
            game.play("/effect give @s minecraft:speed 30 10");
            String screen = say(game, "inventory");
            assertTrue(screen.contains("[screen] Speed XI"), screen);
            game.play("close");
            game.play("/season holiday");
            game.play("tick 20");
            String hud = say(game, "hud");
            assertTrue(hud.contains("goldswands:holiday_spirit 1 (endless)"), hud);
        } finally {
            game.close();
        }
    }
}
