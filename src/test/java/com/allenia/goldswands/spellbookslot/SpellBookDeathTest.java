/*
 * Checks that SpellBookSlot.accepts refuses an amulet but takes a Cleric tome that holds Bandage.
 * It then wears that tome, casts Bandage with the cast key and kills the player. The cooldown left
 * on the worn tome is read through ClericTomeItem before and after the death, with the same tick
 * value now both times.
 */
package com.allenia.goldswands.spellbookslot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ClericSpells;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The tome slot takes only tomes, and dying clears the cooldowns of the tome worn there. */
class SpellBookDeathTest {

    @Test
    void deathClearsWornTomeCooldowns() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-tome-death").toFile());
        try {
            ServerPlayer player = game.player;
            assertFalse(SpellBookSlot.accepts(new ItemStack(ModItems.SPELL_COOLDOWN_AMULET.get())));
            ItemStack tome = ClericTomeItem.withSpellAdded(new ItemStack(ModItems.CLERIC_TOME.get()), ModItems.BANDAGE.get());
            assertTrue(SpellBookSlot.accepts(tome));
            assertTrue(SpellBookSlot.set(player, tome));
            // The wait is one full Bandage cooldown long, so the cast happens at least that many
            // ticks into the world.
            game.tick(ClericSpells.getSpellCooldown(ClericSpells.BANDAGE_KEY));
            game.play("key key.goldswands.cast_spell");
            // now is taken right after the cast, so a nonzero remainder means this cast started a
            // cooldown.
            long now = player.m_9236_().m_46467_();
            assertTrue(ClericTomeItem.getSpellCooldownRemainingTicks(SpellBookSlot.get(player), ClericSpells.BANDAGE_KEY, now) > 0);

            // 1000 damage is far beyond a player's health, so this kills. The next check reuses
            // the same now, so a zero can only come from the death clearing the cooldown, not from
            // time passing.
            player.m_6469_(player.m_269291_().m_269264_(), 1000.0F);
            assertEquals(0L, ClericTomeItem.getSpellCooldownRemainingTicks(SpellBookSlot.get(player), ClericSpells.BANDAGE_KEY, now));
        } finally {
            game.close();
        }
    }
}
