/*
 * Checks that MageSpellPool.shadowStack, given a compound it already filled for earth_wall, builds
 * a summon_water stack whose learned spells are only summon_water with index 0 selected. Nothing
 * from the earlier call may survive in the shared compound.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allenia.goldswands.items.WaterTomeItem;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A Mage's shadow stack selects the spell it is built for, even when the same stored compound served another spell before. */
class MageSpellPoolTest {

    @Test
    void shadowStackSelectsTheRequestedSpellOnAReusedCompound() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-magepool").toFile());
        try {
            CompoundTag stored = new CompoundTag();
            MageSpellPool.shadowStack("goldswands:earth_wall", stored);
            // The same compound is reused on purpose, and the assertions below would catch a
            // leftover earth_wall entry or a stale selected index.
            ItemStack shadow = MageSpellPool.shadowStack("goldswands:summon_water", stored);
            assertEquals(List.of("goldswands:summon_water"), WaterTomeItem.getLearnedSpells(shadow));
            assertEquals(0, WaterTomeItem.getSelectedSpellIndex(shadow));
        } finally {
            game.close();
        }
    }
}
