/*
 * Rolls four mob loot tables in one game and compares the item lists that come out. Blaze and
 * wither skeleton each yield exactly their own rune, witch yields one of three runes, and zombie
 * yields nothing. The roll helper first stores an empty table under each id, so the lists hold
 * only what is added on top of the table.
 */
package com.allenia.goldswands.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.items.ModItems;
import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import org.junit.jupiter.api.Test;

/** The mod's global loot modifiers add their rune to the drops of the one mob table each names, and nothing to another mob's table. */
class RuneLootModifiersTest {

    @Test
    void runesGoToTheirMobsOnly() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-loot").toFile());
        try {
            // List equality checks both the item and that exactly one stack came out.
            assertEquals(List.of(ModItems.FIRE_RUNE.get()), roll(game, "minecraft:entities/blaze"));
            assertEquals(List.of(ModItems.SOUL_RUNE.get()), roll(game, "minecraft:entities/wither_skeleton"));
            List<Item> witch = roll(game, "minecraft:entities/witch");
            assertEquals(1, witch.size());
            // The witch's rune can be any of three, so only membership is checked, not which one.
            assertTrue(List.of(ModItems.EARTH_RUNE.get(), ModItems.WATER_RUNE.get(), ModItems.LIGHTNING_RUNE.get()).contains(witch.get(0)));
            // The zombie's empty list shows the additions key on the table id, not on every mob.
            assertEquals(List.of(), roll(game, "minecraft:entities/zombie"));
        } finally {
            game.close();
        }
    }

    /** Rolls a mob's loot table (empty, as vanilla's data is not shipped) as a kill by the player would. */
    private static List<Item> roll(LocalGame game, String id) {
        ServerLevel level = game.player.m_284548_();
        // An empty table is stored under the id before rolling, replacing what the server held for
        // it, so the roll starts from no drops.
        game.server.m_278653_().put(new ResourceLocation(id), LootTable.m_79147_().m_79167_());
        // These params supply what a kill by the player would: the player as entity, the player's
        // position as origin, a damage source built from the player, under the entity param set.
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81455_, game.player)
                .m_287286_(LootContextParams.f_81460_, game.player.m_20182_())
                .m_287286_(LootContextParams.f_81457_, level.m_269111_().m_269075_(game.player))
                .m_287235_(LootContextParamSets.f_81415_);
        // Each stack is mapped to its item, so stack counts are dropped and two stacks of one item
        // would show up twice.
        return game.server.m_278653_().m_278676_(new ResourceLocation(id)).m_287195_(params).stream().map(ItemStack::m_41720_).toList();
    }
}
