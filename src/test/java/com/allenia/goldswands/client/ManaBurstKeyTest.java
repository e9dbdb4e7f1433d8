/*
 * Runs three phases on one player in order, each starting from 100 mana. The first is a tap before
 * the beam is unlocked, the second a 20-tick hold and release after /mana unlocked 2, and the
 * third a 10-tick hold broken off by a screen. Keys go through KeyMapping directly and the client
 * advances with game.tick, and the server's mana shows what each phase spent.
 */
package com.allenia.goldswands.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.client.screen.TeleportWandScreen;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.ManaBurst;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * The Mana Burst key: before the beam is unlocked a tap fires a 2-mana blast at once; once
 * unlocked, holding charges and letting go fires a beam of the charged mana; a screen opened
 * mid-charge cancels it without firing.
 */
class ManaBurstKeyTest {

    @Test
    void tapBlastsHoldChargesABeamAndAScreenCancels() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mana-burst-key").toFile());
        try {
            ServerPlayer player = game.player;
            game.play("/setmana 100");
            // Without the unlock, a single press costs exactly BLAST_MANA.
            game.play("key key.goldswands.mana_burst");
            assertEquals(100 - ManaBurst.BLAST_MANA, ManaEvents.getMana(player));

            // Unlocking and refilling must come before the hold, since a locked key fires a blast
            // instead of charging.
            game.play("/mana unlocked 2");
            game.play("/setmana 100");
            KeyMapping.m_90837_(ModKeyBindings.MANA_BURST.getKey(), true);
            game.tick(20);
            assertTrue(ManaBurstClientEvents.isCharging());
            KeyMapping.m_90837_(ModKeyBindings.MANA_BURST.getKey(), false);
            game.tick(2);
            int spent = 100 - ManaEvents.getMana(player);
            // Twenty ticks held, checked within chargedMana(18) to chargedMana(22) to allow for
            // tick slack.
            assertTrue(spent >= ManaBurst.chargedMana(18) && spent <= ManaBurst.chargedMana(22), String.valueOf(spent));

            game.play("/setmana 100");
            KeyMapping.m_90837_(ModKeyBindings.MANA_BURST.getKey(), true);
            game.tick(10);
            // A TeleportWandScreen, here with empty lists, is opened mid-charge, which must cancel
            // the charge.
            game.minecraft.m_91152_(new TeleportWandScreen(List.of(), List.of()));
            game.tick(2);
            KeyMapping.m_90837_(ModKeyBindings.MANA_BURST.getKey(), false);
            // The key is let go while the screen is still open and the screen is closed only
            // afterwards, so a release that fired would show up as spent mana.
            game.minecraft.m_91152_(null);
            game.tick(2);
            assertEquals(0, ManaBurst.currentCharge(player));
            // Mana is still 100, so nothing fired and nothing was spent.
            assertEquals(100, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }
}
