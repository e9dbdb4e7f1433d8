/*
 * Walks one player through a shop's life with a temporary local game: setting the first shop's
 * price, the confirm step of /newWarp, paying and being moved into the shop dimension, claiming by
 * placing a block, renaming, and unclaiming for a refund. Both /newWarp and /unclaim first answer
 * with a question and act only on a following confirm. A confirm is refused when nothing was asked
 * or when the money is short.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.pwarp.ShopWorld;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** A player buys a shop with /newWarp, claims it by placing a block, names it and unclaims it for a refund. */
class PlayerWarpCommandsTest {

    @Test
    void buyClaimRenameAndUnclaimAShop() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-pwarp").toFile());
        try {
            say(game, "/setServerEco true");
            assertTrue(say(game, "/pwarpconfig shopcost 100").contains("First shop now costs $100.00 (doubling per shop)."));
            assertTrue(say(game, "/unclaim").contains("Stand inside your shop to unclaim it."));
            assertTrue(say(game, "/newWarp").contains("Start a new shop for $100.00? "));
            // The economy is on but the player holds no money yet, so the confirm is refused for
            // lack of $100.00.
            assertTrue(say(game, "/newWarp confirm").contains("You need $100.00 to start a new shop."));

            say(game, "/eco give Player 250");
            say(game, "/newWarp");
            assertTrue(say(game, "/newWarp confirm").contains("Paid $100.00. Find a spot you like"));
            assertEquals(ShopWorld.KEY, game.player.m_9236_().m_46472_());
            // Balances are in cents: the 25000 given minus the 10000 shop price leaves 15000.
            assertEquals(15000, EcoBalances.get(game.server, game.player.m_20148_()));

            game.play("give goldswands:copper_bars 1");
            BlockPos feet = game.player.m_20183_();
            // Using the copper bars on the block at the player's feet claims the shop around that
            // block.
            assertTrue(say(game, "useon " + feet.m_123341_() + " " + feet.m_123342_() + " " + feet.m_123343_())
                    .contains("Shop claimed! It covers 31 blocks in every direction around this block."));
            assertTrue(say(game, "/pWarp edit name spawn").contains("\"spawn\" is reserved."));
            assertTrue(say(game, "/pWarp edit name Bazaar").contains("Renamed to \"Bazaar\"."));
            assertTrue(say(game, "/pWarp Nowhere").contains("No shop with that name. /pWarp lists them all."));

            // No /unclaim question has been asked yet, so there is nothing to confirm.
            assertTrue(say(game, "/unclaim confirm").contains("Nothing to confirm. Run /unclaim inside your shop first."));
            assertTrue(say(game, "/unclaim").contains("Unclaim Bazaar and get $100.00 back? "));
            assertTrue(say(game, "/unclaim confirm").contains("Bazaar is unclaimed. Refunded $100.00."));
            // The refund brings the balance back to 25000, the full $250 given.
            assertEquals(25000, EcoBalances.get(game.server, game.player.m_20148_()));
        } finally {
            game.close();
        }
    }
}
