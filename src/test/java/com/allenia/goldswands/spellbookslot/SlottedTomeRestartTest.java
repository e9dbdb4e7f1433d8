/*
 * Puts a fire tome into the goldswands_tome Curios slot through game commands, closes the game and
 * opens a new game on the same directory. It then reads the slot back through SpellBookSlot.get.
 * The directory is kept in a variable because the second LocalGame must reuse it, and each game is
 * closed in its own finally.
 */
package com.allenia.goldswands.spellbookslot;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.io.File;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** A tome put into the spell-book Curios slot is still there after the game is closed and opened again on the same world. */
class SlottedTomeRestartTest {

    @Test
    void slottedTomeSurvivesARestart() throws Exception {
        File dir = Files.createTempDirectory("goldswands-curios-restart").toFile();
        LocalGame game = LocalGame.open(dir);
        try {
            // A stick is offered first, and the slot must refuse it with a "does not fit" reply
            // before the tome is tried.
            game.play("give minecraft:stick");
            assertTrue(say(game, "curios goldswands_tome").contains("does not fit"));
            game.player.m_150109_().m_6211_();
            game.play("give goldswands:fire_tome");
            assertTrue(say(game, "curios goldswands_tome").contains("[curios] goldswands_tome 0: goldswands:fire_tome"));
        } finally {
            game.close();
        }
        // A fresh LocalGame on the same directory loads the saved world, so what the slot holds
        // here came from the save, not from the first game's objects.
        game = LocalGame.open(dir);
        try {
            assertEquals(ModItems.FIRE_TOME.get(), SpellBookSlot.get(game.player).m_41720_());
        } finally {
            game.close();
        }
    }
}
