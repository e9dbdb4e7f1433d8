/*
 * Sells items with /sell hand and /sell all in a temporary local game with the economy on,
 * checking the amounts paid against the default price list. /sell all first quotes a price and
 * sells only on confirm. Items with no price stay in the inventory.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** /sell hand and /sell all pay the default prices of data/goldswands/economy/default_prices.json. */
class SellCommandTest {

    @Test
    void sellsHeldStackAndConfirmedInventoryAtListPrices() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-sell").toFile());
        try {
            say(game, "/setServerEco true");
            game.play("give minecraft:diamond 3");
            String sold = say(game, "/sell hand");
            // Three diamonds pay $150.00, which is $50.00 each. The balance equals the sale, so it
            // started at zero.
            assertTrue(sold.contains("Sold 3x ") && sold.contains(" for $150.00. Balance: $150.00"), sold);
            assertTrue(game.player.m_21205_().m_41619_());

            game.play("give minecraft:bedrock 1");
            game.play("give minecraft:iron_ingot 4");
            // Four iron ingots at $2.00 each make $8.00. The bedrock is left out of the quote.
            assertTrue(say(game, "/sell all").contains("Sell 4 item(s) for $8.00? "));
            assertTrue(say(game, "/sell all confirm").contains("Sold 4 item(s) for $8.00. Balance: $158.00"));
            assertEquals(Items.f_41829_, game.player.m_21205_().m_41720_(), "the unsellable bedrock is kept");
        } finally {
            game.close();
        }
    }
}
