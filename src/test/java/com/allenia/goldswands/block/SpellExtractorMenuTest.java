/*
 * Places and opens a spell extractor, shift-clicks a tome holding sixteen learned spells into it,
 * and checks that the tome still lists all sixteen in both exits. In the first exit it is clicked
 * back out onto the cursor; in the second it is left in as the menu closes. The steps share one
 * menu and run in a fixed order. The first useon places the extractor and the second opens it,
 * while the tome given in between waits in the inventory for the shift-click.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A tome with more learned spells than the extractor's ring of fifteen keeps them all when it is put in and taken out or left in at close. */
class SpellExtractorMenuTest {

    /**
     * Sixteen spells, one more than the ring of fifteen, as NBT text appended to the give command.
     * The last entry, smokescreen, is the one a fifteen-slot limit would lose.
     */
    private static final String SIXTEEN_SPELLS = "{LearnedSpells:[\"goldswands:fire_bolt\",\"goldswands:flame_immunity\","
            + "\"goldswands:flamethrower\",\"goldswands:shrapnel\",\"goldswands:lava_skin\",\"goldswands:smelt_shot\","
            + "\"goldswands:bomb\",\"goldswands:corruption\",\"goldswands:dimensional_relocation\","
            + "\"goldswands:dimensional_doorway\",\"goldswands:summon_fire_golem\",\"goldswands:self_propulsion\","
            + "\"goldswands:second_sun\",\"goldswands:lava_rain\",\"goldswands:magma_king\",\"goldswands:smokescreen\"]}";

    @Test
    void tomeWithSixteenSpellsKeepsThemAll() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-extractor").toFile());
        try {
            ServerPlayer player = game.player;
            BlockPos pos = player.m_20183_().m_122030_(2);
            String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            game.play("give goldswands:spell_extractor");
            game.play("useon " + at);
            game.play("give goldswands:fire_tome" + SIXTEEN_SPELLS);
            // This second useon on the same spot opens the placed extractor rather than placing
            // another, which the menu check below depends on.
            game.play("useon " + at);
            assertInstanceOf(SpellExtractorMenu.class, player.f_36096_);

            // Shift-clicking menu slot 43, where the tome sits, moves it into the extractor. The
            // two ticks let the menu settle before slot 0 is clicked to lift the tome onto the
            // cursor.
            game.play("click 43 0 shift");
            game.play("tick 2");
            game.play("click 0");
            ItemStack taken = player.f_36096_.m_142621_();
            // Tag type 8 asks for the list of string entries, so the count is of learned spell
            // ids.
            assertEquals(16, taken.m_41783_().m_128437_("LearnedSpells", 8).size(), "taken out");

            // Clicking slot 0 again puts the carried tome back in, so this time closing the menu
            // is what returns it to inventory slot 0.
            game.play("click 0");
            game.play("tick 2");
            game.play("close");
            ItemStack back = player.m_150109_().m_8020_(0);
            assertEquals(16, back.m_41783_().m_128437_("LearnedSpells", 8).size(), "left in at close");
            // Index 15 is the sixteenth and last spell, so this checks that the overflow entry
            // survived in its place, not just the count.
            assertEquals("goldswands:smokescreen", back.m_41783_().m_128437_("LearnedSpells", 8).m_128778_(15));
            Advancement extracted = game.server.m_129889_().m_136041_(new ResourceLocation("goldswands", "second_thoughts"));
            // The second_thoughts advancement must stay unfinished, since the tome went in and out
            // without any spell being taken from it.
            assertFalse(player.m_8960_().m_135996_(extracted).m_8193_(), "no spell was taken out");
        } finally {
            game.close();
        }
    }
}
