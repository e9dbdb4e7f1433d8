/*
 * Runs one sale through the auction house with the economy on. Other is made an admin and given
 * $30, Player lists two diamonds for $20, and Other buys them by clicking menu slots. Balances
 * read in cents: Player ends at 1960 from the $19.60 left after tax, and Other at 3000 − 2000 + 40
 * = 1040, since the 40-cent tax is paid to the admins.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static com.allenia.goldswands.GameChat.sayAs;
import static com.allenia.goldswands.GameChat.told;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.economy.EcoBalances;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A stack listed with /ah sell is bought by another player through the auction house menus; the sales tax goes to the economy admins. */
class AuctionCommandTest {

    @Test
    void listedStackIsBoughtAndTaxGoesToAdmins() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-ah").toFile());
        try {
            say(game, "/setServerEco true");
            ServerPlayer other = GameChat.join(game, "Other");
            assertTrue(say(game, "/setAdmin Other").contains("Other is now an admin."));
            // A second /setAdmin for the same player is refused as a duplicate.
            assertTrue(say(game, "/setAdmin Other").contains("Other is already an admin."));
            say(game, "/eco give Other 30");
            // The listing is refused while the hand is empty.
            assertTrue(say(game, "/ah sell 20").contains("Hold the item you want to list."));

            game.play("give minecraft:diamond 2");
            String listed = say(game, "/ah sell 20");
            assertTrue(listed.contains("Listed 2x ") && listed.contains(" for $20.00. It expires in 48h."), listed);
            // The listed stack leaves the player's main hand.
            assertTrue(game.player.m_21205_().m_41619_());

            sayAs(game, other, "/ah");
            other.f_36096_.m_150399_(0, 0, ClickType.PICKUP, other);   // the listing
            // One tick runs between the two clicks, so the first click's result reaches the game
            // before the buy click.
            game.tick(1);
            other.f_36096_.m_150399_(10, 0, ClickType.PICKUP, other);  // buy
            // The seller's notice is read from the output of the next tick.
            String sellerSaw = say(game, "tick 1");
            assertTrue(sellerSaw.contains(" from you for $20.00 (you got $19.60 after tax)."), sellerSaw);
            String bought = told(other);
            assertTrue(bought.contains("Bought 2x ") && bought.contains(" for $20.00. Balance: $10.00"), bought);
            assertEquals(Items.f_42415_, other.m_150109_().m_8020_(0).m_41720_());
            assertEquals(2, other.m_150109_().m_8020_(0).m_41613_());
            assertEquals(1960, EcoBalances.get(game.server, game.player.m_20148_()));
            assertEquals(1040, EcoBalances.get(game.server, other.m_20148_()));
        } finally {
            game.close();
        }
    }
}
