package com.allenia.goldswands.waystone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.allenia.goldswands.block.ModBlocks;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** A waystone placed by a player stands two blocks high and is saved as the placer's "Untitled Waystone" at its lower half. */
class WaystonePlacementTest {

    @Test
    void placedWaystoneIsRecordedForItsPlacer() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-waystone").toFile());
        try {
            BlockPos pos = game.player.m_20183_().m_122030_(2);
            game.play("give goldswands:waystone 1");
            game.play("useon " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());

            Level level = game.player.m_9236_();
            assertEquals(ModBlocks.WAYSTONE.get(), level.m_8055_(pos).m_60734_());
            assertEquals(ModBlocks.WAYSTONE.get(), level.m_8055_(pos.m_7494_()).m_60734_());
            var all = WaystoneSavedData.get(game.server).all();
            assertEquals(1, all.size());
            WaystoneSavedData.Waypoint wp = all.iterator().next();
            assertEquals("Untitled Waystone", wp.name());
            assertEquals(pos, wp.pos());
            assertEquals(game.player.m_20148_(), wp.owner());
        } finally {
            game.close();
        }
    }
}
