/*
 * Reads the player's mana capability and tries to eat Royal Jelly without the gland flag, checking
 * that it is refused and the jelly is still held. It then sets the gland flag, eats the jelly, and
 * checks both the capability flag and the emptied hand. Finally it spends 5 mana and times
 * regeneration to confirm the interval set by both upgrades. The 40-tick waits after each use
 * leave time for the use to complete before the checks.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Royal Jelly can only be eaten after the Croaking Mana Gland; eaten, it cuts the regen interval by another third. */
class RoyalJellyTest {

    @Test
    void jellyNeedsGlandThenSpeedsRegen() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-royal-jelly").toFile());
        try {
            ServerPlayer player = game.player;
            // orElseThrow fails the test at once if the player has no mana capability.
            IManaCapability cap = player.getCapability(ManaCapabilityProvider.MANA).orElseThrow(IllegalStateException::new);
            game.play("give goldswands:royal_jelly");
            game.play("use");
            game.tick(40);
            assertFalse(cap.hasConsumedRoyalJelly());
            assertEquals(1, player.m_21205_().m_41613_());

            // The flag is set directly on the capability instead of eating a gland, so only the
            // jelly's own requirement check is exercised.
            cap.setConsumedCroakingManaGland(true);
            game.play("use");
            game.tick(40);
            assertTrue(cap.hasConsumedRoyalJelly());
            assertTrue(player.m_21205_().m_41619_());

            // Gland and jelly: 40 * 2/3 = 26, then 26 * 2/3 = 17 ticks per point after the 60-tick lockout.
            ManaEvents.useMana(player, 5);
            // At 17 ticks per point, 60 + 16 ticks is one tick short of the first regenerated
            // point, so mana still reads 20 after spending 5. One more tick brings it to 21.
            game.tick(60 + 16);
            assertEquals(20, ManaEvents.getMana(player));
            game.tick(1);
            assertEquals(21, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }
}
