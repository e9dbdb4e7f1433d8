package com.allenia.goldswands.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import org.junit.jupiter.api.Test;

/** A dying player drops a share of their experience that grows with their level, and a big orb hands back its full amount. */
class PlayerDeathXpTest {

    @Test
    void levelTwentyDropsHalfItsPoints() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-death-xp").toFile());
        try {
            ServerPlayer player = game.player;
            ServerLevel level = player.m_284548_();
            player.f_36078_ = 20;
            player.m_6074_();
            // Level 20 with no progress is 550 points; half of them drop (the vanilla drop would be 100).
            assertEquals(275, orbPoints(level));
        } finally {
            game.close();
        }
    }

    @Test
    void touchingABigOrbGivesItsWholeAmount() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-big-orb").toFile());
        try {
            ServerPlayer player = game.player;
            ExperienceOrb orb = new ExperienceOrb(player.m_284548_(), player.m_20185_() + 0.5, player.m_20186_(), player.m_20189_(), 7);
            orb.getPersistentData().m_128356_(PlayerDeathXpEvents.BIG_XP, 550L);
            player.m_284548_().m_7967_(orb);
            game.tick(2);
            assertEquals(20, player.f_36078_);
            assertEquals(550L, PlayerDeathXpEvents.totalExperience(player));
        } finally {
            game.close();
        }
    }

    private static int orbPoints(ServerLevel level) {
        int n = 0;
        for (Entity e : level.getAllEntities()) if (e instanceof ExperienceOrb orb) n += orb.f_20770_;
        return n;
    }
}
