package com.allenia.goldswands.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The overworld has no ceiling: /structuretp lands on the top floor of a column, not under it. */
class StructureTpTest {

    @Test
    void theOverworldLandsOnTheTopFloor() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-structuretp").toFile());
        try {
            game.play("/tp 40 8 40");
            game.play("give minecraft:stone 2");
            game.play("useon 40 0 40");
            game.play("useon 40 5 40");
            game.play("/structuretp minecraft:overworld 40 40");
            assertEquals(6.0, game.player.m_20186_());
        } finally {
            game.close();
        }
    }
}
