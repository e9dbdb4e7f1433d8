/*
 * Reads the client-side copies the HUD draws from, ManaClientData and EcoClientData, after three
 * server-side changes: a new mana maximum, a Flame Immunity cast from a tome set in the spell book
 * slot, and an economy switch followed by a grant.
 */
package com.allenia.goldswands.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.economy.EcoClientData;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaClientData;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * What the HUD reads follows the server: the mana bar's pool after a new maximum and after a
 * cast, and the coin balance, shown only once the server economy is on, after an admin grant.
 */
class HudStateTest {

    @Test
    void manaBarAndBalanceFollowTheServer() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-hud").toFile());
        try {
            game.play("/setmana 40");
            // /setmana sets the maximum and fills the pool, so both client values read 40.
            assertEquals(40, ManaClientData.maxMana);
            assertEquals(40, ManaClientData.mana);
            ItemStack tome = new ItemStack(ModItems.FIRE_TOME.get());
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_(FireTomeItem.FLAME_IMMUNITY_KEY));
            tome.m_41784_().m_128365_("LearnedSpells", learned);
            SpellBookSlot.set(game.player, tome);
            game.play("key key.goldswands.cast_spell");
            // The Flame Immunity cast costs 7 here: 40 before, 33 after.
            assertEquals(33, ManaClientData.mana);
            assertFalse(ManaClientData.compressed);

            // The client flag starts off, so the balance can only appear once /setServerEco true
            // is sent.
            assertFalse(EcoClientData.enabled);
            game.play("/setServerEco true");
            game.play("/eco give Player 12.5");
            assertTrue(EcoClientData.enabled);
            // The balance is kept in the unit Money.format reads, so the 12.5 granted formats as
            // $12.50.
            assertEquals("$12.50", Money.format(EcoClientData.balance));
        } finally {
            game.close();
        }
    }
}
