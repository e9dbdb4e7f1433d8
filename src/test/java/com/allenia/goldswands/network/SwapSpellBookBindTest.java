package com.allenia.goldswands.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The spell-book swap key has no default key: bound from the start as the Controls screen binds it, its press swaps the held tome into the spell-book slot; the binding is kept in options.txt, so the game started again has it bound. */
class SwapSpellBookBindTest {

    @Test
    void aBoundSwapKeyMovesTheHeldTomeIntoTheSlotAndStaysBound() throws Exception {
        File dir = Files.createTempDirectory("goldswands-swap-bind").toFile();
        LocalGame game = LocalGame.open(dir);
        try {
            game.play("give goldswands:fire_tome");
            assertTrue(GameChat.say(game, "key key.goldswands.swap_spell_book").contains("is not bound to a key"));
            game.play("bind key.goldswands.swap_spell_book g");
            game.play("key key.goldswands.swap_spell_book");
            assertTrue(SpellBookSlot.get(game.player).m_150930_(ModItems.FIRE_TOME.get()));
            assertTrue(game.player.m_21205_().m_41619_());
        } finally {
            game.close();
        }
        // The game started again (a new process, as a player restarts it): the press swaps the held tome with the slotted one.
        Process start = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", "--gameDir", dir.getPath()).redirectErrorStream(true).start();
        start.getOutputStream().write("give goldswands:lightning_tome\nkey key.goldswands.swap_spell_book\nhud\nquit\n".getBytes(StandardCharsets.UTF_8));
        start.getOutputStream().close();
        String out = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, start.waitFor(), out);
        assertFalse(out.contains("is not bound to a key"), out);
        assertTrue(out.contains("[hud] Hotbar: >0 goldswands:fire_tome,"), out);
    }
}
