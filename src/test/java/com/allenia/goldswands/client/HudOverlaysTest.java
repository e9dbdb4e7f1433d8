package com.allenia.goldswands.client;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The HUD drawn on request: the mana bar's text and, once the server economy is on, the coin balance. */
class HudOverlaysTest {

    @Test
    void hudShowsTheManaBarAndBalance() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hud-overlays").toFile());
        try {
            game.play("/setmana 40");
            String hud = say(game, "hud");
            assertTrue(hud.contains("[hud] 40/40"), hud);
            assertTrue(hud.contains("[hud] Dimension: minecraft:overworld"), hud);
            assertTrue(!hud.contains("$"), hud);

            game.play("/setServerEco true");
            game.play("/eco give Player 12.5");
            hud = say(game, "hud");
            assertTrue(hud.contains("[hud] $12.50"), hud);
        } finally {
            game.close();
        }
    }
}
