/*
 * Walks one copper grate through its tool interactions in a live game: placing the exposed grate,
 * scraping it with an axe, waxing it with honeycomb, unwaxing it with the axe, then letting random
 * ticks weather it. Each step goes through the hold helper, so the intended item is in the main
 * hand before each use.
 */
package com.allenia.goldswands.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.Test;

/** An axe scrapes and waxes off the mod's copper through the tool modification event, honeycomb waxes it, and random ticks weather it. */
class CopperToolEventsTest {

    @Test
    void axeScrapesAndWaxesOffAndRandomTicksWeather() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-copper").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos pos = game.player.m_20183_().m_122030_(3);
            String at = pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
            hold(game, "goldswands:exposed_copper_grate");
            game.play("useon " + at);
            assertEquals(ModCopperBlocks.EXPOSED_COPPER_GRATE.get(), level.m_8055_(pos).m_60734_());

            hold(game, "minecraft:netherite_axe");
            game.play("useon " + at);
            assertEquals(ModCopperBlocks.COPPER_GRATE.get(), level.m_8055_(pos).m_60734_());
            // The held axe must read 1 after a single scrape.
            assertEquals(1, game.player.m_21205_().m_41773_());

            hold(game, "minecraft:honeycomb");
            game.play("useon " + at);
            assertEquals(ModCopperBlocks.WAXED_COPPER_GRATE.get(), level.m_8055_(pos).m_60734_());
            hold(game, "minecraft:netherite_axe");
            game.play("useon " + at);
            // Unwaxing returns the plain grate, not the exposed one that was placed first.
            assertEquals(ModCopperBlocks.COPPER_GRATE.get(), level.m_8055_(pos).m_60734_());

            // Every block gets a random tick each tick; weathering is still a chance, so tick until it happens.
            level.m_46469_().m_46170_(GameRules.f_46143_).m_151489_(4096, game.server);
            // Stops as soon as the block is no longer the plain grate. The cap of 2000 single
            // ticks makes a run without weathering end, and the next check then fails.
            for (int i = 0; i < 2000 && level.m_8055_(pos).m_60713_(ModCopperBlocks.COPPER_GRATE.get()); i++) game.tick(1);
            assertTrue(level.m_8055_(pos).m_60713_(ModCopperBlocks.EXPOSED_COPPER_GRATE.get()));
        } finally {
            game.close();
        }
    }

    private static void hold(LocalGame game, String item) {
        // Clears the main hand first, so the given item is the one the next use holds.
        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        game.play("give " + item);
    }
}
