package com.allenia.goldswands.client;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** /sendlog is a client command: it sends the client's latest.log to the server, which keeps it under the game directory. */
class SendLogClientCommandTest {

    @Test
    void sendlogSendsTheLatestLogToTheServer() throws Exception {
        File dir = Files.createTempDirectory("goldswands-sendlog").toFile();
        Files.createDirectories(dir.toPath().resolve("logs"));
        Files.writeString(dir.toPath().resolve("logs/latest.log"), "a line of log\n");
        LocalGame game = LocalGame.open(dir);
        try {
            assertTrue(say(game, "/sendlog").contains("[sendlog] Sending 1 file(s) to the host: latest.log"));
            // The server writes the file on a background worker: wait for it (up to 5 s of ticks).
            for (int i = 0; i < 250 && !say(game, "tick 1").contains("[sendlog] Received logs"); i++) Thread.sleep(20);
            try (Stream<Path> files = Files.walk(dir.toPath().resolve("received-logs"))) {
                assertEquals(1, files.filter(p -> p.getFileName().toString().startsWith("latest.log")).count());
            }
        } finally {
            game.close();
        }
    }
}
