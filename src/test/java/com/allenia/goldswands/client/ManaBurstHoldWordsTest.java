/*
 * Uses the start's hold, tick and release words rather than KeyMapping calls to charge a Mana
 * Burst beam. The beam is first unlocked at level 2 with 100 mana, then charged for 20 ticks. The
 * test checks the mana spent and that the charge resets.
 */
package com.allenia.goldswands.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.ManaBurst;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The start's hold and release words keep the Mana Burst key down across ticks: the held charge fires a beam on release. */
class ManaBurstHoldWordsTest {

    @Test
    void holdingTheKeyChargesABeamReleasedOnLetGo() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hold-words").toFile());
        try {
            game.play("/mana unlocked 2");
            game.play("/setmana 100");
            game.play("hold key.goldswands.mana_burst");
            game.play("tick 20");
            assertTrue(ManaBurstClientEvents.isCharging());
            game.play("release key.goldswands.mana_burst");
            game.play("tick");
            // Spent mana is measured against the 100 set above.
            int spent = 100 - ManaEvents.getMana(game.player);
            // The window from chargedMana(18) to chargedMana(24) allows a few ticks of slack
            // around the 20 held.
            assertTrue(spent >= ManaBurst.chargedMana(18) && spent <= ManaBurst.chargedMana(24), String.valueOf(spent));
            // After firing, the player's stored charge is back to zero.
            assertEquals(0, ManaBurst.currentCharge(game.player));
        } finally {
            game.close();
        }
    }
}
