/*
 * Casts Barbarian spells straight through BarbarianSpells.tryCast on a plain vanilla item whose
 * tag lists the spell under LearnedSpells, so no wand item or key binding is involved. One test
 * follows Lust for Blood from the cast, through a mana drop equal to its cost, to its end, and
 * checks that a cooldown end still lies in the future. The other checks that Barbaric Sloth's rest
 * heals a hurt player whose food is too low to heal on its own.
 */
package com.allenia.goldswands.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.BarbarianSpells;
import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A Barbarian spell cast through BarbarianSpells spends its mana, runs, then expires into its cooldown. */
class BarbarianSpellsTest {

    @Test
    void lustForBloodRunsThenExpiresIntoCooldown() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-barbarian").toFile());
        try {
            ServerPlayer player = game.player;
            // An ordinary item stands in as the wand, because tryCast takes the learned spells
            // from the item's tag.
            ItemStack wand = new ItemStack(Items.f_42398_);
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_(BarbarianSpells.LUST_FOR_BLOOD_KEY));
            wand.m_41784_().m_128365_("LearnedSpells", learned);
            // Mana is read before the cast so the drop can be compared exactly with getManaCost.
            int before = ManaEvents.getMana(player);

            BarbarianSpells.tryCast(player.m_9236_(), player, wand);

            assertTrue(LustForBloodEvents.isActive(player));
            assertEquals(before - BarbarianSpells.getManaCost(BarbarianSpells.LUST_FOR_BLOOD_KEY), ManaEvents.getMana(player));
            // One tick past DURATION_TICKS is enough for the effect to be over. The cooldown end
            // must still be later than the current world time, so the cooldown is still running
            // after the effect ends.
            game.tick(LustForBloodEvents.DURATION_TICKS + 1);
            assertFalse(LustForBloodEvents.isActive(player));
            assertTrue(LustForBloodEvents.getCooldownEnd(player) > player.m_9236_().m_46467_());
        } finally {
            game.close();
        }
    }

    @Test
    void barbaricSlothRegenerationHealsDuringTheRest() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-barbaric-sloth").toFile());
        try {
            ServerPlayer player = game.player;
            ItemStack wand = new ItemStack(Items.f_42398_);
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_(BarbarianSpells.BARBARIC_SLOTH_KEY));
            wand.m_41784_().m_128365_("LearnedSpells", learned);
            // Below 18 food the player does not heal by itself, so only the rest's regeneration heals.
            player.m_36324_().m_38705_(17);
            // Health 10 leaves room to heal, so any rise above 10 after 40 ticks comes from the
            // rest.
            player.m_21153_(10.0F);

            BarbarianSpells.tryCast(player.m_9236_(), player, wand);
            assertTrue(BarbaricSlothEvents.isActive(player));
            game.tick(40);

            assertTrue(player.m_21223_() > 10.0F, "health " + player.m_21223_());
        } finally {
            game.close();
        }
    }
}
