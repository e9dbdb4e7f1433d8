/*
 * Checks each refusal of selling in a temporary local game with the economy on: an empty hand, an
 * unsellable item, an item whose tag holds contents, a confirm with no quote, and a confirm after
 * the inventory changed. It then uses /setprice to make gold ingots unsellable with a price of 0
 * and to reset them, checking what /sell all and /worth reply.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.economy.EcoBalances;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import org.junit.jupiter.api.Test;

/** Selling refuses empty hands, unsellable items, stacks with contents and stale or missing quotes; /setprice 0 makes an item unsellable until reset. */
class SellRefusalsTest {

    @Test
    void refusesWhatCanNotBeSoldAndStaleQuotes() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-sell-no").toFile());
        try {
            say(game, "/setServerEco true");
            assertTrue(say(game, "/sell hand").contains("You aren't holding anything."));
            assertTrue(say(game, "/sell all confirm").contains("Nothing to confirm. Run /sell all first."));

            game.play("give minecraft:bedrock 1");
            assertTrue(say(game, "/sell hand").contains("This item can't be sold."));
            CompoundTag item = new CompoundTag();
            item.m_128359_("id", "minecraft:dirt");
            ListTag items = new ListTag();
            items.add(item);
            // Writing an Items list into the held bedrock's tag makes the reply about its contents
            // rather than its price, so the contents check comes first.
            game.player.m_21205_().m_41784_().m_128365_("Items", items);
            assertTrue(say(game, "/sell hand").contains("Empty it before selling it."));

            // The quote no longer matches once the inventory changed: the player is asked again.
            game.play("give minecraft:gold_ingot 1");
            assertTrue(say(game, "/sell all").contains("Sell 1 item(s) for $5.00? "));
            game.play("give minecraft:gold_ingot 1");
            // A second ingot given after the quote makes the confirm quote again instead of
            // selling: 2 ingots at $5.00 make $10.00, and no money is paid.
            assertTrue(say(game, "/sell all confirm").contains("Your inventory changed. Sell 2 item(s) for $10.00? "));
            assertEquals(0, EcoBalances.get(game.server, game.player.m_20148_()));

            assertTrue(say(game, "/setprice minecraft:gold_ingot 0").contains(" now sells for unsellable (was $5.00)."));
            assertTrue(say(game, "/sell all").contains("You have nothing that can be sold."));
            assertTrue(say(game, "/worth minecraft:gold_ingot").contains(" can't be sold."));
            assertTrue(say(game, "/setprice reset minecraft:gold_ingot").contains(" is back to its default price ($5.00)."));
            // A second reset finds no custom price left to remove.
            assertTrue(say(game, "/setprice reset minecraft:gold_ingot").contains(" has no custom price."));
            assertTrue(say(game, "/worth minecraft:gold_ingot").contains(": $5.00 each"));
        } finally {
            game.close();
        }
    }
}
