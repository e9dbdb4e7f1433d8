package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The mod's game files go under the game directory the game was started with: /dracosis memory export writes there. */
class DracosisMemoryExportTest {

    @Test
    void exportLandsUnderTheGameDirectory() throws Exception {
        File dir = Files.createTempDirectory("goldswands-gamedir").toFile();
        LocalGame game = LocalGame.open(dir);
        try {
            String said = say(game, "/dracosis memory export");
            assertTrue(said.contains("Exported Dracosis's memory to " + dir.toPath().toAbsolutePath().normalize().resolve("goldswands")), said);
        } finally {
            game.close();
        }
    }
}
