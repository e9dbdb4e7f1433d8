/*
 * Builds a throwaway game, sets a floor block below the player and puts a Fire Tome that knows
 * Fire Bolt in the spell book slot, then gives the wand and uses it twice. Mana is read after each
 * use. The level use must leave the 100 set by /setmana untouched, and the downward use must take
 * exactly one MANA_COST, so a charge on the miss would also fail the second check.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The delayed magic wand arms only on a top face it looks at: looking ahead misses and costs nothing, looking down at the block underfoot arms it. */
class DelayedMagicLookTest {

    @Test
    void lookingDownArmsTheBlockUnderfoot() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-look").toFile());
        try {
            // The cell directly below the player's block position is the one the downward look
            // will hit.
            BlockPos floor = game.player.m_20183_().m_7495_();
            game.player.m_9236_().m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
            ItemStack tome = new ItemStack(ModItems.FIRE_TOME.get());
            ListTag learned = new ListTag();
            learned.add(StringTag.m_129297_(FireTomeItem.FIRE_BOLT_KEY));
            // The learned list goes under the LearnedSpells tag, the same key the give commands in
            // the other tests write.
            tome.m_41784_().m_128365_("LearnedSpells", learned);
            SpellBookSlot.set(game.player, tome);
            game.play("/setmana 100");
            game.play("/mana");
            game.play("give goldswands:delayed_magic_wand");

            game.play("look 0 0");
            game.play("use");
            // Looking level finds no top face in reach, so nothing is armed and no mana is spent.
            assertEquals(100, ManaEvents.getMana(game.player));
            game.play("look 0 90");
            game.play("use");
            assertEquals(100 - DelayedMagicWandItem.MANA_COST, ManaEvents.getMana(game.player));
            // After the single arming use, the held wand's value must read 1.
            assertEquals(1, game.player.m_21205_().m_41773_());
        } finally {
            game.close();
        }
    }
}
