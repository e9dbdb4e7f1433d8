/*
 * Teaches one wand Barbarous Gluttony and Lust for Blood, casts Gluttony, then selects the second
 * spell and casts it. With Gluttony active, the mana pool must stay where it was and food must
 * drop by 10, half of Lust for Blood's 20 mana. Mana and food are sampled after the first cast, so
 * Gluttony's own price does not count.
 */
package com.allenia.goldswands.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.BarbarianSpells;
import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** While Barbarous Gluttony runs, a spell's mana cost is eaten from the food bar first. */
class BarbarousGluttonyTest {

    @Test
    void gluttonyPaysTheNextSpellWithFood() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-gluttony").toFile());
        try {
            ServerPlayer player = game.player;
            ItemStack wand = new ItemStack(Items.f_42398_);
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_(BarbarianSpells.BARBAROUS_GLUTTONY_KEY));
            // Order matters here: index 0 is Gluttony, cast first, and index 1 is Lust for Blood,
            // picked later through SelectedSpell.
            learned.add(StringTag.m_129297_(BarbarianSpells.LUST_FOR_BLOOD_KEY));
            wand.m_41784_().m_128365_("LearnedSpells", learned);
            // Gluttony keeps its cooldown on the wand: a last cast long ago.
            CompoundTag cooldowns = new CompoundTag();
            // With minus one full cooldown stored as the last cast, the cooldown ends at tick 0,
            // which a new world has already reached.
            cooldowns.m_128356_(BarbarianSpells.BARBAROUS_GLUTTONY_KEY,
                    -BarbarianSpells.getSpellCooldown(BarbarianSpells.BARBAROUS_GLUTTONY_KEY));
            wand.m_41784_().m_128365_("SpellCooldowns", cooldowns);
            BarbarianSpells.tryCast(player.m_9236_(), player, wand);
            assertTrue(BarbarousGluttonyState.isActive(player));
            int mana = ManaEvents.getMana(player);
            int food = player.m_36324_().m_38702_();

            // Lust for Blood costs 20 mana, paid with 10 food points instead.
            wand.m_41784_().m_128405_("SelectedSpell", 1);
            BarbarianSpells.tryCast(player.m_9236_(), player, wand);

            assertTrue(LustForBloodEvents.isActive(player));
            assertEquals(mana, ManaEvents.getMana(player));
            assertEquals(food - 10, player.m_36324_().m_38702_());
        } finally {
            game.close();
        }
    }
}
