/*
 * Places a floating cloud by giving one and using it, then finds it among the level's entities and
 * confirms the advancement is not yet done. The player then interacts with the cloud to mount it,
 * and the test checks both the vehicle and the advancement. Finally it drives the cloud with
 * client key holds: ten ticks of forward must carry it more than one block along +z at the same
 * height, and ten ticks of jump must lift both cloud and rider more than a block.
 */
package com.allenia.goldswands.advancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.entity.FloatingCloudEntity;
import java.nio.file.Files;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.main.LocalGame;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** Climbing onto a floating cloud earns "Head in the Clouds"; the rider's forward key moves it along its heading and jump lifts it. */
class CloudRideAdvancementTest {

    @Test
    void ridingAFloatingCloudEarnsTheAdvancement() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-cloud-ride").toFile());
        try {
            Advancement clouds = game.server.m_129889_().m_136041_(new ResourceLocation("goldswands", "head_in_the_clouds"));
            game.play("give goldswands:floating_cloud");
            game.play("use");
            FloatingCloudEntity cloud = null;
            // If several clouds were present, the loop keeps the last one it sees.
            for (Entity e : game.player.m_9236_().getAllEntities()) if (e instanceof FloatingCloudEntity c) cloud = c;
            assertNotNull(cloud);
            // This is checked before mounting, so the later pass shows that riding earned the
            // advancement, not placing the cloud.
            assertFalse(game.player.m_8960_().m_135996_(clouds).m_8193_());

            cloud.m_6096_(game.player, InteractionHand.MAIN_HAND);
            assertSame(cloud, game.player.m_20202_());
            assertTrue(game.player.m_8960_().m_135996_(clouds).m_8193_());

            double y = cloud.m_20186_(), z = cloud.m_20189_(); // placed facing +z
            game.play("hold key.forward");
            game.play("tick 10");
            assertTrue(cloud.m_20189_() > z + 1.0, "moves on forward: " + cloud.m_20189_());
            // The 1.0E-9 tolerance means forward travel must leave the height effectively
            // unchanged.
            assertEquals(y, cloud.m_20186_(), 1.0E-9);
            // Forward is released first, so the jump phase measures lift on its own.
            game.play("release key.forward");
            game.play("hold key.jump");
            game.play("tick 10");
            assertTrue(cloud.m_20186_() > y + 1.0, "rises on jump: " + cloud.m_20186_());
            assertTrue(game.player.m_20186_() > y + 1.0, "and carries its rider");
        } finally {
            game.close();
        }
    }
}
