/*
 * Checks that a giant killed by the player drops 50 experience points. The giant is spawned 2
 * blocks away and ticked 20 times, then set to 1 health so that one attack kills it. The points of
 * all experience orbs in the level are then summed.
 */
package com.allenia.goldswands.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.monster.Giant;
import org.junit.jupiter.api.Test;

/** A giant killed by a player drops 50 experience points instead of a monster's 5. */
class GiantExperienceDropTest {

    @Test
    void aGiantKilledByThePlayerDropsFiftyPoints() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-giant-xp").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            Giant giant = EntityType.f_20454_.m_20615_(level);
            giant.m_6034_(game.player.m_20185_() + 2, game.player.m_20186_(), game.player.m_20189_());
            level.m_7967_(giant);
            game.play("tick 20");
            // One health left means the single attack below is enough for the kill to count as the
            // player's.
            giant.m_21153_(1.0F);
            game.play("attack minecraft:giant");
            int points = 0;
            // Each orb's value is multiplied by its saved Count, because like orbs merge into one
            // counted orb; ten orbs of 5, for example, could appear as one orb of value 5 with
            // Count 10, adding up to 50.
            for (Entity e : level.getAllEntities()) if (e instanceof ExperienceOrb orb) points += orb.f_20770_ * orb.m_20240_(new net.minecraft.nbt.CompoundTag()).m_128451_("Count"); // like orbs merge into one with a count
            assertEquals(50, points);
        } finally {
            game.close();
        }
    }
}
