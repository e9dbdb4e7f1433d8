/*
 * Checks that a player riding a floating cloud brings it down by holding sneak. The test places a
 * cloud with the item and mounts the player on it through a direct interaction call. It then
 * records the cloud's height, holds sneak for ten ticks and asserts the cloud fell more than one
 * block while still carrying the player.
 */
package com.allenia.goldswands.entity;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** The rider of a floating cloud lowers it by holding the sneak key. */
class FloatingCloudSneakTest {

    @Test
    void sneakLowersTheCloud() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-cloud-sneak").toFile());
        try {
            game.play("give goldswands:floating_cloud");
            game.play("use");
            FloatingCloudEntity cloud = null;
            // Scans every entity in the player's level and keeps the last floating cloud found, so
            // null here means using the item placed no cloud.
            for (Entity e : game.player.m_9236_().getAllEntities()) if (e instanceof FloatingCloudEntity c) cloud = c;
            assertNotNull(cloud);
            cloud.m_6096_(game.player, InteractionHand.MAIN_HAND);
            assertSame(cloud, game.player.m_20202_());

            double y = cloud.m_20186_();
            game.play("hold key.sneak");
            game.play("tick 10");
            assertTrue(cloud.m_20186_() < y - 1.0, "sinks on sneak: " + cloud.m_20186_());
            assertSame(cloud, game.player.m_20202_(), "with its rider");
        } finally {
            game.close();
        }
    }
}
