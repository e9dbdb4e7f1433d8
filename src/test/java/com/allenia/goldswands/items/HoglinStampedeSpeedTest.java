/*
 * Builds a stone strip in survival mode, waits 900 ticks, and casts the Hoglin Stampede wand with
 * a level look. It then follows the hoglin nearest x 0.5. One more tick must carry that hoglin 1.2
 * blocks along +z while its feet stay at y 1, the top of the strip.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Comparator;
import net.minecraft.client.main.LocalGame;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import org.junit.jupiter.api.Test;

/** The Hoglin Stampede's hoglins run 0.6 blocks a tick along the cast. */
class HoglinStampedeSpeedTest {

    @Test
    void stampedingHoglinsRunPointSixBlocksATick() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-stampede-speed").toFile());
        try {
            game.play("/gamemode survival");
            game.play("give minecraft:stone 64");
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 12; z++) game.play("useon " + x + " 0 " + z);
            game.play("give goldswands:hoglin_stampede_wand");
            game.play("slot 1");
            game.play("/setmana 200");
            // 900 ticks pass first, so a wand cooldown counted from game time 0 that is no longer
            // than that has run out.
            game.play("tick 900");
            game.play("look 0 0");
            game.play("use");
            Hoglin hoglin = game.player.m_284548_().m_45976_(Hoglin.class, game.player.m_20191_().m_82400_(16)).stream()
                    .min(Comparator.comparingDouble(h -> Math.abs(h.m_20185_() - 0.5))).orElseThrow();
            double z = hoglin.m_20189_();
            game.play("tick 1");
            // Per the message, the z read after the use and the one after the next tick are two
            // ticks apart, so 2 × 0.6 = 1.2.
            assertEquals(1.2, hoglin.m_20189_() - z, 1e-6, "two ticks from z " + z);
            assertEquals(1.0, hoglin.m_20186_(), 1e-6);
        } finally {
            game.close();
        }
    }
}
