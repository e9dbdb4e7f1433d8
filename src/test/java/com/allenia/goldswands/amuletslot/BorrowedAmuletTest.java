package com.allenia.goldswands.amuletslot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;

/** A borrowed amulet counts as worn until its time runs out; then the player's tick drops it and tells the client. */
class BorrowedAmuletTest {

    @Test
    void borrowedAmuletExpires() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-borrowed-amulet").toFile());
        try {
            Item amulet = ModItems.FIRE_MANA_AMULET.get();
            AmuletSlot.borrow(game.player, amulet, 20);   // as True Wild Magic lends one
            game.tick(2);
            assertTrue(AmuletSlot.isWearing(game.player, amulet));
            assertTrue(AmuletClientData.borrowed.containsKey(amulet));

            game.tick(20);
            assertFalse(AmuletSlot.isWearing(game.player, amulet));
            assertFalse(AmuletClientData.borrowed.containsKey(amulet), "the client was told the borrow ended");
        } finally {
            game.close();
        }
    }
}
