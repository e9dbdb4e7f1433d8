/*
 * Spawns a skeleton 400 blocks from the player and doubles its raid health multiplier. While it is
 * out of range, the client-side map keyed by entity id must have no entry. After the player is
 * moved 3 blocks from it and a tick passes, the map must hold the scaled max health.
 */
package com.allenia.goldswands.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.allenia.goldswands.raid.RaidScaled;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Skeleton;
import org.junit.jupiter.api.Test;

/** A player coming within tracking range of a raid-scaled mob learns its raised max health. */
class MaxHealthTrackingTest {

    @Test
    void aPlayerWhoStartsTrackingAScaledMobIsSentItsMaxHealth() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-max-health-tracking").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            Skeleton skeleton = EntityType.f_20524_.m_20615_(level);
            skeleton.m_6034_(game.player.m_20185_() + 400, game.player.m_20186_(), game.player.m_20189_());
            level.m_7967_(skeleton);
            ((RaidScaled) skeleton).goldswands$setRaidHpMult(2.0F);
            skeleton.m_21233_();
            game.tick(1);
            // At 400 blocks the skeleton is beyond tracking range, so no packet should exist yet.
            assertFalse(SyncMaxHealthPacket.CLIENT.containsKey(skeleton.m_19879_()), "out of range: nothing was sent");

            // Coming within range starts tracking, which is what must trigger sending the max
            // health.
            game.player.m_6021_(skeleton.m_20185_(), skeleton.m_20186_(), skeleton.m_20189_() + 3);
            game.tick(1);
            assertEquals(40.0F, SyncMaxHealthPacket.CLIENT.get(skeleton.m_19879_()));
        } finally {
            game.close();
        }
    }
}
