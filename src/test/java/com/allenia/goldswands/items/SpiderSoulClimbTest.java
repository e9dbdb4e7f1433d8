/*
 * Places stone one block beside the player's feet, teleports the player a quarter block off centre
 * along x, and gives a spider soul. After two ticks the client-side player's flag must read true,
 * which the message calls clinging to the wall. After SoulAbsorptionEvents.clear and two more
 * ticks it must read false again. The flag is read from game.minecraft's local player, not from
 * the server player.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A spider's soul lets its holder cling to a wall without gravity; once the soul is gone, gravity is back even beside the wall. */
class SpiderSoulClimbTest {

    @Test
    void releasingTheSoulAtAWallGivesGravityBack() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-spider-soul").toFile());
        try {
            BlockPos feet = game.player.m_20183_();
            game.player.m_284548_().m_46597_(feet.m_122029_(), Blocks.f_50069_.m_49966_());
            // x + 0.75 moves the player a quarter block off the block centre along x. y stays at
            // the feet block, and z is centred.
            game.play("/tp @s " + (feet.m_123341_() + 0.75) + " " + feet.m_123342_() + " " + (feet.m_123343_() + 0.5));
            SoulAbsorptionEvents.absorb(game.player, "minecraft:spider");
            game.play("tick 2");
            LocalPlayer local = game.minecraft.f_91074_;
            assertTrue(local.m_20068_(), "clings to the wall");

            SoulAbsorptionEvents.clear(game.player);
            game.play("tick 2");
            assertFalse(local.m_20068_(), "falls again without the soul");
        } finally {
            game.close();
        }
    }
}
