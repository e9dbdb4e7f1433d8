/*
 * Runs one world through two sessions on the same temporary folder: the first places a waystone at
 * pos and checks both blocks and the single saved waypoint; the second reopens the folder, uses a
 * teleportation wand on pos and checks its chat reply for the waypoint's default name.
 */
package com.allenia.goldswands.waystone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.block.ModBlocks;
import java.io.File;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** A waystone placed by a player stands two blocks high and is saved as the placer's "Untitled Waystone" at its lower half; after the world is reopened it is still there under that name. */
class WaystonePlacementTest {

    @Test
    void placedWaystoneIsRecordedForItsPlacerAndKeptOverAReopen() throws Exception {
        File dir = Files.createTempDirectory("goldswands-waystone").toFile();
        LocalGame game = LocalGame.open(dir);
        // pos is fixed once, before placement, and both useon commands send its three coordinates,
        // so both sessions aim at the same block.
        BlockPos pos = game.player.m_20183_().m_122030_(2);
        try {
            game.play("give goldswands:waystone 1");
            game.play("useon " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());

            Level level = game.player.m_9236_();
            assertEquals(ModBlocks.WAYSTONE.get(), level.m_8055_(pos).m_60734_());
            // The second check uses pos.m_7494_(), the other of the two halves the class comment
            // speaks of, while the waypoint itself must record pos.
            assertEquals(ModBlocks.WAYSTONE.get(), level.m_8055_(pos.m_7494_()).m_60734_());
            var all = WaystoneSavedData.get(game.server).all();
            // Exactly one waypoint is required, so recording each half, or neither, fails here.
            assertEquals(1, all.size());
            WaystoneSavedData.Waypoint wp = all.iterator().next();
            assertEquals("Untitled Waystone", wp.name());
            assertEquals(pos, wp.pos());
            assertEquals(game.player.m_20148_(), wp.owner());
        } finally {
            game.close();
        }
        game = LocalGame.open(dir);
        try {
            game.play("give goldswands:teleportation_wand");
            String said = GameChat.say(game, "useon " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
            assertTrue(said.contains("Saved Untitled Waystone to your teleportation wand."), said);
        } finally {
            game.close();
        }
    }
}
