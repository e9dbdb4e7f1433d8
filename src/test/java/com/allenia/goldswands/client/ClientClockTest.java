/*
 * Casts Fire Bolt from a tome worn in the curios slot and opens the radial menu. It compares the
 * seconds the menu prints with the cooldown the tome reports against the server's game time. It
 * then fires a mana burst and waits out the Beam Mastery bar's 60 ticks.
 */
package com.allenia.goldswands.client;

import static com.allenia.goldswands.GameChat.say;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import org.junit.jupiter.api.Test;

/** The client's clock follows the server's: the radial menu shows a just-cast Fire Bolt's cooldown as the server counts it, and the Beam Mastery bar hides 60 ticks after the last blast. */
class ClientClockTest {

    @Test
    void radialMenuAndMasteryBarFollowTheServersTime() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-client-clock").toFile());
        try {
            game.play("give goldswands:fire_tome{LearnedSpells:[\"goldswands:fire_bolt\",\"goldswands:shrapnel\"]}");
            game.play("curios goldswands_tome");
            game.play("/setmana 100");
            game.play("tick 100");
            game.play("key key.goldswands.cast_spell");
            game.play("tick 20");
            game.play("hold key.goldswands.radial_menu");
            // The remaining ticks are read while the menu is held, against the server level's game
            // time, so they match the moment the HUD text is taken.
            long left = FireTomeItem.getSpellCooldownRemainingTicks(SpellBookSlot.get(game.player), FireTomeItem.FIRE_BOLT_KEY, game.player.m_9236_().m_46467_());
            String hud = say(game, "hud");
            game.play("release key.goldswands.radial_menu");
            // The HUD rounds up to whole seconds with (left + 19) / 20, so 21 ticks left shows 2s
            // and 20 ticks shows 1s.
            assertTrue(left > 0 && hud.contains("[hud] " + (left + 19) / 20 + "s\n"), left + "\n" + hud);

            game.play("key key.goldswands.mana_burst");
            assertTrue(say(game, "hud").contains("[hud] Beam Mastery"));
            // Sixty ticks after the blast, the bar must already be gone.
            game.play("tick 60");
            assertFalse(say(game, "hud").contains("[hud] Beam Mastery"));
        } finally {
            game.close();
        }
    }
}
