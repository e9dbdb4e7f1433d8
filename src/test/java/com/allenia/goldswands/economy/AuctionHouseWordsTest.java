package com.allenia.goldswands.economy;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A second player buys the game's player's listing through the auction house menus (`as Bob click`), the seller is told, and `as Bob close` closes the menu. */
class AuctionHouseWordsTest {

    @Test
    void anotherPlayerBuysAListing() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-ah-words").toFile());
        try {
            game.play("/setServerEco true");
            game.play("give minecraft:diamond");
            game.play("/ah sell 10");
            // The seller's view: the listing, the filler panes and Reclaim (where raid loot goes), by the items' game ids.
            String menu = say(game, "/ah");
            assertTrue(menu.contains("0: minecraft:diamond, 1: minecraft:gray_stained_glass_pane") && menu.contains("51: minecraft:ender_chest"), menu);
            game.play("close");
            game.play("login Bob");
            game.play("/eco give Bob 100");
            game.play("as Bob /ah");
            assertTrue(say(game, "as Bob click 0").contains("[Bob] Confirm Purchase"));
            String said = say(game, "as Bob click 10");
            assertTrue(said.contains("[Bob] Bought 1x") && said.contains("Bob bought 1x"), said);
            assertEquals(1000, EcoBalances.get(game.server, game.player.m_20148_()));
            ServerPlayer bob = game.server.m_6846_().m_11255_("Bob");
            game.play("as Bob close");
            assertTrue(bob.f_36096_ == bob.f_36095_);
        } finally {
            game.close();
        }
    }
}
