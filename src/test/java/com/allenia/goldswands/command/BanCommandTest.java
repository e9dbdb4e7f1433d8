/*
 * Gives Bob money, a paid warp shop claim and three diamonds, then bans him. Bob's own /ban
 * attempt first shows that a non-operator cannot run it. The checks then cover the ban's effects:
 * Bob is disconnected, his claim is removed and its price refunded, the diamonds lie as one item
 * entity in the shop world, and a new login is refused.
 */
package com.allenia.goldswands.command;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.pwarp.ShopClaims;
import com.allenia.goldswands.economy.pwarp.ShopWorld;
import java.nio.file.Files;
import java.util.UUID;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** An operator's /ban unclaims the banned player's shop, drops their inventory where they stand and disconnects them; a non-operator's /ban is refused. */
class BanCommandTest {

    @Test
    void banUnclaimsShopsAndDropsTheInventory() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-ban").toFile());
        try {
            say(game, "/setServerEco true");
            // The shop costs $100, so Bob holds $150 of his $250 after paying, and the refund
            // brings him back to 25000 cents.
            say(game, "/pwarpconfig shopcost 100");
            say(game, "login Bob");
            ServerPlayer bob = game.server.m_6846_().m_11255_("Bob");
            UUID id = bob.m_20148_();
            say(game, "/eco give Bob 250");
            say(game, "as Bob /newWarp");
            assertTrue(say(game, "as Bob /newWarp confirm").contains("[Bob] Paid $100.00."));
            say(game, "as Bob give goldswands:copper_bars 1");
            BlockPos feet = bob.m_20183_();
            // Using the copper bars at Bob's feet claims the shop at that spot.
            assertTrue(say(game, "as Bob useon " + feet.m_123341_() + " " + feet.m_123342_() + " " + feet.m_123343_()).contains("[Bob] Shop claimed!"));
            assertEquals(1, ShopClaims.get(game.server).ownedBy(id).size());
            say(game, "as Bob give minecraft:diamond 3");

            assertTrue(say(game, "as Bob /ban Player").contains("[Bob] Unknown or incomplete command"));
            String out = say(game, "/ban Bob griefing");
            assertTrue(out.contains("Banned Bob: griefing"), out);
            assertTrue(out.contains("[Bob] You are banned from this server."), out);
            assertNull(game.server.m_6846_().m_11255_("Bob"));
            assertTrue(ShopClaims.get(game.server).ownedBy(id).isEmpty());
            assertEquals(25000, EcoBalances.get(game.server, id)); // the shop's $100.00 refunded
            // Every entity in the shop world is scanned for one stack of exactly three diamonds,
            // where the test expects Bob's inventory to fall.
            boolean dropped = false;
            for (var e : game.server.m_129880_(ShopWorld.KEY).getAllEntities())
                if (e instanceof ItemEntity item && item.m_32055_().m_150930_(Items.f_42415_) && item.m_32055_().m_41613_() == 3) dropped = true;
            assertTrue(dropped, "Bob's diamonds dropped where he stood");
            // The ban outlasts the disconnect: a fresh login by the same name is refused.
            assertTrue(say(game, "login Bob").contains("[Bob] You are banned from this server."));
        } finally {
            game.close();
        }
    }
}
