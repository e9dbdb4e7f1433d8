/*
 * Checks that a Void Tome holding Bandage, placed in the spell book slot, charges different mana
 * on a cast-key press depending on dimension. A press in the starting world costs 4, and a press
 * after the player moves to the End costs 2, where the cooldown also ends sooner. Each game lives
 * in a fresh temp directory and is closed in finally even when an assertion fails.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** The Void Tome casts a non-Void spell at full price in the Overworld and at half mana and cooldown in the End. */
class VoidTomeTest {

    @Test
    void endHalvesCostAndCooldown() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-void-tome").toFile());
        try {
            ServerPlayer player = game.player;
            // set returns true only when the stack is accepted into the slot, so the cast below
            // has a tome to use.
            assertTrue(SpellBookSlot.set(player, VoidTomeItem.withSpellAdded(new ItemStack(ModItems.VOID_TOME.get()), ModItems.BANDAGE.get())));
            // The asserts take 25 as the pool before the first cast: 25 - 4 = 21.
            game.tick(200);
            game.play("key key.goldswands.cast_spell");
            assertEquals(25 - 4, ManaEvents.getMana(player));

            player.m_8999_(game.server.m_129880_(Level.f_46430_), 0.5, 64, 0.5, 0, 0);
            game.tick(200);
            // Resetting to 25 measures the End cast from the same start: 25 - 2 = 23.
            game.play("/setmana 25");
            game.play("key key.goldswands.cast_spell");
            assertEquals(25 - 2, ManaEvents.getMana(player));
            // Ready again after half of Bandage's 200 ticks.
            game.tick(105);
            // Mana is read after the wait because regen during those 105 ticks may have changed
            // it, and only the 2-point drop is asserted.
            int mana = ManaEvents.getMana(player);
            game.play("key key.goldswands.cast_spell");
            assertEquals(mana - 2, ManaEvents.getMana(player));
        } finally {
            game.close();
        }
    }
}
