/*
 * Puts a Fire Mana Amulet in amulet slot 0 and places the caster at (0.5, 80, 0.5) over a 13 by 13
 * stone floor. It then charges a Mana Burst starting from 10 mana, with detonation unlocked. After
 * the charge and the still period, it checks for fire four blocks out along x on top of the floor
 * and for none in the caster's own block.
 */
package com.allenia.goldswands.spells;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaEvents;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A Mana Burst detonation in the fire palette (Fire Mana Amulet worn) sets the ground around the caster alight, sparing the caster's own spot. */
class FireManaDetonationTest {

    @Test
    void fireDetonationBurnsAroundTheCaster() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-fire-detonation").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();
            player.m_7678_(0.5, 80.0, 0.5, 0.0F, 0.0F);
            // Stone covers x and z from -6 to 6 at y 79, so both spots checked at y 80 rest on a
            // solid top.
            for (int x = -6; x <= 6; x++)
                for (int z = -6; z <= 6; z++)
                    level.m_7731_(new BlockPos(x, 79, z), Blocks.f_50069_.m_49966_(), 3);
            // The amulet must be in place before charging, since it picks the fire palette the
            // detonation uses.
            assertTrue(AmuletSlot.set(player, 0, new ItemStack(ModItems.FIRE_MANA_AMULET.get())));
            game.play("/setmana 10");
            game.play("/mana unlocked 3");
            int maxMana = ManaEvents.getMaxMana(player);

            ManaBurst.beginCharge(player);
            // The wait allows two ticks per mana point from BLAST_MANA up to the full pool, then
            // DETONATE_STILL_TICKS of standing still, plus 5 ticks of slack. For a pool of 100 and
            // a BLAST_MANA of 2, that is 98 * 2 = 196 ticks before the still period starts.
            game.tick((maxMana - ManaBurst.BLAST_MANA) * 2 + ManaBurst.DETONATE_STILL_TICKS + 5);

            assertTrue(level.m_8055_(new BlockPos(4, 80, 0)).m_60734_() instanceof BaseFireBlock, "fire four blocks out");
            assertFalse(level.m_8055_(new BlockPos(0, 80, 0)).m_60734_() instanceof BaseFireBlock, "not where the caster stands");
        } finally {
            game.close();
        }
    }
}
