package com.allenia.goldswands.network;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The spell-book swap key has no default key: bound from the start as the Controls screen binds it, its press swaps the held tome into the spell-book slot. */
class SwapSpellBookBindTest {

    @Test
    void aBoundSwapKeyMovesTheHeldTomeIntoTheSlot() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-swap-bind").toFile());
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
    }
}
