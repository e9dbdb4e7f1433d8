package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.Test;

/** A Bandage page crafted into a Cleric's Tome heals from the tome slot at half mana and half cooldown, and is refused while cooling down or short of mana. */
class ClericTomeTest {

    @Test
    void learnedBandageHealsAtHalfCostAndCooldown() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-cleric").toFile());
        try {
            ServerPlayer player = game.player;
            // Only the spell heals: no natural regeneration at full food.
            player.m_9236_().m_46469_().m_46170_(GameRules.f_46139_).m_46246_(false, game.server);
            // The player's own 2x2 grid: tome and page give the tome knowing the page's spell.
            var menu = player.f_36095_;
            menu.m_38853_(1).m_5852_(new ItemStack(ModItems.CLERIC_TOME.get()));
            menu.m_38853_(2).m_5852_(new ItemStack(ModItems.BANDAGE.get()));
            ItemStack tome = menu.m_38853_(0).m_7993_();
            assertEquals(List.of(ClericSpells.BANDAGE_KEY), ClericTomeItem.getLearnedSpells(tome));
            // A tome that already knows the page does not learn it twice.
            menu.m_38853_(1).m_5852_(tome.m_41777_());
            assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
            menu.m_38853_(1).m_5852_(ItemStack.f_41583_);
            menu.m_38853_(2).m_5852_(ItemStack.f_41583_);

            assertTrue(SpellBookSlot.set(player, tome));
            // A spell never cast counts from game time 0, so let a full cooldown of world time pass.
            game.tick(ClericSpells.getSpellCooldown(ClericSpells.BANDAGE_KEY));
            player.m_21153_(10.0F);
            game.play("key key.goldswands.cast_spell");
            assertEquals(18.0F, player.m_21223_(), 1.0E-4F);
            assertEquals(ManaEvents.getMaxMana(player) - 2, ManaEvents.getMana(player));

            // Still cooling down (200 ticks halved to 100): nothing is healed or spent.
            player.m_21153_(10.0F);
            game.tick(90);
            int mana = ManaEvents.getMana(player);
            game.play("key key.goldswands.cast_spell");
            assertEquals(10.0F, player.m_21223_(), 1.0E-4F);
            assertEquals(mana, ManaEvents.getMana(player));

            // Ready once the halved cooldown has passed, but not with only 1 mana.
            game.tick(10);
            game.play("/setmana 1");
            game.play("key key.goldswands.cast_spell");
            assertEquals(10.0F, player.m_21223_(), 1.0E-4F);
            assertEquals(1, ManaEvents.getMana(player));
            game.play("/setmana 25");
            game.play("key key.goldswands.cast_spell");
            assertEquals(18.0F, player.m_21223_(), 1.0E-4F);
            assertEquals(23, ManaEvents.getMana(player));
            assertFalse(ClericTomeState.isActive());
        } finally {
            game.close();
        }
    }
}
