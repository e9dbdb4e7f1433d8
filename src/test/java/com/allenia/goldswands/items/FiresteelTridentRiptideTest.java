/*
 * Charges and releases a Riptide III Firesteel Trident twice from the same spot. The first time
 * the player stands on a placed stone, and the second time in lava poured onto that stone. Each
 * round holds use for 15 ticks, then lets 2 ticks pass after release before reading the height.
 * The dry height must equal the starting feet y, and the lava height must exceed it by more than a
 * block.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** A Firesteel Trident with Riptide, charged and let go on dry ground, does not launch its holder; in lava it does. */
class FiresteelTridentRiptideTest {

    @Test
    void riptideLaunchesOnlyInLava() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-firesteel-riptide").toFile());
        try {
            BlockPos feet = game.player.m_20183_();
            game.play("give minecraft:stone");
            // Places stone one block under the starting feet position, so the player stands on
            // solid ground.
            game.play("useon " + feet.m_123341_() + " " + (feet.m_123342_() - 1) + " " + feet.m_123343_());
            game.play("give goldswands:firesteel_trident{Enchantments:[{id:\"minecraft:riptide\",lvl:3s}]}");
            game.play("look 0 -30");
            game.play("use");
            game.play("tick 15");
            game.play("stopuse");
            game.play("tick 2");
            // Without a launch, the feet stay at the starting block height.
            assertEquals(feet.m_123342_(), game.player.m_20186_(), 1.0E-6);

            game.play("give minecraft:lava_bucket");
            game.play("slot 1");
            // A straight-down look pours the bucket at the player's own feet, putting them in the
            // lava for the second charge.
            game.play("look 0 90");
            game.play("use"); // poured onto the stone, where the player stands
            game.play("slot 0");
            game.play("look 0 -30");
            game.play("use");
            game.play("tick 15");
            game.play("stopuse");
            game.play("tick 2");
            assertTrue(game.player.m_20186_() > feet.m_123342_() + 1.0, "launched up out of the lava");
        } finally {
            game.close();
        }
    }
}
