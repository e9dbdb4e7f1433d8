/*
 * Puts stone two blocks below the player's feet and lava directly under them, centres the player
 * on the block, records x and z, and absorbs a strider soul. After five ticks with no input, the
 * horizontal distance moved must stay under half a block. y is left out, so rising or sinking is
 * not checked.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A strider's soul lets its holder walk on lava; standing there without pressing a key, they stay where they are. */
class StriderSoulLavaWalkTest {

    @Test
    void standingOnLavaStaysPut() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-strider-soul").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            BlockPos feet = game.player.m_20183_();
            // The stone sits under the lava block, giving it a solid block below.
            level.m_46597_(feet.m_6625_(2), Blocks.f_50069_.m_49966_());
            level.m_46597_(feet.m_7495_(), Blocks.f_49991_.m_49966_());
            game.play("/tp @s " + (feet.m_123341_() + 0.5) + " " + feet.m_123342_() + " " + (feet.m_123343_() + 0.5));
            double x = game.player.m_20185_(), z = game.player.m_20189_();
            SoulAbsorptionEvents.absorb(game.player, "minecraft:strider");
            game.play("tick 5");

            // Math.hypot of the x and z changes gives the straight-line horizontal drift. For
            // example, changes of 0.3 and 0.4 give 0.5, which already fails the check.
            double moved = Math.hypot(game.player.m_20185_() - x, game.player.m_20189_() - z);
            assertTrue(moved < 0.5, "moved " + moved + " blocks with no key held");
        } finally {
            game.close();
        }
    }
}
