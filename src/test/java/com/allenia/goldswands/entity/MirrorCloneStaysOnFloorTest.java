/*
 * Checks that a mirror clone left on a 3x3 stone floor under the player never walks off it. The
 * test ticks up to 600 times, stopping early if the clone drops below the player's height. It then
 * asserts that the clone's height still equals the player's.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A Mirror Clone left alone on a 3x3 floor over the void strolls only to spots on it, so it never walks off. */
class MirrorCloneStaysOnFloorTest {

    @Test
    void aCloneLeftOnASmallFloorStaysOnIt() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-mirror-clone-floor").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();
            // Only the nine blocks at x and z from -1 to 1 are placed below the player, so any
            // step off this floor lowers the clone's height.
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.m_46597_(player.m_20183_().m_7918_(x, -1, z), Blocks.f_50069_.m_49966_());
            game.play("/summon goldswands:mirror_clone ~ ~ ~");
            List<MirrorCloneEntity> clones = level.m_45976_(MirrorCloneEntity.class, player.m_20191_().m_82400_(10.0));
            assertEquals(1, clones.size());
            MirrorCloneEntity clone = clones.get(0);

            // The loop ends early once the clone is lower than the player, so a fall fails the
            // check below instead of running out the 600 ticks.
            for (int t = 0; t < 600 && clone.m_20186_() >= player.m_20186_(); t++) game.play("tick");
            assertEquals(player.m_20186_(), clone.m_20186_(), "the clone stands at " + clone.m_20182_());
        } finally {
            game.close();
        }
    }
}
