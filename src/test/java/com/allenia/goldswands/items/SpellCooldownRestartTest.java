package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allenia.goldswands.mana.ManaEvents;
import java.io.File;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The world keeps its game time over a reopen, so a Fire Bolt cast just before is refused for the rest of its cooldown after the reopen, then casts. */
class SpellCooldownRestartTest {

    @Test
    void cooldownRunsOnOverAReopen() throws Exception {
        File dir = Files.createTempDirectory("goldswands-cooldown-restart").toFile();
        LocalGame game = LocalGame.open(dir);
        try {
            game.play("give goldswands:fire_tome{LearnedSpells:[\"goldswands:fire_bolt\"]}");
            game.play("curios goldswands_tome");
            game.play("tick 400");
            game.play("/setmana 100");
            game.play("key key.goldswands.cast_spell");
            assertEquals(97, ManaEvents.getMana(game.player));
        } finally {
            game.close();
        }
        game = LocalGame.open(dir);
        try {
            game.play("/setmana 100");
            game.play("key key.goldswands.cast_spell");
            assertEquals(100, ManaEvents.getMana(game.player));
            game.play("tick 80");
            game.play("key key.goldswands.cast_spell");
            assertEquals(97, ManaEvents.getMana(game.player));
        } finally {
            game.close();
        }
    }
}
