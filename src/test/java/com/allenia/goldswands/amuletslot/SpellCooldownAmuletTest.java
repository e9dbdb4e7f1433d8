/*
 * Checks that the amulet slot refuses a tome but takes the Spell Cooldown Amulet, then casts
 * Bandage from the spell book slot twice to show the combined cooldown discount. Both casts go
 * through the cast key, and the second comes only 55 ticks after the first.
 */
package com.allenia.goldswands.amuletslot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ClericSpells;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Worn in the amulet slot, the Spell Cooldown Amulet halves a tome spell's cooldown on top of the tome's own discount. */
class SpellCooldownAmuletTest {

    @Test
    void wornAmuletHalvesTomeCooldown() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-cooldown-amulet").toFile());
        try {
            ServerPlayer player = game.player;
            assertFalse(AmuletSlot.accepts(new ItemStack(ModItems.CLERIC_TOME.get())));
            assertTrue(AmuletSlot.addToFreeSlot(player, new ItemStack(ModItems.SPELL_COOLDOWN_AMULET.get())));
            assertTrue(SpellBookSlot.set(player, ClericTomeItem.withSpellAdded(new ItemStack(ModItems.CLERIC_TOME.get()), ModItems.BANDAGE.get())));
            // Ticks through the spell's base cooldown, 200 for Bandage, before the first cast.
            game.tick(ClericSpells.getSpellCooldown(ClericSpells.BANDAGE_KEY));

            player.m_21153_(10.0F);
            game.play("key key.goldswands.cast_spell");
            assertEquals(18.0F, player.m_21223_(), 1.0E-4F);
            // Bandage's 200 ticks: halved by the Cleric's Tome, halved again by the amulet.
            game.tick(55);
            player.m_21153_(10.0F);
            game.play("key key.goldswands.cast_spell");
            // Matching the first cast's 18.0 shows that the second cast went through.
            assertEquals(18.0F, player.m_21223_(), 1.0E-4F);
        } finally {
            game.close();
        }
    }
}
