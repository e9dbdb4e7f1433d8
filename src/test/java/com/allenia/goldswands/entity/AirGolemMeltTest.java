/*
 * Puts a lightning tome that has learned Summon Air Golem into the player's spell book slot, waits
 * out the cooldown, casts with mana topped up and expects three Shulker-type golems within 4
 * blocks. The owner then spends 40 ticks in another level and comes back, and after 2600 more
 * ticks each golem found at the cast must report itself removed.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Summon Air Golem from the lightning tome: the golems stay tracked while their owner is in another dimension and melt after two minutes without combat. */
class AirGolemMeltTest {

    @Test
    void golemsLeftInTheOverworldStillMelt() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-air-golem").toFile());
        try {
            ServerPlayer player = game.player;
            ItemStack tome = new ItemStack(ModItems.LIGHTNING_TOME.get());
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_("goldswands:summon_air_golem"));
            tome.m_41784_().m_128365_("LearnedSpells", learned);
            // Failing here stops the test before any of the long waits below are spent.
            assertTrue(SpellBookSlot.set(player, tome));
            // A new world waits out the 1200-tick summon cooldown first.
            game.tick(1300);
            game.play("/setmana 100");
            game.play("key key.goldswands.cast_spell");
            // The player's box grown by 4 on every side; the count of 3 is what the spell summons.
            List<Shulker> golems = player.m_9236_().m_45976_(Shulker.class, player.m_20191_().m_82400_(4.0));
            assertEquals(3, golems.size());

            // The golems stay in the first level while their owner is away for these 40 ticks.
            player.m_8999_(game.server.m_129880_(Level.f_46429_), 0.5, 70, 0.5, 0, 0);
            game.tick(40);
            player.m_8999_(game.server.m_129880_(Level.f_46428_), 0.5, 1, 0.5, 0, 0);
            // Two minutes is 2400 ticks at 20 per second, so 2600 leaves a 200-tick margin.
            game.tick(2600);
            for (Shulker golem : golems) assertTrue(golem.m_213877_(), "the golem melted");
        } finally {
            game.close();
        }
    }
}
