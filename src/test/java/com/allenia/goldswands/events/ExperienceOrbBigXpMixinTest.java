package com.allenia.goldswands.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import org.junit.jupiter.api.Test;

/** Like orbs lying together merge within a second, but an orb tagged as big XP never merges. */
class ExperienceOrbBigXpMixinTest {

    @Test
    void bigXpOrbNeverMerges() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-bigxp").toFile());
        try {
            ServerLevel level = game.player.m_284548_();
            level.m_7967_(new ExperienceOrb(level, 10.0, 64.0, 10.0, 7));
            level.m_7967_(new ExperienceOrb(level, 10.2, 64.0, 10.0, 7));
            ExperienceOrb big = new ExperienceOrb(level, 30.0, 64.0, 30.0, 7);
            big.getPersistentData().m_128356_(PlayerDeathXpEvents.BIG_XP, 7L);
            level.m_7967_(big);
            level.m_7967_(new ExperienceOrb(level, 30.2, 64.0, 30.0, 7));

            game.tick(25);

            // The plain pair became one orb; the big orb and its neighbour both stay.
            assertEquals(1, orbsNear(level, 10.0));
            assertEquals(2, orbsNear(level, 30.0));
        } finally {
            game.close();
        }
    }

    private static int orbsNear(ServerLevel level, double xz) {
        int n = 0;
        for (Entity e : level.getAllEntities()) if (e instanceof ExperienceOrb && !e.m_213877_() && Math.abs(e.m_20185_() - xz) < 1.0) n++;
        return n;
    }
}
