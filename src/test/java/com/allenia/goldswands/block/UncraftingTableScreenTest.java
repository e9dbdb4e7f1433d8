package com.allenia.goldswands.block;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/**
 * Using the uncrafting table opens its screen on the client over a menu built from the table's
 * position the server sent; clicking the held tome into the input slot puts it in the server's
 * menu, and Escape closes both and hands the tome back.
 */
class UncraftingTableScreenTest {

    @Test
    void tableOpensItsScreenWithItsSlots() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-uncrafting-screen").toFile());
        try {
            game.play("give goldswands:uncrafting_table");
            game.play("useon 2 0 0");
            assertTrue(say(game, "useon 2 0 0").contains("[screen] Uncrafting Table (UncraftingTableScreen)"));
            UncraftingTableMenu client = assertInstanceOf(UncraftingTableMenu.class, game.minecraft.f_91074_.f_36096_);
            assertNotSame(game.player.f_36096_, client);
            assertEquals(46, client.f_38839_.size());

            game.play("give goldswands:fire_tome");
            game.play("click 37");
            assertTrue(say(game, "click 0").contains("[slots] 0: goldswands:fire_tome"));
            assertEquals(ModItems.FIRE_TOME.get(), game.player.f_36096_.m_38853_(0).m_7993_().m_41720_());

            assertTrue(say(game, "close").contains("[screen] closed"));
            assertTrue(game.player.f_36096_ == game.player.f_36095_);
            assertEquals(ModItems.FIRE_TOME.get(), game.player.m_150109_().m_8020_(0).m_41720_());
        } finally {
            game.close();
        }
    }
}
