package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.Test;

/** The Novice Tome casts at full mana but one and a half times the cooldown; the Apprentice's Tome casts at one and a half times the mana. */
class NoviceTomeTest {

    @Test
    void noviceStretchesCooldownApprenticeRaisesCost() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-novice").toFile());
        try {
            ServerPlayer player = game.player;
            // Only the spell heals: no natural regeneration at full food.
            player.m_9236_().m_46469_().m_46170_(GameRules.f_46139_).m_46246_(false, game.server);
            assertTrue(SpellBookSlot.set(player, ApprenticeTomeItem.withSpellAdded(new ItemStack(ModItems.NOVICE_TOME.get()), ModItems.BANDAGE.get())));
            game.tick(300);
            player.m_21153_(10.0F);
            game.play("key key.goldswands.cast_spell");
            assertEquals(18.0F, player.m_21223_(), 1.0E-4F);
            assertEquals(25 - 4, ManaEvents.getMana(player));

            // Bandage's 200 ticks become 300 in the Novice Tome.
            game.tick(205);
            player.m_21153_(10.0F);
            game.play("key key.goldswands.cast_spell");
            assertEquals(10.0F, player.m_21223_(), 1.0E-4F);
            game.tick(100);
            game.play("key key.goldswands.cast_spell");
            assertEquals(18.0F, player.m_21223_(), 1.0E-4F);

            // The Apprentice's Tome charges ceil(4 * 1.5) = 6.
            assertTrue(SpellBookSlot.set(player, ApprenticeTomeItem.withSpellAdded(new ItemStack(ModItems.APPRENTICE_TOME.get()), ModItems.BANDAGE.get())));
            game.play("/setmana 25");
            player.m_21153_(10.0F);
            game.play("key key.goldswands.cast_spell");
            assertEquals(18.0F, player.m_21223_(), 1.0E-4F);
            assertEquals(25 - 6, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }
}
