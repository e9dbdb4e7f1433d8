/*
 * Sets up a player shop: a warp bought for 100 out of 250, the spot at the player's feet claimed
 * with copper bars and named Bazaar, and a chest placed beside it. Sneak-using cobblestone on the
 * chest and answering 5 in chat starts a trade and prints the item on the sign one further step
 * along. The sign is then broken by hand, the trade is set up again the same way and the sign is
 * read a second time. line() reads one text line from the sign block entity at a position.
 */
package com.allenia.goldswands.economy.pwarp;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import org.junit.jupiter.api.Test;

/** A shop chest's sign broken by hand comes back printed when the owner sets the same trade up again. */
class ShopChestSignTest {

    @Test
    void aSignPlacedAgainForTheSameTradeIsPrinted() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-shop-sign").toFile());
        try {
            say(game, "/setServerEco true");
            say(game, "/pwarpconfig shopcost 100");
            say(game, "/eco give Player 250");
            say(game, "/newWarp");
            say(game, "/newWarp confirm");
            game.play("give goldswands:copper_bars 1");
            BlockPos feet = game.player.m_20183_();
            String at = feet.m_123341_() + " " + feet.m_123342_() + " " + feet.m_123343_();
            assertTrue(say(game, "useon " + at).contains("Shop claimed!"));
            say(game, "chat Bazaar");
            game.play("give minecraft:chest");
            game.play("useon " + at + " east");
            // The sign's position is taken from the chest by the same call that took the chest
            // from the feet, so feet, chest and sign lie in a row.
            BlockPos chest = feet.m_122029_();
            String c = chest.m_123341_() + " " + chest.m_123342_() + " " + chest.m_123343_();
            BlockPos sign = chest.m_122029_();

            game.play("give minecraft:cobblestone 1");
            game.play("sneak on");
            game.play("useon " + c + " east");
            assertTrue(say(game, "chat 5").contains("Now selling Cobblestone for $5.00 each."));
            assertEquals("Cobblestone", line(game, sign, 1));

            // Sneak is switched off for the break and on again afterwards, since every setup use
            // here is made while sneaking.
            game.play("sneak off");
            game.play("break " + sign.m_123341_() + " " + sign.m_123342_() + " " + sign.m_123343_());
            game.play("sneak on");
            game.play("useon " + c + " east");
            assertTrue(say(game, "chat 5").contains("Now selling Cobblestone for $5.00 each."));
            // The first sign line is checked only after the second setup: a reprinted sign must
            // carry the [Selling] header as well as the item name.
            assertEquals("[Selling]", line(game, sign, 0));
            assertEquals("Cobblestone", line(game, sign, 1));
        } finally {
            game.close();
        }
    }

    private static String line(LocalGame game, BlockPos pos, int line) {
        // assertInstanceOf fails the test if the block entity at pos is not a sign, so a missing
        // sign shows up as a type failure rather than a null.
        SignBlockEntity sign = assertInstanceOf(SignBlockEntity.class, game.player.m_9236_().m_7702_(pos));
        return sign.m_277142_().m_276945_(line, false).getString();
    }
}
